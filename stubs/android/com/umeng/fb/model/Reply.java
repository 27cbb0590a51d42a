package com.umeng.fb.model;

/**
 * Stand-in for Umeng's feedback reply: one message the user wrote, and when.
 */
public class Reply {
    public String content;
    public long created_at;

    public Reply(String content, long createdAt) {
        this.content = content;
        this.created_at = createdAt;
    }
}
