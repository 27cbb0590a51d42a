package com.umeng.fb.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.fb.SyncListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Umeng's feedback conversation. The replies are kept in an app-private file; with
 * no feedback service, sync() only reports the replies recorded since the last sync.
 */
public class Conversation {
    private static final Object LOCK = new Object();
    private final File file;
    private final List<Reply> unsynced = new ArrayList<>();

    public Conversation(File file) {
        this.file = file;
    }

    public void addUserReply(String content) {
        Reply reply = new Reply(content);
        synchronized (LOCK) {
            List<Reply> replies = getReplyList();
            replies.add(reply);
            try {
                Files.write(file.toPath(), new Gson().toJson(replies).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.e("Conversation", "cannot write " + file, e);
            }
        }
        unsynced.add(reply);
    }

    public List<Reply> getReplyList() {
        synchronized (LOCK) {
            try {
                if (file.exists()) {
                    List<Reply> replies = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()),
                            StandardCharsets.UTF_8), new TypeToken<ArrayList<Reply>>() {}.getType());
                    if (replies != null) {
                        return replies;
                    }
                }
            } catch (IOException e) {
                Log.e("Conversation", "cannot read " + file, e);
            }
            return new ArrayList<>();
        }
    }

    public void sync(SyncListener listener) {
        List<Reply> recorded = new ArrayList<>(unsynced);
        unsynced.clear();
        listener.onSendUserReply(recorded);
        listener.onReceiveDevReply(Collections.<Reply>emptyList());
    }
}
