/* Stand-in for Umeng user feedback (not served as a jar): one message of a feedback conversation. */
package com.umeng.fb.model;

public class Reply {

    final String content;
    final long createdAt;
    boolean sent;

    Reply(String content) {
        this.content = content;
        this.createdAt = System.currentTimeMillis();
    }

    public String getContent() {
        return content;
    }
}
