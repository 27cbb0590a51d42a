/*
 * Edits the nickname and profile tags and submits them. The ticked tags live in an int array that
 * runs parallel to the shared PersonConstant.TAG_LIST, seeded from the "temp_checkbox_choose"
 * preference. Grid clicks update that array through the adapter's check state. A custom tag is
 * appended both to the list and to the "customTag" preference, and the array, map, adapter and
 * grid height are then rebuilt. Saving caps the choice at five tags, stores the choice locally,
 * then sends a PUT. On success it stores the nickname, tag text and tick array, and opens
 * PersonInfoActivity; an invalid token sends the user to login.
 */
package net.fennefen.mykeyguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.adapter.TagAdapter;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.constants.PersonConstant;
import net.fennefen.mykeyguard.constants.PreferenceConstant;
import net.fennefen.mykeyguard.entity.UserEntity;

import org.json.JSONArray;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SimpleInfoEditActivity extends BaseActivity implements View.OnClickListener {
    // tag列表的布局（GridView）
    private GridView tagGrid;
    // 自定义标签项
    private EditText customTag;
    // 完成
    private TextView subTag;
    // 保存
    private TextView saveInfo;
    // 昵称编辑框
    private EditText getName;
    //标题栏左侧按钮
    private TextView left;
    //标题的文字
    private TextView title;

    // 标签的选择记录
    private int[] tagChooses = new int[PersonConstant.TAG_LIST.size()];
    // 标签对应的布局格式
    private TagAdapter.ViewHolder viewHolder;


    /**
     * JSON text of the last saved tick array, for example "[1,0,1]", written by saveChoose; being
     * static, it is kept across instances.
     */
    protected static String CHOOSES = "";


    // GridView适配器
    private TagAdapter tagAdapter;
    // 记录标签的按下状态
    private Map<Integer, Boolean> tagMap;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_info_edit);


        //初始化标签数据
        tagMap = new HashMap<Integer, Boolean>();
        // This runs before the adapter is created, because the adapter takes tagMap already
        // filled.
        setDefaultChecked();
        tagAdapter = new TagAdapter(this, (ArrayList<String>) PersonConstant.TAG_LIST, tagMap);

        initView();
    }

    private void initView() {
        getName = (EditText)this.findViewById(R.id.simpleinfo_name_et);
        customTag = (EditText)this.findViewById(R.id.simpleinfo_et_custom);
        subTag = (TextView)this.findViewById(R.id.simpleinfo_tv_sub);
        saveInfo = (TextView)this.findViewById(R.id.simpleinfo_save);
        left = (TextView)this.findViewById(R.id.tv_title_left);
        left.setVisibility(View.VISIBLE);
        title = (TextView)this.findViewById(R.id.title_name);
        title.setText("填好方便领奖品哟");

        tagGrid = (GridView) findViewById(R.id.simpleinfo_tag_list);

        customTag.setCursorVisible(true);


        tagGrid.setAdapter(tagAdapter);
        tagGrid.setOnItemClickListener(oicl);

        ViewGroup.LayoutParams params = tagGrid.getLayoutParams();
        // The height is set explicitly: the adapter's measured height plus one vertical gap per
        // item beyond the first, for example 300 + 10 × (12 - 1) = 410.
        params.height = (tagAdapter.getHeight(tagGrid)) + ((tagGrid.getVerticalSpacing()) * (tagAdapter.getCount() - 1));
        tagGrid.setLayoutParams(params);

        left.setOnClickListener(this);
        saveInfo.setOnClickListener(this);
        subTag.setOnClickListener(this);

        customTag.addTextChangedListener(new TextWatcher() {
            private int startText;
            private int endText;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The selection is read before any edit, because the trimming below deletes
                // relative to the cursor.
                startText = customTag.getSelectionStart();
                endText = customTag.getSelectionEnd();
                // Spaces are removed because custom tags are stored space-separated in
                // "customTag", and chosen tags are joined with spaces in "temp_tags". They are
                // removed in place, so the cursor stays after the text typed or pasted.
                if(customTag.getText().toString().contains(" ")) {
                    s.replace(0, s.length(), s.toString().replace(" ", ""));
                    Toast.makeText(SimpleInfoEditActivity.this, "标签不能有空格咯~~~", Toast.LENGTH_SHORT).show();
                }
                // When a sixth character is typed at the end of "abcde", the selection is 6 to 6,
                // so delete(5, 6) drops it and the cursor is put back at 5.
                if(s.length() > 5){
                    Toast.makeText(SimpleInfoEditActivity.this, "标签只能写五个字咯~~~", Toast.LENGTH_SHORT).show();
                    s.delete(startText-1,endText);
                    customTag.setText(s);
                    customTag.setSelection(5);
                }
            }
        });

    }

    /**
     * 初始化标签
     */
    private void setDefaultChecked() {
        // getChoose turns the saved JSON text (default "[]") into an int array of TAG_LIST's size,
        // which then seeds the ticks.
        tagChooses = TagActivity.getChoose(shareProUtil.getStringValue("temp_checkbox_choose", "[]"),
                PersonConstant.TAG_LIST.size());
        for(int i = 0; i < PersonConstant.TAG_LIST.size(); i++){
            if(tagChooses[i] == 1){
                tagMap.put(i, true);
            }else {
                tagMap.put(i, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the save branch uses count, and it starts at zero on each click.
        int count = 0;
        switch (v.getId()){
            case R.id.tv_title_left:
                this.finish();
                break;
            case R.id.simpleinfo_tv_sub:
                //验证自定义标签
                if(customTag.getText().toString().equals("")){
                    Toast.makeText(SimpleInfoEditActivity.this, "标签不能为空!!!", Toast.LENGTH_SHORT).show();
                    break;
                }
                String custom = shareProUtil.getStringValue("customTag","");
                // Custom tags are kept space-joined: the first one is stored alone, as in "run",
                // and later ones are added after a space, as in "run swim".
                if(custom == ""){
                    custom = customTag.getText().toString();
                } else {
                    custom = custom + " " + customTag.getText().toString();
                }
                shareProUtil.putValue("customTag",custom);
                // The new tag is appended to the shared list, so existing indices keep their
                // positions. The choice array and map keep the current ticks and gain the new tag
                // unticked; the adapter and grid height are then rebuilt for the longer list.
                PersonConstant.TAG_LIST.add(customTag.getText().toString());

                // copyOf fills the new slot with 0, so the added tag starts unticked and grid
                // clicks on its position stay in range.
                tagChooses = Arrays.copyOf(tagChooses, PersonConstant.TAG_LIST.size());
                tagMap.put(PersonConstant.TAG_LIST.size() - 1, false);

                tagAdapter = new TagAdapter(this, (ArrayList<String>) PersonConstant.TAG_LIST, tagMap);
                tagGrid.setAdapter(tagAdapter);
                ViewGroup.LayoutParams params = tagGrid.getLayoutParams();
                params.height = (tagAdapter.getHeight(tagGrid)) + ((tagGrid.getVerticalSpacing()) * (tagAdapter.getCount() - 1));
                tagGrid.setLayoutParams(params);

                break;
            case R.id.simpleinfo_save:
                String name;
                if(getName.getText().toString() == null){
                    name = "";
                }else {
                    name = getName.getText().toString().trim();
                }

                // The ticks are counted; with more than five the branch stops before anything is
                // saved or sent.
                for (int i = 0; i < tagChooses.length; i++) {
                    if (tagChooses[i] == 1) {
                        count++;
                    }
                }
                if (count > 5) {
                    Toast.makeText(this, "最多选择五个标签", Toast.LENGTH_SHORT).show();
                    break;
                }
                //保存标签
                saveChoose(tagChooses);


                // The PUT body sends the trimmed name, the stored avatar and the ticked tag names
                // as a JSON array; signature, gender and province go blank and age goes as "0".
                RequestParams params1 = new RequestParams(
                        NetWorkConstant.SUBMIT_UPDATE_USER_PROFILE_PUT);
                params1.addBodyParameter("name", name);
                params1.addBodyParameter("signature", "");
                params1.addBodyParameter("avatar", shareProUtil.getStringValue(PreferenceConstant.KEY_USER_AVATAR));
                params1.addBodyParameter("gender", "");
                params1.addBodyParameter("age", "0");
                params1.addBodyParameter("province", "");
                params1.addBodyParameter("tags", getTagJsonFromChoose());
                x.http().request(HttpMethod.PUT, params1, new CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        UserEntity baseEntity = gson.fromJson(result, UserEntity.class);
                        Log.i(TAG, "result: " + baseEntity.getError());
                        // A negative code means failure, and -2 is the invalid-token case, which
                        // clears the login flag, opens LoginActivity and closes this screen.
                        if (baseEntity.getCode() < 0) {
                            if(baseEntity.getCode() == -2) {
                                //无效的token，需要重新登录
                                Toast.makeText(context, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
                                shareProUtil.putValue("islogin", false);
                                startActivity(new Intent(context, LoginActivity.class));
                                finish();
                            }else {
                                Toast.makeText(context, "更新失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            //有效的token,返回和更新成功
                            Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
                           // Only a non-negative code reaches here; the profile is stored locally
                           // and PersonInfoActivity opens on top, with this activity left running.
                           storeUserInfo();
                            startActivity(new Intent(context, PersonInfoActivity.class));
                        }
                    }


                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A network error only shows a message; the local tag choices already
                        // saved are not undone.
                        Toast.makeText(context, "网络出错，请检查你的网络设置后重试", Toast.LENGTH_SHORT).show();

                    }


                    @Override
                    public void onCancelled(CancelledException cex) {


                    }


                    @Override
                    public void onFinished() {


                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * GridView子项按下监听
     */
    private GridView.OnItemClickListener oicl = new GridView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            viewHolder = (TagAdapter.ViewHolder) view.getTag();

            // The adapter's isCheck result for the position decides both the stored tick and the
            // item's background and text colour.
            if(tagAdapter.isCheck(position)) {
                tagChooses[position] = 1;
                viewHolder.tag_lsit_fl.setBackgroundResource(R.drawable.bg_personinfo_tag);
                viewHolder.tag_tv_name.setTextColor(getResources().getColor(R.color.white));
            } else {
                tagChooses[position] = 0;
                viewHolder.tag_lsit_fl.setBackgroundResource(R.drawable.bg_personinfo_tag_f);
                viewHolder.tag_tv_name.setTextColor(getResources().getColor(R.color.dark_blue));
            }
        }
    };

    /**
     * 将选择方案转换为json形式并保存起来
     */
    private void saveChoose(int[] intArray) {
        // The tick array becomes JSON, for example {1,0,1} gives "[1,0,1]"; "temp_tags" is built
        // from the field tagChooses, not from the parameter.
        JSONArray jsonArray = new JSONArray();
        for (int b : intArray) {
            jsonArray.put(b);
        }
        CHOOSES = jsonArray.toString();
        shareProUtil.putValue("temp_tags", getTextStrFromChoose(tagChooses));

    }

    /**
     * 根据choose方案转换成String输出
     */
    private String getTextStrFromChoose(int[] tagChooses) {
        // 找到了为“1”的，就将对应下标的String放进去
        String stringTags = "";
        // Each ticked tag is followed by a space, so ticks [1,0,1] over ["a","b","c"] give "a c ",
        // with the trailing space kept.
        for (int i = 0; i < tagChooses.length; i++) {
            if (tagChooses[i] == 1) {
                stringTags = stringTags + PersonConstant.TAG_LIST.get(i) + " ";
            }
        }
        Log.d(TAG, "stringTags: " + stringTags);
        return stringTags;
    }


    /**
     * 根据choose方案转换成Json输出
     */
    private String getTagJsonFromChoose() {
        // 找到了为“1”的，就将对应下标的String放进去
        JSONArray tagsJsonArray = new JSONArray();
        // The loop follows TAG_LIST's size, which matches tagChooses because the array is grown
        // with the list; ticks [1,0,1] over ["a","b","c"] give ["a","c"].
        for (int i = 0; i < PersonConstant.TAG_LIST.size(); i++) {
            if (tagChooses[i] == 1) {
                tagsJsonArray.put(PersonConstant.TAG_LIST.get(i));
            }
        }
        Log.d(TAG, tagsJsonArray.toString());
        return tagsJsonArray.toString();
    }

    /**
     * 保存用户信息
     */
    private void storeUserInfo() {
        String name = getName.getText().toString().trim();
        // The nickname is written only when non-empty, so a blank field leaves the stored one as
        // it was.
        if (name != null && !name.isEmpty()) {
            shareProUtil.putValue("nickname", name);
        }

        if (getTextStrFromChoose(tagChooses) != null) {
            // The space-joined tag text is stored under "tags", the same format that saveChoose
            // writes to "temp_tags".
            shareProUtil.putValue("tags", getTextStrFromChoose(tagChooses));
        }

        JSONArray jsonArray = new JSONArray();
        for (int b : tagChooses) {
            jsonArray.put(b);
        }
        // The tick array is stored as JSON under "checkbox_choose", a different key from the
        // "temp_checkbox_choose" that setDefaultChecked reads.
        shareProUtil.putValue("checkbox_choose", jsonArray.toString());
    }
}
