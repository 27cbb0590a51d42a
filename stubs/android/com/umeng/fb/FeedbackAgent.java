package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

import java.io.File;

/**
 * Stand-in for Umeng's feedback agent. There is no feedback service here: the default
 * conversation is kept in a file of the app.
 */
public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public Conversation getDefaultConversation() {
        return new Conversation(new File(context.getFilesDir(), "umeng_feedback_default"));
    }
}
