package io.cyrerex.model.base;

/**
 * Envelope of every API answer: status 1 means success, desc is the server's message and content
 * the payload.
 */
public class Result<T> extends BaseDoc {
    /**
     * Check for 1 before using content; on failure content may be null.
     */
    private int status;
    private String desc;
    private T content;

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public T getContent() {
        return content;
    }
}
