/*
 * Lets the user pick tags from PersonConstant.TAG_LIST in a grid. onCreate turns the string saved
 * under temp_checkbox_choose into the tagChooses array of 0/1 flags and a matching
 * position-to-boolean map for TagAdapter. Each tap on a cell updates its flag and restyles the
 * cell. The right title button writes the chosen names to temp_tags and returns the flag array as
 * the TAGCHOOSE extra with RESULT_OK, while the left button closes with no result.
 */
package net.fennefen.mykeyguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.adapter.TagAdapter;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.constants.PersonConstant;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 标签选择：初始勾选来自 temp_checkbox_choose，确定时写 temp_tags 并返回勾选数组
 */
public class TagActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 返回结果中勾选数组（int[]，1 为选中）的键
     */
    public static final String TAGCHOOSE = "tagchoose";

    private GridView tagGrid;
    private TagAdapter tagAdapter;
    /**
     * Maps each position to its checked flag; it is built once from tagChooses and handed to the
     * adapter as its starting state.
     */
    private Map<Integer, Boolean> tagMap;
    /**
     * Holds one entry per tag, 1 when selected, and its length always equals TAG_LIST.size()
     * because getChoose sizes it that way; both the confirm step and the result extra read it
     * directly.
     */
    private int[] tagChooses;

    /**
     * 把 "[1,0,1]" 形式的勾选记录转成长度为 size 的数组，不足的补 0
     */
    public static int[] getChoose(String json, int size) {
        // Entries past the end of the JSON array stay 0, and JSON items past size are ignored, so
        // "[1,0,1]" with size 5 gives {1,0,1,0,0}. If parsing fails, entries already read are kept
        // and the rest stay 0.
        int[] chooses = new int[size];
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length() && i < size; i++) {
                chooses[i] = jsonArray.getInt(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chooses;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);

        tagChooses = getChoose(shareProUtil.getStringValue("temp_checkbox_choose", "[]"),
                PersonConstant.TAG_LIST.size());
        tagMap = new HashMap<Integer, Boolean>();
        for (int i = 0; i < tagChooses.length; i++) {
            tagMap.put(i, tagChooses[i] == 1);
        }
        tagAdapter = new TagAdapter(this, (ArrayList<String>) PersonConstant.TAG_LIST, tagMap);

        TextView left = (TextView) findViewById(R.id.tv_title_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText("选择标签");
        TextView right = (TextView) findViewById(R.id.tv_title_right);
        right.setText("确定");
        right.setOnClickListener(this);

        tagGrid = (GridView) findViewById(R.id.tag_grid);
        tagGrid.setAdapter(tagAdapter);
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TagAdapter.ViewHolder viewHolder = (TagAdapter.ViewHolder) view.getTag();
                // The new state comes from the adapter's isCheck, and the flag and cell colours
                // are set to match it; the ViewHolder is read from the clicked view's tag.
                if (tagAdapter.isCheck(position)) {
                    tagChooses[position] = 1;
                    viewHolder.tag_lsit_fl.setBackgroundResource(R.drawable.bg_personinfo_tag);
                    viewHolder.tag_tv_name.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tagChooses[position] = 0;
                    viewHolder.tag_lsit_fl.setBackgroundResource(R.drawable.bg_personinfo_tag_f);
                    viewHolder.tag_tv_name.setTextColor(getResources().getColor(R.color.dark_blue));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                int count = 0;
                String tags = "";
                // Builds a space-separated list of names that ends with a space, so flags set at 0
                // and 2 give TAG_LIST[0] + " " + TAG_LIST[2] + " ".
                for (int i = 0; i < tagChooses.length; i++) {
                    if (tagChooses[i] == 1) {
                        count++;
                        tags = tags + PersonConstant.TAG_LIST.get(i) + " ";
                    }
                }
                // More than five selections shows a toast and leaves the activity open, with
                // nothing saved and no result set.
                if (count > 5) {
                    Toast.makeText(this, "最多选择五个标签", Toast.LENGTH_SHORT).show();
                    break;
                }
                shareProUtil.putValue("temp_tags", tags);
                Intent intent = new Intent();
                intent.putExtra(TAGCHOOSE, tagChooses);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
