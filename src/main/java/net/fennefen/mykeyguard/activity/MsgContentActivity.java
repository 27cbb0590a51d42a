/*
 * Displays one message passed in the intent extras: its title, its date cut to the first ten
 * characters, and its content rendered as Markdown. The left title view closes the screen.
 */
package net.fennefen.mykeyguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.bean.MsgBean;

import us.feras.mdv.MarkdownView;

public class MsgContentActivity extends BaseActivity implements View.OnClickListener {

    private Intent intent;
    private MsgBean msgBean;
    private TextView msg_content_date, msg_content_title,tv_title_left,title_name;
    private     MarkdownView markdownView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_content);
        intent = getIntent();
        init();
    }

    private void init() {
        msg_content_title = (TextView) findViewById(R.id.msg_content_title);
        msg_content_date = (TextView) findViewById(R.id.msg_content_date);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        title_name = (TextView) findViewById(R.id.title_name);
        markdownView = (MarkdownView) findViewById(R.id.markdownView);
        title_name.setText("消息");
        tv_title_left.setVisibility(View.VISIBLE);
        tv_title_left.setOnClickListener(this);
        // getExtras must not return null. A missing "MsgBean" entry leaves the title, date and
        // body views untouched.
        msgBean = (MsgBean) intent.getExtras().getSerializable("MsgBean");
        if (msgBean != null) {
            msg_content_title.setText(msgBean.getTitle());
            // getDate must be non-null and at least ten characters long, or substring throws; a
            // 19-character value keeps only its first 10.
            String date = msgBean.getDate().substring(0, 10);
            msg_content_date.setText(date);
            // Styles the rendered Markdown with markdown.css from the app's assets folder.
            markdownView.loadMarkdown(msgBean.getContent(),"file:///android_asset/markdown.css");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
        }
    }
}
