/*
 * Shows the user's tasks for the current weekday and for all days as two ListView pages in a
 * ViewPager, under a date header, with a drop-down menu to scan, share or delete tasks. Rows come
 * from TaskSQLite: onSelect(weekDay) for the day page and onSelect() for the all page.
 * setDefaultTask re-queries both lists and hands them to the adapters on start and whenever the
 * pager scrolls. Clicks from the radio buttons, the popup items and the host MainActivity's two
 * title views all reach onClick, which switches on the view id. Scanning and sharing check the
 * "islogin" preference and show a login popup when it is false.
 */
package net.fennefen.mykeyguard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.adapter.TaskAdapter;
import net.fennefen.mykeyguard.adapter.TaskPagerAdapter;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.utils.TaskSQLite;
import net.fennefen.mykeyguard.widgets.popupwindow.LoginPopupWindow;

public class SetTaskFragment extends Fragment implements View.OnClickListener {
    /**
     * Database day number as text, from "1" for Monday to "7" for Sunday; it is set only by
     * getWeek and is null until that runs.
     */
    private String weekDay;
    private final String TAG = SetTaskFragment.class.getName();
    private ViewPager setTask_vp;
    /**
     * Replaced on each setDefaultTask call and passed to the adapter, so a clicked row position
     * indexes the same list the adapter shows.
     */
    public ArrayList<Map<String, String>> dayTaskList;
    public ArrayList<Map<String, String>> allTaskList;
    /**
     * Drop-down menu whose dismiss override also hides task_dark_bg, so every way of closing it
     * clears the dim layer.
     */
    private PopupWindow popupWindow;
    private TextView task_tv_day;
    //当前日期的TextView
    private TextView task_tv_date;
    //当前星期的TextView
    private TextView task_tv_weekday;
    private RadioButton rbtnToday;
    private RadioButton rbtnAll;
    private ListView dayList;
    private ListView allList;
    private TaskAdapter dayTaskAdapter;
    private TaskAdapter allTaskAdapter;
    //popupwindow 加上 暗色背景
    private View task_dark_bg;
    private View task_choice_day;
    //将数据存储进SharedPreferences
    private ShareProUtil shareProUtil;
    private TextView task_iv_deleteover;
    private View task_choice_all;
    private LoginPopupWindow loginPopupWindow;
    /**
     * Page views in pager order: index 0 is the day list and index 1 is the all-tasks list.
     */
    private List<View> taskList;
    private TaskPagerAdapter taskPagerAdapter;
    private TaskSQLite taskSQLite;
    /**
     * Cast to MainActivity in initView to reach its title-bar views, so this fragment only works
     * inside MainActivity.
     */
    private Activity activity;

    /**
     * Taken once in onCreateView; onStart reads the same instance, so the header shows the time
     * the view was created.
     */
    private Calendar cal;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(getActivity(), getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cal = Calendar.getInstance();
        View view = inflater.inflate(R.layout.fragment_settask, container, false);
        taskSQLite = new TaskSQLite(getActivity());
        activity = getActivity();
        shareProUtil = ShareProUtil.getInstance(getActivity());
        // initView wires the title-bar click that uses popupWindow, and initPop fills that field
        // before the view is returned, so it exists before any click arrives.
        initView(view);
        initPop();
        Log.i(TAG, "------>onCreateView");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        task_tv_date.setText(getMonth());
        task_tv_day.setText(cal.get(Calendar.DAY_OF_MONTH) + "");
        task_tv_weekday.setText(getWeek());
        // Runs after getWeek because getWeek is what sets weekDay for the day query.
        setDefaultTask();
    }

    /**
     * Re-reads both lists from the database and swaps them into the existing adapters, keeping the
     * fields and the adapter contents in step for the item click listener.
     */
    private void setDefaultTask() {
        //获取当天的数据
        dayTaskList = taskSQLite.onSelect(weekDay);
        //获取所有的数据
        allTaskList = taskSQLite.onSelect();
        //刷新接口，更新Adapter中的数据
        ((TaskAdapter) dayList.getAdapter()).setData(dayTaskList);
        ((TaskAdapter) allList.getAdapter()).setData(allTaskList);
    }

    //切换选项卡的选中标记
    private void taskChoice(int position) {
        // Position 0 marks the day tab and 1 the all tab; any other value leaves both indicators
        // as they are.
        if (position == 0) {
            task_choice_day.setVisibility(View.VISIBLE);
            task_choice_all.setVisibility(View.INVISIBLE);
        } else if (position == 1) {
            task_choice_day.setVisibility(View.INVISIBLE);
            task_choice_all.setVisibility(View.VISIBLE);
        }
    }


