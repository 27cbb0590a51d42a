/*
 * Shows an information AlertDialog listing how many whitelist apps each user level may set,
 * reusing a share-dialog layout. The constructor inflates the layout, finds its text views and
 * builds the dialog once; whtieShowDialog fills the texts and shows that same instance each time
 * it is called. Both the weibo and qq text views route to onClick, which only dismisses the
 * dialog.
 */
package net.fennefen.mykeyguard.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.fennefen.mykeyguard.R;

public class whiteListDialog implements View.OnClickListener{
    private LayoutInflater inflater;
    private AlertDialog.Builder builder;
    private View dialogView;
    private TextView rangk_share_tv_content;
    private TextView rank_share_tv_weibo;
    private TextView rank_share_tv_qq;
    private TextView dialog_btn_title;
    private TextView rangk_share_tv_title;
    private AlertDialog dialog;
    private Activity activity;
    private final int whiteFirst=1;

    public whiteListDialog(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        dialogView = inflater.inflate(R.layout.layout_rank_share_dialog, null);
        rangk_share_tv_content = (TextView) dialogView.findViewById(R.id.rangk_share_tv_content);
        rank_share_tv_weibo = (TextView) dialogView.findViewById(R.id.rank_share_tv_weibo);
        rank_share_tv_qq = (TextView) dialogView.findViewById(R.id.rank_share_tv_qq);
        dialog_btn_title = (TextView) dialogView.findViewById(R.id.dialog_btn_title);
        rangk_share_tv_title = (TextView) dialogView.findViewById(R.id.rangk_share_tv_title);
        rank_share_tv_weibo.setOnClickListener(this);
        rank_share_tv_qq.setOnClickListener(this);

        // The dialog is created once here, so each show displays the same view and later text
        // changes land on it.
        builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        dialog = builder.create();
        }
    public void whtieShowDialog(){
        rangk_share_tv_content.setText("拾光小白:3个"
                +"\n"+ "拾光书童:4个"
                +"\n"+ "拾光秀才:5个"
                +"\n"+ "拾光举人:6个"
                +"\n"+ "拾光进士:7个"
                +"\n"+ "拾光状元:8个"
                +"\n"+ "好期待主人成为一个自制力超强的拾光状元呢~");
        // INVISIBLE hides the button title but keeps its space in the layout, while the other
        // title is forced visible.
        dialog_btn_title.setVisibility(View.INVISIBLE);
        rangk_share_tv_title.setText("主人可设置的白名单数量可随等级改变哦~");
        rangk_share_tv_title.setVisibility(View.VISIBLE);
            dialog.show();
            // Set after show(); it still takes effect because it changes the view the dialog is
            // already displaying.
            rank_share_tv_qq.setText("我知道了");
        }
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
