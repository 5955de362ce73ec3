/* Stand-in for Umeng user feedback (not served as a jar): one message of a feedback conversation. */
package com.umeng.fb.model;

public class Reply {

    final String content;
    boolean sent;

    Reply(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
