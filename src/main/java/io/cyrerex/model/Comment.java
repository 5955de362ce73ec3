/*
 * A comment with its author and addressee, the parent it answers, text, rating and nested replies.
 * Fields sent when posting have setters; replies, rate and the two times only have getters.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

import java.util.ArrayList;

/**
 * 评论 on a job (sourceType 0) or a company (sourceType 2), with its replies. rate 5 means good.
 */
public class Comment extends BaseDoc {
    /**
     * Setter only; holds the id of the job or company that sourceType names.
     */
    private String sourceId;
    private int sourceType;
    private CommentUser fromUser;
    private CommentUser toUser;
    /**
     * Links a reply to the comment it answers.
     */
    private String parentId;
    private String content;
    /**
     * Replies are Comments themselves, so the structure can nest to any depth.
     */
    private ArrayList<Comment> replies;
    private int rate;
    private long modifiedTime;
    private long createTime;

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public CommentUser getFromUser() {
        return fromUser;
    }

    public void setFromUser(CommentUser fromUser) {
        this.fromUser = fromUser;
    }

    public CommentUser getToUser() {
        return toUser;
    }

    public void setToUser(CommentUser toUser) {
        this.toUser = toUser;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<Comment> getReplies() {
        return replies;
    }

    public int getRate() {
        return rate;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getCreateTime() {
        return createTime;
    }
}
