/*
 * Shows and extends the app's default feedback conversation. onCreate fetches the conversation,
 * fills the list from what it already holds, then starts a sync. The send button appends a user
 * reply and syncs again. Both sync callbacks rebuild the whole list from the conversation, so the
 * conversation is the single source of what is displayed.
 */
package net.fennefen.mykeyguard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.base.BaseActivity;

/**
 * 意见反馈：显示默认会话的回复，添加新的反馈并同步
 */
public class CustomActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Obtained once in onCreate and reused by showReplies, sync and the send button, so all three
     * act on the same conversation object.
     */
    private Conversation conversation;
    private EditText etReply;
    /**
     * Backing list of the adapter: showReplies changes it in place and then notifies, rather than
     * giving the adapter a new list.
     */
    private ArrayList<String> replies = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);

        TextView left = (TextView) findViewById(R.id.tv_title_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText("意见反馈");
        etReply = (EditText) findViewById(R.id.custom_et_reply);
        findViewById(R.id.custom_btn_send).setOnClickListener(this);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, replies);
        ((ListView) findViewById(R.id.custom_lv_reply)).setAdapter(adapter);

        // Filling the list before syncing puts already-held replies on screen at once; the sync
        // then refreshes it when its callbacks fire.
        conversation = new FeedbackAgent(this).getDefaultConversation();
        showReplies();
        sync();
    }

    /**
     * Rebuilds from scratch each time, so a reply is never listed twice however often the sync
     * callbacks run.
     */
    private void showReplies() {
        replies.clear();
        for (Reply reply : conversation.getReplyList()) {
            replies.add(reply.content);
        }
        adapter.notifyDataSetChanged();
    }

    private void sync() {
        // Sending pending user replies and receiving developer replies both end in a full refresh,
        // so the callback lists are not read.
        conversation.sync(new SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> list) {
                showReplies();
            }

            @Override
            public void onReceiveDevReply(List<Reply> list) {
                showReplies();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.custom_btn_send:
                String content = etReply.getText().toString().trim();
                // Input is trimmed first, so a message of only spaces counts as empty and nothing
                // is added or synced.
                if (content.equals("")) {
                    Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Added before the sync so the new reply is part of what the following sync sends;
                // clearing the field prevents sending it twice.
                conversation.addUserReply(content);
                etReply.setText("");
                sync();
                break;
        }
    }
}
