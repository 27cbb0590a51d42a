package com.umeng.fb.model;

/**
 * Stand-in for Umeng's feedback reply: one message the user wrote.
 */
public class Reply {
    public String content;

    public Reply(String content) {
        this.content = content;
    }
}
