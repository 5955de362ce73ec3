/*
 * Carries one JDMessage given to the constructor and read through getJdMessage.
 */
package io.cyrerex.otto;

import io.cyrerex.model.JDMessage;

public class SendJdEvent {
    private JDMessage jdMessage;

    public SendJdEvent(JDMessage jdMessage) {
        this.jdMessage = jdMessage;
    }

    public JDMessage getJdMessage() {
        return jdMessage;
    }
}
