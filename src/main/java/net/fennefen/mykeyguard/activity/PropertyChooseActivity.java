/*
 * Shows a one-choice list of either the sexes or the provinces from PersonConstant, chosen by the
 * request code PersonEditActivity puts under its FROMACTIVITY key. Tapping a row returns that
 * row's index under POSITION with RESULT_OK and closes, so the caller must read the index against
 * the same array. The back button closes without calling setResult.
 */
package net.fennefen.mykeyguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.bean.ProvinceBean;
import net.fennefen.mykeyguard.constants.PersonConstant;

/**
 * 从【性别】和【省份】的编辑中弹出来的属性选择的类
 */
public class PropertyChooseActivity extends BaseActivity {
    private final String TAG = PropertyChooseActivity.class.getName();
    //回传所选位置时使用的键
    public static final String POSITION = "position";
    private TextView tvTitleName;
    private TextView tvBack;
    private ListView listView;
    private Intent intent;
    private ArrayAdapter<String> adapter;
    private List<String> listProvince=new ArrayList<>();
    private ProvinceBean provinceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_propertychoose);
        // Must run after setContentView, because the toolbar views come from that layout.
        initToolbar();
        intent=getIntent();

        listView=(ListView)findViewById(R.id.listview_property);
        //获得从哪个activity中传过来的值
        int judge=intent.getIntExtra(PersonEditActivity.FROMACTIVITY,-1);
        //对所传递过来的值进行判断
        if (judge==PersonEditActivity.REQUEST_SEX){
            //性别的适配器
            adapter=new ArrayAdapter<>(this,R.layout.layout_property_item,PersonConstant.SEXS);
        }else if (judge==PersonEditActivity.REQUEST_LOCATION){
            //省份的适配器
            adapter=new ArrayAdapter<>(this,R.layout.layout_property_item,PersonConstant.PROVINCES);
        }
        //初始化适配器数据
        listView.setAdapter(adapter);
        //给列表中的子项添加监听事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            //position表示当前点击的item的位置
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the index is sent back; for example, tapping the third province returns 2,
                // which the caller looks up in PersonConstant.PROVINCES.
                Intent intent = new Intent();
                //将当前选择的位置传回去
                intent.putExtra(POSITION,position);
                //返回结果并关闭
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    //初始化标题的Toolbar
    private void initToolbar(){
        tvTitleName=(TextView)findViewById(R.id.title_name);
        // The title text reads as a back label, and tvBack is the view that actually closes the
        // page.
        tvTitleName.setText("返回");
        tvBack=(TextView)findViewById(R.id.tv_title_left);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult is called here, so the caller gets the default cancelled result and
                // no POSITION extra.
                finish();
            }
        });

    }
}
