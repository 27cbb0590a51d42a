/*
 * Shows a list of lock tasks in one of three modes picked by the "task_type" intent extra: share,
 * import or delete. In share mode, the selected rows from the local TaskSQLite store are
 * serialized into newline-separated strings and posted to the server. In import mode, strings
 * handed in through the "list" extra are parsed into rows, and each selected one is inserted and
 * scheduled unless checkLockTime finds an overlap. In delete mode, the selected rows have their
 * alarms cancelled and are removed from the store. Row positions in list line up with the
 * adapter's per-position shareMap flags, which every action reads to decide what is selected.
 */
package net.fennefen.mykeyguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.adapter.TaskAdapter;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.bean.TaskAlarmBean;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.entity.ShareTaskEntity;
import net.fennefen.mykeyguard.utils.ProgressDialogUtil;
import net.fennefen.mykeyguard.utils.TaskSQLite;

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One activity serves all three modes; taskType, fixed in onCreate, decides the title, the button
 * label, the data source and the action on the bottom button.
 */
public class TaskChoiceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag built from the runtime class name; used only for the share payload log.
     */
    private final String TAG = this.getClass().getName();

    private TaskSQLite taskSQLite;
    private TaskAdapter taskAdapter;
    private Intent intent;
    /**
     * Rows shown in the list, each a map with the keys _id, name, startTime, endTime, weekDay,
     * mode and checked; index i is also the key into taskAdapter.shareMap.
     */
    private ArrayList<Map<String, String>> list;
    /**
     * Raw task strings from the "list" extra, set only in TASK_GET mode and re-parsed when the
     * selection is imported.
     */
    private ArrayList<String> listStr;
    //分享任务、添加任务、删除任务
    public static final String TASK_TYPE = "task_type";
    /**
     * Values accepted in the TASK_TYPE extra; any other value leaves the screen without an
     * adapter.
     */
    public static final int TASK_SHARE = 0;
    public static final int TASK_GET = 1;
    public static final int TASK_DELETE = 2;
    /**
     * -1 is the default when the extra is missing and matches none of the three modes.
     */
    private int taskType = -1;
    private ListView task_choice_lv;//各种任务
    private TextView task_choice_tv_listnull;//对应列表无数据文本框
    private TextView tv_title_left, tv_title_right, title_name;
    private Button task_choice_btn_share;//按钮
    private ProgressDialogUtil progressDialogUtil;//载入动画
    /**
     * The right header button's current text doubles as its toggle state, so these exact strings
     * are compared in onClick.
     */
    private String allSelect = "全选", allCancel = "取消全选";//全选、取消全选


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_choice);
        intent = getIntent();
        // Must be read before initUI, which branches on taskType.
        taskType = intent.getIntExtra(TASK_TYPE, -1);
        taskSQLite = new TaskSQLite(getApplicationContext());
        initUI();
        // Created after initUI and used only by the share request.
        progressDialogUtil = new ProgressDialogUtil(this);
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        task_choice_lv = (ListView) findViewById(R.id.task_choice_lv);
        task_choice_tv_listnull = (TextView) findViewById(R.id.task_choice_tv_listnull);
        tv_title_left = (TextView) findViewById(R.id.tv_title_left);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        // Starts as "cancel all", so in share and import mode the first tap clears every
        // selection; delete mode overrides this below.
        tv_title_right.setText(allCancel);
        title_name = (TextView) findViewById(R.id.title_name);
        task_choice_btn_share = (Button) findViewById(R.id.task_choice_btn_share);
        //设置无数据文本框
        task_choice_lv.setEmptyView(task_choice_tv_listnull);
        tv_title_left.setVisibility(View.VISIBLE);
        if (taskType == TASK_SHARE) {
            title_name.setText("分享任务");
            task_choice_btn_share.setText("分享");
            //本地任务
            list = taskSQLite.onSelect();
            taskAdapter = new TaskAdapter(this, list);
            task_choice_lv.setAdapter(taskAdapter);
        } else if (taskType == TASK_GET) {
            title_name.setText("添加任务");
            task_choice_btn_share.setText("添加");
            // A string with fewer than seven newline-separated parts throws
            // ArrayIndexOutOfBoundsException in the loop below.
            listStr = intent.getStringArrayListExtra("list");
            list = new ArrayList<>();
            for (int i = 0; i < listStr.size(); i++) {
                // Literal backslash-n character pairs are stripped first, then the real newlines
                // split the string into the seven fields in the order the share branch writes
                // them: _id, name, startTime, endTime, weekDay, mode, checked.
                String[] taskBean = listStr.get(i).replace("\\n", "").split("\n");
                Map<String, String> map = new HashMap<>();
                map.put("_id", taskBean[0]);
                map.put("name", taskBean[1]);
                map.put("startTime", taskBean[2]);
                map.put("endTime", taskBean[3]);
                map.put("weekDay", taskBean[4]);
                map.put("mode", taskBean[5]);
                map.put("checked", taskBean[6]);
                list.add(map);
            }
            taskAdapter = new TaskAdapter(this, list);
            task_choice_lv.setAdapter(taskAdapter);
        } else if (taskType == TASK_DELETE) {
            // Delete mode starts with nothing selected, so the toggle offers "select all" and
            // allTaskShare(false) clears the adapter's flags to match.
            tv_title_right.setText(allSelect);
            title_name.setText("删除任务");
            task_choice_btn_share.setText("删除");
            list = taskSQLite.onSelect();
            taskAdapter = new TaskAdapter(this, list);
            task_choice_lv.setAdapter(taskAdapter);
            taskAdapter.allTaskShare(false);
        }
        task_choice_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the selection flag for the tapped row; the buttons below read the flags
                // back from shareMap.
                taskAdapter.taskShareCheck(position);
            }
        });

        tv_title_left.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
        task_choice_btn_share.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left://返回
                finish();
                break;
            case R.id.tv_title_right://全选取消全选
                // If the label reads "select all", everything is selected and the label switches
                // to "cancel all"; any other text takes the else path and clears everything.
                if (tv_title_right.getText().toString().equals(allSelect)) {
                    taskAdapter.allTaskShare(true);
                    tv_title_right.setText(allCancel);
                } else {
                    taskAdapter.allTaskShare(false);
                    tv_title_right.setText(allSelect);
                }
                break;
            case R.id.task_choice_btn_share://分享、添加、删除任务
                if (taskType == TASK_SHARE) {//分享任务
                    // Stays true until at least one selected row is found, which blocks an empty
                    // upload.
                    boolean flag = true;//是否选择了任务
                    JSONArray jsonArray = new JSONArray();
                    // Checked first so an empty store gives its own message rather than the
                    // "select at least one" one.
                    if (list.size() == 0) {
                        Toast.makeText(this, "没有可以分享的任务", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if (taskAdapter.shareMap.get(i)) {
                            flag = false;
                            String task = list.get(i).get("_id");
                            task += "\n" + list.get(i).get("name");//名称
                            task += "\n" + list.get(i).get("startTime");//开始时间
                            task += "\n" + list.get(i).get("endTime");//结束时间
                            task += "\n" + list.get(i).get("weekDay");//星期
                            task += "\n" + list.get(i).get("mode");//模式
                            task += "\n" + list.get(i).get("checked");//是否可以开启
                            // Each selected task becomes one JSON array element holding seven
                            // newline-joined fields, the same layout the import branch splits;
                            // e.g. id 3 named "a" gives "3\na\n..." with five more fields.
                            jsonArray.put(task);
                        }
                    }
                    if (flag) {
                        Toast.makeText(this, "请至少选择一个任务分享", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    //服务器数据
                    progressDialogUtil.show("请稍后");
                    Log.i(TAG, jsonArray.toString());
                    String url = NetWorkConstant.SUBMIT_UPLOAD_TASK_POST;
                    RequestParams params = new RequestParams(url);
                    // The whole array travels as one string in the "data" body parameter of a
                    // POST.
                    params.addBodyParameter("data", jsonArray.toString());//json格式的数据
                    x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Gson gson = new Gson();
                            ShareTaskEntity taskEntity = gson.fromJson(result, ShareTaskEntity.class);
                            // Negative codes are failures; -2 means the login expired, so the
                            // stored "islogin" flag is cleared and the user is sent to
                            // LoginActivity before this screen closes.
                            if (taskEntity.getCode() < 0) {
                                if (taskEntity.getCode() == -2) {
                                    Toast.makeText(context, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
                                    shareProUtil.putValue("islogin", false);
                                    startActivity(new Intent(context, LoginActivity.class));
                                    finish();
                                } else {
                                    Toast.makeText(context, "获取任务失败，请重试", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // On success the id the server returns for the shared batch goes
                                // to ShareTaskActivity as the "id" extra.
                                Intent intent = new Intent();
                                intent.putExtra("id", taskEntity.getData().get_id());
                                intent.setClass(TaskChoiceActivity.this, ShareTaskActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Toast.makeText(context, "网络出错，请检查你的网络设置后重试", Toast.LENGTH_SHORT).show();
                            // The dialog is hidden in onError and onCancelled as well as in
                            // onFinished, so an error path leaves no spinner behind.
                            progressDialogUtil.hide();
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            progressDialogUtil.hide();
                        }

                        @Override
                        public void onFinished() {
                            progressDialogUtil.hide();
                        }
                    });
                } else if (taskType == TASK_GET) {//添加任务
                    int count = 0;//添加的任务数目
                    // Iterates listStr rather than list; both were filled in the same order, so
                    // index i still matches shareMap.
                    for (int i = 0; i < listStr.size(); i++) {
                        if (taskAdapter.shareMap.get(i)) {//如果选择了
                            // Re-parses the string instead of reading list; the parsed _id and
                            // checked fields are not passed to the insert.
                            String[] taskBean = listStr.get(i).replace("\\n", "").split("\n");
                            Map<String, String> map = new HashMap<>();
                            map.put("_id", taskBean[0]);
                            map.put("name", taskBean[1]);
                            map.put("startTime", taskBean[2]);
                            map.put("endTime", taskBean[3]);
                            map.put("weekDay", taskBean[4]);
                            map.put("mode", taskBean[5]);
                            map.put("checked", taskBean[6]);
                            int[] startDate = AddTaskActivity.getTime(taskBean[2]);//开始
                            int[] endDate = AddTaskActivity.getTime(taskBean[3]);//结束
                            // A null result means no stored alarm overlaps; -1 is passed as the id
                            // to skip. checkLockTime re-reads the alarms on every call, so a task
                            // inserted earlier in this loop can block a later selected task that
                            // overlaps it.
                            if (checkLockTime(taskSQLite, taskBean[4], -1, startDate[0], startDate[1], endDate[0], endDate[1]) == null) {//添加数据并设置闹钟
                                // The insert returns the new local id, and that id, not the
                                // imported one, keys the scheduled alarm.
                                int _id = taskSQLite.onInsert(taskBean[1], taskBean[2], taskBean[3], taskBean[4], taskBean[5]);
                                AddTaskActivity.setTimeTask(this, _id, taskBean[4], startDate[0], startDate[1], endDate[0], endDate[1], taskBean[1], taskBean[5], false);
                                count++;
                            }
                        }
                    }
                    // count only includes inserted tasks; tasks skipped for a conflict are dropped
                    // without a separate message.
                    Toast.makeText(this, count + "个任务添加成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (taskType == TASK_DELETE) {//删除任务
                    if (list.size() == 0) {
                        Toast.makeText(this, "没有可以删除的任务", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    int count = 0;//删除任务数目
                    for (int i = 0; i < list.size(); i++) {
                        if (taskAdapter.shareMap.get(i)) {
                            count++;
                            String task = list.get(i).get("_id");
                            // The alarm is cancelled using the row's id before the row is deleted
                            // by the same id.
                            AddTaskActivity.deleteTimeTask(context, Integer.parseInt(list.get(i).get("_id")));
                            taskSQLite.onDelete(task);
                        }
                    }
                    Toast.makeText(this, count + "个任务已删除", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    /**
     * @Title: checkLockTime
     * @Description: 判断设定锁屏时间和闹钟任务是否有时间冲突
     */
    public static String checkLockTime(TaskSQLite taskSQLite, String weekDay, int id,
                                       int tpStartHour, int tpStartMinute,
                                       int tpEndHour, int tpEndMinute) {
        // Returns the name of the first stored alarm whose window overlaps the proposed one on a
        // shared weekday, or null when none does. weekDay is read one character at a time, each a
        // single digit; e.g. "135" checks days 1, 3 and 5.
        char[] weekDaysChar = weekDay.toCharArray();
        ArrayList<TaskAlarmBean> taskAlarmBeans = taskSQLite.getTaskAlarms();
        // An empty store skips every check and falls through to null.
        if (taskAlarmBeans.size() != 0) {
            for (TaskAlarmBean taskAlarmBean : taskAlarmBeans) {
                // Skips the alarm with the given id, so an existing task being edited is not
                // compared with itself.
                if (id != taskAlarmBean.getId()) {
                    for (int i = 0; i < weekDaysChar.length; i++) {
                        // Plain substring test: the stored weekday string must contain this digit
                        // character.
                        if (taskAlarmBean.getWeekDay().contains(weekDaysChar[i] + ""))//判断多个多个时间段的值的星期几是否存在相同
                        {
                            Log.e("abcerk", weekDaysChar[i] + "星期");
                            // Only a single digit is parsed here, since each character is taken
                            // alone.
                            int week = Integer.parseInt(weekDaysChar[i] + "");
                            Calendar calendar = Calendar.getInstance();
                            // One Calendar instance builds all four instants, so the fields not
                            // set here (seconds, milliseconds, week) are shared and cancel out
                            // when the times are compared.
                            long startNew, endNew;
                            // When the end minute-of-day is after the start, both ends fall on the
                            // same day; e.g. weekday 1 gives DAY_OF_WEEK 2, with 08:00 and 10:00
                            // set on that day.
                            if ((tpStartHour * 60 + tpStartMinute) < (tpEndHour * 60 + tpEndMinute)) {
                                calendar.set(Calendar.HOUR_OF_DAY, tpStartHour);
                                calendar.set(Calendar.MINUTE, tpStartMinute);
                                calendar.set(Calendar.DAY_OF_WEEK, (week + 1) % 7);
                                startNew = calendar.getTimeInMillis();
                                calendar.set(Calendar.HOUR_OF_DAY, tpEndHour);
                                calendar.set(Calendar.MINUTE, tpEndMinute);
                                endNew = calendar.getTimeInMillis();
                            } else {
                                // Otherwise the window crosses midnight, or start equals end, and
                                // the end moves one day later; e.g. 22:00–06:00 on weekday 1
                                // starts on day 2 at 22:00 and ends on day 3 at 06:00.
                                calendar.set(Calendar.HOUR_OF_DAY, tpStartHour);
                                calendar.set(Calendar.MINUTE, tpStartMinute);
                                calendar.set(Calendar.DAY_OF_WEEK, (week + 1) % 7);
                                startNew = calendar.getTimeInMillis();
                                calendar.set(Calendar.HOUR_OF_DAY, tpEndHour);
                                calendar.set(Calendar.MINUTE, tpEndMinute);
                                calendar.set(Calendar.DAY_OF_WEEK, (week + 2) % 7);
                                endNew = calendar.getTimeInMillis();
                            }
                            long startOld, endOld;
                            // The stored alarm is placed on the same weekday with the same
                            // same-day or overnight rule, so both windows share one timeline.
                            if ((taskAlarmBean.getStartHour() * 60 + taskAlarmBean.getStartMinute()) < (taskAlarmBean.getStopHour() * 60 + taskAlarmBean.getStopMinute())) {
                                calendar.set(Calendar.HOUR_OF_DAY, taskAlarmBean.getStartHour());
                                calendar.set(Calendar.MINUTE, taskAlarmBean.getStartMinute());
                                calendar.set(Calendar.DAY_OF_WEEK, (week + 1) % 7);
                                startOld = calendar.getTimeInMillis();
                                calendar.set(Calendar.HOUR_OF_DAY, taskAlarmBean.getStopHour());
                                calendar.set(Calendar.MINUTE, taskAlarmBean.getStopMinute());
                                endOld = calendar.getTimeInMillis();
                            } else {
                                calendar.set(Calendar.HOUR_OF_DAY, taskAlarmBean.getStartHour());
                                calendar.set(Calendar.MINUTE, taskAlarmBean.getStartMinute());
                                calendar.set(Calendar.DAY_OF_WEEK, (week + 1) % 7);
                                startOld = calendar.getTimeInMillis();
                                calendar.set(Calendar.HOUR_OF_DAY, taskAlarmBean.getStopHour());
                                calendar.set(Calendar.MINUTE, taskAlarmBean.getStopMinute());
                                calendar.set(Calendar.DAY_OF_WEEK, (week + 2) % 7);
                                endOld = calendar.getTimeInMillis();
                            }
                            Log.e("abcerk", "startNew" + startNew + "endNew" + endNew + "startOld" + startOld + "endOld" + endOld);
                            // Overlap test: a window that starts first overlaps if its end reaches
                            // the other's start. E.g. new 08:00–10:00 against old 09:00–11:00
                            // conflicts, and so does 08:00–09:00 against 09:00–10:00, since
                            // equality counts here. But new 09:00–10:00 against old 08:00–09:00
                            // does not, because the later branch uses a strict "<".
                            if (startNew < startOld) {
                                if (endNew >= startOld) {
                                    return taskAlarmBean.getTaskName();
                                }
                            } else {
                                if (startNew < endOld) {
                                    return taskAlarmBean.getTaskName();
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after every alarm and shared weekday passed without an overlap.
        return null;
    }
}
