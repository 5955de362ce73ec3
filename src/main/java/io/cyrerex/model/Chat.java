/*
 * Pairs a username with the last Message of a conversation; the only constructor takes both, and
 * setters can replace either later.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

public class Chat extends BaseDoc {
    String username;
    Message lastMesage;

    public Chat(String username, Message lastMesage) {
        this.username = username;
        this.lastMesage = lastMesage;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Message getLastMesage() {
        return lastMesage;
    }

    public void setLastMesage(Message lastMesage) {
        this.lastMesage = lastMesage;
    }
}