    //ListView某个子项的点击事件，跳转到完善任务界面
    AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            ArrayList<Map<String, String>> list = null;
            // Chooses the backing list by the visible page, so a tap at position 2 on the all page
            // opens allTaskList.get(2).
            if (setTask_vp.getCurrentItem() == 0) {
                list = dayTaskList;
            } else if (setTask_vp.getCurrentItem() == 1) {
                list = allTaskList;
            }
            if (list != null) {
                Map<String, String> map = list.get(position);
                Intent intent = new Intent(getActivity(), AddTaskActivity.class);
                // The cast succeeds only when the row map TaskSQLite returns is Serializable; the
                // map and flag true are handed to AddTaskActivity.
                intent.putExtra("map", (Serializable) map);
                intent.putExtra("flag", true);
                startActivity(intent);

            }
        }
    };
    ViewPager.OnPageChangeListener opcl = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // onPageScrolled is called repeatedly while the pager moves, so both lists are
            // re-queried on every call.
            setDefaultTask();
        }

        @Override
        public void onPageSelected(int position) {

            taskChoice(position);
        }

    };

    private void initView(View view) {
        rbtnToday = (RadioButton) view
                .findViewById(R.id.task_rbtn_today);
        rbtnAll = (RadioButton) view.findViewById(R.id.task_rbtn_all);

        task_iv_deleteover = (TextView) view
                .findViewById(R.id.task_iv_deleteover);
        task_tv_day = (TextView) view.findViewById(R.id.task_tv_day);
        task_dark_bg = view.findViewById(R.id.task_dark_bg);
        task_choice_day = view.findViewById(R.id.task_choice_day);
        task_choice_all = view.findViewById(R.id.task_choice_all);
        task_tv_weekday = (TextView) view.findViewById(R.id.task_tv_weekday);
        task_tv_date = (TextView) view.findViewById(R.id.task_tv_date);

        setTask_vp = (ViewPager) view.findViewById(R.id.settask_vp);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        taskList = new ArrayList<View>();
        // Two instances of one layout; each ListView and empty view is looked up inside its own
        // page view, so the shared ids do not clash.
        View view1 = inflater.inflate(R.layout.layout_settask_list, null);
        View view2 = inflater.inflate(R.layout.layout_settask_list, null);
        taskList.add(view1);
        taskList.add(view2);
        dayList = (ListView) view1.findViewById(R.id.lv_body);
        allList = (ListView) view2.findViewById(R.id.lv_body);

        // The ListView shows this view instead of rows whenever its adapter is empty.
        dayList
                .setEmptyView(view1
                        .findViewById(R.id.fragment_settask_tv_listnull));
        allList
                .setEmptyView(view2
                        .findViewById(R.id.fragment_settask_tv_listnull));
        taskPagerAdapter = new TaskPagerAdapter(taskList);
        setTask_vp.setAdapter(taskPagerAdapter);
        // On first creation getWeek has not run yet, so weekDay is still null here; onStart
        // reloads both lists after weekDay is set.
        dayTaskList = taskSQLite.onSelect(weekDay);
        allTaskList = taskSQLite.onSelect();
        dayTaskAdapter = new TaskAdapter(getActivity(), dayTaskList, this);
        allTaskAdapter = new TaskAdapter(getActivity(), allTaskList, this);
        dayList.setAdapter(dayTaskAdapter);
        allList.setAdapter(allTaskAdapter);

        dayList.setOnItemClickListener(oicl);
        allList.setOnItemClickListener(oicl);
        setTask_vp.setOnPageChangeListener(opcl);
        // Syncs the tab indicator with the pager's starting page.
        taskChoice(setTask_vp.getCurrentItem());
        // 提示登录的悬浮布局
        loginPopupWindow = new LoginPopupWindow(getActivity(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the login button opens LoginActivity; every branch dismisses the popup.
                switch (v.getId()) {
                    case R.id.login_tv_login:
                        SetTaskFragment.this.startActivity(new Intent(SetTaskFragment.this.getActivity(), LoginActivity.class));
                        loginPopupWindow.dismiss();
                        break;
                    case R.id.login_tv_cancel:
                        loginPopupWindow.dismiss();
                        break;
                    default:
                        loginPopupWindow.dismiss();
                        break;
                }
            }
        });
        rbtnToday.setOnClickListener(this);
        rbtnAll.setOnClickListener(this);

        task_iv_deleteover.setOnClickListener(this);
        ((MainActivity) activity).tvSetRight.setOnClickListener(this);
        ((MainActivity) activity).tvSetRightSec.setOnClickListener(this);


        //设置周期信息
        task_tv_date.setText(getMonth());
        // Header is also filled here; onStart writes the same values again on each start.
        task_tv_day.setText(cal.get(Calendar.DAY_OF_MONTH) + "");
        task_tv_weekday.setText(getWeek());
    }

    private void initPop() {

        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.view_task_menu_more, null);
        LinearLayout menu_more_tv_scan = (LinearLayout) contentView.findViewById(R.id.menu_more_tv_scan);
        LinearLayout menu_more_tv_share = (LinearLayout) contentView.findViewById(R.id.menu_more_tv_share);
        LinearLayout menu_more_tv_delete = (LinearLayout) contentView.findViewById(R.id.menu_more_tv_delete);
        menu_more_tv_scan.setOnClickListener(this);
        menu_more_tv_share.setOnClickListener(this);
        menu_more_tv_delete.setOnClickListener(this);
        // 先测量内容大小，显示时用于计算偏移
        contentView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        // Created focusable, so together with the background drawable set below, a touch outside
        // closes it through the dismiss override.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true) {

            @Override
            public void dismiss() {
                super.dismiss();
                task_dark_bg.setVisibility(View.GONE);
            }

        };

        popupWindow.setTouchable(true);

        // Returning false lets every touch reach the popup's own views.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(
                R.color.transparent));

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right:
                task_dark_bg.setVisibility(View.VISIBLE);
                // The x offset lines up right edges. For example, a 300 px menu and a 100 px
                // anchor give -(300 + 40 - 100) = -240, so the menu's right edge sits 40 px left
                // of the anchor's right edge. The menu width comes from the measure call in
                // initPop.
                popupWindow.showAsDropDown(v, -(popupWindow.getContentView().getMeasuredWidth() + 40 - v.getMeasuredWidth()), 0);
                break;
            case R.id.task_rbtn_today:
                setTask_vp.setCurrentItem(0);
                break;
            case R.id.task_rbtn_all:
                setTask_vp.setCurrentItem(1);
                break;
            case R.id.tv_title_right_sec:
                startActivity(new Intent(getActivity(), AddTaskActivity.class));
                break;
            case R.id.menu_more_tv_scan://扫描任务
                //未登录时提示登录
                if (!ShareProUtil.getInstance(getActivity()).getBooleanValue("islogin", false)) {
                    loginPopupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
                    popupWindow.dismiss();
                } else {
                    Intent intent = new Intent(getActivity(), ScanningActivity.class);
                    startActivity(intent);
                    popupWindow.dismiss();
                }


                break;
            case R.id.menu_more_tv_share://分享任务
                //未登录时提示登录，没有任务时提示无可分享
                if (!ShareProUtil.getInstance(getActivity()).getBooleanValue("islogin", false)) {
                    loginPopupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
                    popupWindow.dismiss();
                } else {
                    // Counts every stored task with a fresh query; with none, only a toast is
                    // shown.
                    if (taskSQLite.onSelect().size() == 0) {
                        Toast.makeText(getActivity(), "没有可以分享的任务", Toast.LENGTH_SHORT).show();
                        popupWindow.dismiss();
                    } else {
                        Intent intent = new Intent(getActivity(), TaskChoiceActivity.class);
                        intent.putExtra(TaskChoiceActivity.TASK_TYPE, TaskChoiceActivity.TASK_SHARE);
                        startActivity(intent);
                        popupWindow.dismiss();
                    }

                }


                break;
            case R.id.menu_more_tv_delete://删除任务
                // Deleting needs no login, only at least one stored task.
                if (taskSQLite.onSelect().size() == 0) {
                    Toast.makeText(getActivity(), "没有可以删除的任务", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                } else {
                    Intent intent = new Intent(getActivity(), TaskChoiceActivity.class);
                    intent.putExtra(TaskChoiceActivity.TASK_TYPE, TaskChoiceActivity.TASK_DELETE);
                    startActivity(intent);
                    popupWindow.dismiss();
                }

                break;

            default:
                break;
        }
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so i from 0 to 6 indexes week directly.
     * For example, Wednesday gives 4, so i is 3, the label is 星期三 and weekDay is "3"; Sunday gives
     * i 0 and weekDay "7".
     */
    private String getWeek() {
        String[] week = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        //周几变成存在索引为周几-1的数组中
        int i = cal.get(Calendar.DAY_OF_WEEK) - 1;


        //数据库中1-7代表周一到周日，英文和中文没问题，1的时候是周一索引应该是1，周日是7索引应该是0
        if (i == 0) {
            weekDay = "7";
        } else {
            weekDay = i + "";
        }
        return week[i];
    }

    /**
     * Calendar.MONTH is zero-based, so March gives m = 2, which yields "Mar", two spaces and the
     * year.
     */
    private String getMonth() {
        String[] Months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
                "Aug", "Sep", "Oct", "Nov", "Dec"};
        int m = cal.get(Calendar.MONTH);
        int y = cal.get(Calendar.YEAR);
        return Months[m] + "  " + y;
    }
}
