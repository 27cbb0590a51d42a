/*
 * Screen for adding or editing a repeating timed task, plus static helpers that schedule and
 * cancel its alarm. Four cyclic wheels pick the start and end time and seven checkboxes pick
 * weekdays, stored as a digit string where 1 is Monday and 7 is Sunday. On save, onClick checks
 * the input and calls checkLockTime to find overlaps with stored tasks. It then writes through
 * TaskSQLite and calls setTimeTask, which uses getNextTime for the alarm instant and may lock the
 * screen at once. The intent extra "flag" selects edit mode, where the serialized task map fills
 * the form.
 */
package net.fennefen.mykeyguard.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.adapter.AddTaskWheelViewAdapter;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.bean.TaskAlarmBean;
import net.fennefen.mykeyguard.service.LockScreenService;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.utils.TaskSQLite;
import net.fennefen.mykeyguard.utils.TimeUtil;
import net.fennefen.mykeyguard.widgets.CustomDialog;
import net.fennefen.mykeyguard.widgets.ModeChooseView;

public class AddTaskActivity extends BaseActivity implements OnClickListener {
	/**
	 * Log tag used by onClick.
	 */
	private final String TAG = AddTaskActivity.class.getName();
	private Button btnAdd;
	private EditText etTaskName;
	/**
	 * Static so setTimeTask can reach it; assigned in onCreate and also used for the toasts in
	 * onClick.
	 */
	public static Context context;
	private TextView tvTitile, ivBack;
	private Intent intent;
	/**
	 * True in edit mode; read from the intent in onCreate and consulted by initTimePicker and
	 * onClick.
	 */
	private boolean flag = false;
	private TimeUtil timeUtil;
	private WheelView wheelStrartHour, wheelStrartMinute, wheelEndHour,
			wheelEndMinute;
	/**
	 * The tp* fields hold the wheel positions read at save time; checkLockTime reads them, so they
	 * must be refreshed before it runs.
	 */
	private int curHour, curMinute, tpStartHour, tpStartMinute, tpEndHour,
			tpEndMinute;
	private CheckBox check_week1, check_week2, check_week3, check_week4,
			check_week5, check_week6, check_week7;
	private CheckBox[] checkBoxes;
	private ShareProUtil shareProUtil;
	private String wayUnlock;
	private ModeChooseView modeChoose;
	/**
	 * Stored task row from the intent; stays null when adding.
	 */
	private Map<String, String> map;
	private TaskSQLite taskSQLite;
	private CustomDialog customDialog;

	/**
	 * The broadcast carries every task field so the receiver can rebuild the task. Request code
	 * taskId gives each task its own alarm, and FLAG_CANCEL_CURRENT replaces an earlier one with
	 * the same id. Only when isFirstSet is true and today is one of the chosen days does the
	 * second half check whether now already falls inside the window. If it does, it stores the
	 * lock state and locks the screen right away, without waiting for the alarm.
	 */
	public static void setTimeTask(Context c, int taskId, String weekDay,
			int sh, int sm, int eh, int em, String taskName, String taskMode,boolean isFirstSet) {
		long alarmTime = getNextTime(weekDay, sh, sm);
		Intent intent = new Intent();
		intent.setAction("AlarmTask");
		intent.putExtra("taskName", taskName);
		intent.putExtra("taskMode", taskMode);
		intent.putExtra("weekDay", weekDay);
		intent.putExtra("startHour", sh);
		intent.putExtra("startMinute", sm);
		intent.putExtra("endHour", eh);
		intent.putExtra("endMinute", em);
		intent.putExtra("taskId", taskId);	
		Log.e("abcerk", sh+"---"+sm+"----"+eh+"----"+em);
		PendingIntent pi = PendingIntent.getBroadcast(c,
				taskId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager manager = (AlarmManager) c
				.getSystemService(Context.ALARM_SERVICE);
		manager.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);

		Calendar calendar = Calendar.getInstance();
		// Maps Calendar's Sunday=1..Saturday=7 to the task digits: Sunday becomes 7, Monday 1.
		int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (w == 0) {
			w = 7;
		}
		if (weekDay.contains(w + "")&&isFirstSet) {
			calendar.set(Calendar.HOUR_OF_DAY, sh);// 小时
			calendar.set(Calendar.MINUTE, sm);// 分钟
			calendar.set(Calendar.SECOND, 0);// 秒
			calendar.set(Calendar.MILLISECOND, 0);// 毫秒
			long startTime = calendar.getTimeInMillis();
			calendar.set(Calendar.HOUR_OF_DAY, eh);// 小时
			calendar.set(Calendar.MINUTE, em);// 分钟
			calendar.set(Calendar.SECOND, 0);// 秒
			calendar.set(Calendar.MILLISECOND, 0);// 毫秒
			long endTime = calendar.getTimeInMillis();
			long currentTime = System.currentTimeMillis();
			// Same-day window such as 08:00-10:00: lock only when now lies strictly between start
			// and end.
			if(endTime>startTime){
				if (currentTime>startTime&&currentTime<endTime) {
					ShareProUtil.getInstance(context).putValue("taskmode", taskMode);
					ShareProUtil.getInstance(context).putValue("is_intask", true);
					ShareProUtil.getInstance(context).putValue("is_alarmtask", true);
					ShareProUtil.getInstance(context).putValue("istask_timerover", false);
					ShareProUtil.getInstance(context).putValue("start_time", currentTime);
					// Lock length in seconds is what remains of the window, e.g. now 09:15 with
					// end 10:00 gives 2700.
					ShareProUtil.getInstance(context).putValue("locktime",(int) ((endTime-currentTime)/1000));
					LockScreenService.lockScreenTaskName.setText(taskName);
					LockScreenService.lockScreenTaskName.setVisibility(View.VISIBLE);
					LockScreenService.elapsedTime = 0;
					LockScreenService.lock();
				}
			}else{
				// End at or before start means the window runs past midnight, so the end moves to
				// tomorrow. E.g. 22:00-06:00 at 23:00 gives 25200 seconds until 06:00.
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.HOUR_OF_DAY, eh);// 小时
				calendar.set(Calendar.MINUTE, em);// 分钟
				calendar.set(Calendar.SECOND, 0);// 秒
				calendar.set(Calendar.MILLISECOND, 0);// 毫秒
				long newendTime = calendar.getTimeInMillis();
				if (currentTime>startTime) {
					ShareProUtil.getInstance(context).putValue("taskmode", taskMode);
					ShareProUtil.getInstance(context).putValue("is_intask", true);
					ShareProUtil.getInstance(context).putValue("is_alarmtask", true);
					ShareProUtil.getInstance(context).putValue("istask_timerover", false);
					ShareProUtil.getInstance(context).putValue("start_time", currentTime);
					ShareProUtil.getInstance(context).putValue("locktime",(int) ((newendTime-currentTime)/1000));
					LockScreenService.lockScreenTaskName.setText(taskName);
					LockScreenService.lockScreenTaskName.setVisibility(View.VISIBLE);
					LockScreenService.elapsedTime = 0;
					LockScreenService.lock();
				}
			}
			
		}

	}

	/**
	 * Cancels by rebuilding a PendingIntent with the same action and request code. PendingIntent
	 * matching ignores extras, so this matches the one made in setTimeTask.
	 */
	public static void deleteTimeTask(Context c, int taskId) {
		Intent intent = new Intent();
		intent.setAction("AlarmTask");
		PendingIntent pi = PendingIntent.getBroadcast(c,
				taskId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager manager = (AlarmManager) c
				.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(pi);
	}

	/**
	 * Returns the earliest future start among the chosen weekdays, or 0 when weekDay is empty.
	 * Each character must be a digit, or parseInt throws.
	 */
	public static long getNextTime(String weekDay, int startHour,
			int startMinute) {

		Calendar calendar = Calendar.getInstance();// 此时打印它获取的是系统当前时间
		calendar.set(Calendar.HOUR_OF_DAY, startHour);// 小时
		calendar.set(Calendar.MINUTE, startMinute);// 分钟
		calendar.set(Calendar.SECOND, 0);// 秒
		calendar.set(Calendar.MILLISECOND, 0);// 毫秒
		long systemTime = System.currentTimeMillis();
		long alarCalendar = 0;
		char[] days = weekDay.toCharArray();
		int[] weekDays = new int[days.length];
		for (int i = 0; i < days.length; i++) {
			weekDays[i] = Integer.parseInt(days[i] + "");

		}
		for (int day : weekDays) {
			// Digit d is mapped to Calendar's numbering by (d+1)%7: 1 (Monday) gives 2 = MONDAY
			// and 7 (Sunday) gives 1 = SUNDAY.
			calendar.set(Calendar.DAY_OF_WEEK, (day + 1) % 7);
			long time = calendar.getTimeInMillis();
			// A start at or before now is pushed one week ahead. E.g. Wednesday 10:00 with "13" at
			// 09:00: both this week's times are past, so it returns next Monday 09:00.
			if (time <= systemTime) {
				time += 7 * 24 * 60 * 60 * 1000; // 七天之后的同一时刻闹钟
			}
			// 找到最近的一个时间
			if (alarCalendar == 0) {
				alarCalendar = time;
			} else {
				alarCalendar = Math.min(time, alarCalendar);
			}
		}
		Log.e("abcerk", "最短时间" + alarCalendar);

		return alarCalendar;

	}

	/**
	 * Parses "H:mm" or "HH:mm" into {hour, minute}; a colon at index 1 means a one-digit hour.
	 * E.g. "9:05" gives {9,5} and "21:30" gives {21,30}.
	 */
	public static int[] getTime(String str) {
		int[] time = new int[2];
		if (str.charAt(1) == ':') {
			time[0] = Integer.valueOf(str.substring(0, 1));
			time[1] = Integer.valueOf(str.substring(2, str.length()));
		} else {
			time[0] = Integer.valueOf(str.substring(0, 2));
			time[1] = Integer.valueOf(str.substring(3, str.length()));
		}
		return time;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addtask);
		intent = getIntent();
		context = AddTaskActivity.this;
		// initView must run before initTimePicker, which needs the wheels. initUpdate runs after
		// it so the stored times replace the defaults. setUnlockMode comes last because it reads
		// map.
		flag = intent.getBooleanExtra("flag", false);
		initView();
		initTimePicker();
		customDialog = new CustomDialog(this);
		if (flag) {
			initUpdate();
		}
		setUnlockMode();
		taskSQLite = new TaskSQLite(this);
	}

	private void initUpdate() {
		// Expected keys are name, startTime, endTime, weekDay, mode and _id. Each wheel item index
		// equals the hour or minute value it shows.
		map = (Map<String, String>) intent.getSerializableExtra("map");
		tvTitile.setText("修改任务");
		etTaskName.setText(map.get("name"));
		etTaskName.setSelection(map.get("name").length());
		int[] startTimes = getTime(map.get("startTime"));
		wheelStrartHour.setCurrentItem(startTimes[0]);
		wheelStrartMinute.setCurrentItem(startTimes[1]);
		int[] endTimes = getTime(map.get("endTime"));
		wheelEndHour.setCurrentItem(endTimes[0]);
		wheelEndMinute.setCurrentItem(endTimes[1]);
		char[] weeks = map.get("weekDay").toCharArray();
		for (int i = 0; i < weeks.length; i++) {
			int boxIndex = Integer.parseInt(weeks[i] + "") - 1;
			// A digit 0 would give index -1, so it is clamped to the first box.
			if (boxIndex < 0)
				boxIndex = 0;
			checkBoxes[boxIndex].setChecked(true);
		}
		btnAdd.setText("修改");
	}

	/**
	 * A new task starts with the last saved mode under "addTaskMode", and an edited task with its
	 * own mode. Choosing mode 1 is accepted only when "is_supervisor_set" is true; otherwise a
	 * dialog appears and the view is switched back.
	 */
	private void setUnlockMode() {
		if (map == null) {
			wayUnlock = shareProUtil.getStringValue(
					"addTaskMode", "自律");
		} else {
			wayUnlock = map.get("mode");
		}
		modeChoose.setMode(wayUnlock);
		modeChoose
				.setonModeChooseListener(new ModeChooseView.OnModeChooseListener() {

					@Override
					public void choose(int mode) {

						if (mode == 1) {
							if (!shareProUtil.getBooleanValue(
									"is_supervisor_set", false)) {
								phoneNumberNotSet();
								modeChoose
										.setMode("自律");
							} else {
								wayUnlock = "监督";
							}
						} else {
							wayUnlock = "自律";
						}

					}
				});
	}

	/**
	 * Left button only closes the dialog; right button opens ContacterActivity and closes it.
	 */
	private void phoneNumberNotSet() {
		customDialog.showDialog("小主人还没有设置监督人大人，快去设置吧！  ", "下次吧",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						customDialog.dialogDisiss();
					}
				}, "去设置", new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(AddTaskActivity.this,
								ContacterActivity.class));
						customDialog.dialogDisiss();
					}
				});
	}

	private void initTimePicker() {

		setDefaultTime();
		tpStartHour = wheelStrartHour.getCurrentItem();
		tpStartMinute = wheelStrartMinute.getCurrentItem();
		tpEndHour = wheelEndHour.getCurrentItem();
		tpEndMinute = wheelEndMinute.getCurrentItem();
		// Only a new task pre-checks today's box, e.g. Sunday gives w = 7 and index 6.
		if (!flag) {
			int w = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
			if (w == 0) {
				w = 7;
			}
			checkBoxes[w - 1].setChecked(true);
		}

	}

	/**
	 * Default start is now plus 5 minutes and end is start plus 10, both wrapping across the hour
	 * and day. E.g. 23:57 gives 00:02-00:12, and 12:50 gives 12:55-13:05.
	 */
	private void setDefaultTime() {

		timeUtil = new TimeUtil();
		curHour = timeUtil.getHour();
		curMinute = timeUtil.getMinute();

		if (curMinute < 55) {
			curMinute += 5;
		} else if (curMinute > 54) {
			curMinute += 5;
			curMinute = curMinute % 60;
			curHour += 1;
			curHour = curHour % 24;
		}
		int endMinute = curMinute + 10;
		int endHour = curHour;
		if (endMinute > 59) {
			endMinute = endMinute % 60;
			endHour += 1;
			endHour = endHour % 24;
		}

		wheelStrartHour.setCurrentItem(curHour);
		wheelStrartMinute.setCurrentItem(curMinute);
		wheelEndHour.setCurrentItem(endHour);
		wheelEndMinute.setCurrentItem(endMinute);

	}

	private void initView() {
		shareProUtil = ShareProUtil.getInstance(getApplicationContext());
		modeChoose = (ModeChooseView) findViewById(R.id.addTask_modechoose);
		modeChoose.taskIcon();
		etTaskName = (EditText) findViewById(R.id.addTask_et_title);
		ivBack = (TextView) findViewById(R.id.tv_title_left);
		ivBack.setVisibility(View.VISIBLE);
		tvTitile = (TextView) findViewById(R.id.title_name);
		tvTitile.setText("添加任务");
		btnAdd = (Button) findViewById(R.id.addTask_btn_add);

		wheelStrartHour = (WheelView) findViewById(R.id.addtask_wheel_start_hour);
		wheelStrartMinute = (WheelView) findViewById(R.id.addtask_wheel_start_minute);
		wheelEndHour = (WheelView) findViewById(R.id.addtask_wheel_end_hour);
		wheelEndMinute = (WheelView) findViewById(R.id.addtask_wheel_end_minute);

		check_week1 = (CheckBox) findViewById(R.id.check_week1);
		check_week2 = (CheckBox) findViewById(R.id.check_week2);
		check_week3 = (CheckBox) findViewById(R.id.check_week3);
		check_week4 = (CheckBox) findViewById(R.id.check_week4);
		check_week5 = (CheckBox) findViewById(R.id.check_week5);
		check_week6 = (CheckBox) findViewById(R.id.check_week6);
		check_week7 = (CheckBox) findViewById(R.id.check_week7);

		checkBoxes = new CheckBox[] { check_week1, check_week2, check_week3,
				check_week4, check_week5, check_week6, check_week7 };
		ivBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		// The adapter's boolean is true for both hour wheels and false for both minute wheels.
		wheelStrartHour.setViewAdapter(new AddTaskWheelViewAdapter(this, true));
		wheelStrartMinute
				.setViewAdapter(new AddTaskWheelViewAdapter(this, false));
		wheelEndHour.setViewAdapter(new AddTaskWheelViewAdapter(this, true));
		wheelEndMinute.setViewAdapter(new AddTaskWheelViewAdapter(this, false));
		wheelStrartHour.setVisibleItems(3);
		wheelStrartMinute.setVisibleItems(3);
		wheelEndHour.setVisibleItems(3);
		wheelEndMinute.setVisibleItems(3);
		// Cyclic wheels let scrolling wrap, e.g. from 23 to 0.
		wheelStrartHour.setCyclic(true);
		wheelStrartMinute.setCyclic(true);
		wheelEndMinute.setCyclic(true);
		wheelEndHour.setCyclic(true);

		etTaskName.addTextChangedListener(new TextWatcher() {
			private CharSequence text;
			private int startText;
			private int endText;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				text = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				startText = etTaskName.getSelectionStart();
				endText = etTaskName.getSelectionEnd();
				int length = s.length();
				// Caps the title at five characters by removing from just before the cursor to the
				// selection end. Calling setText here fires this watcher again, but the length is
				// then at most five, so it stops.
				if (length > 5) {
					Toast.makeText(AddTaskActivity.this, "标题最多为五个字", Toast.LENGTH_SHORT).show();
					s.delete(startText - 1, endText);
					etTaskName.setText(s);
					etTaskName.setSelection(5);
				}
			}

		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.addTask_btn_add:// 保存按钮
			Log.i(TAG, "--->addTask_btn_add");
			// Sends a tap to the name field and then toggles the soft keyboard.
			setSimulateClick(etTaskName, etTaskName.getX(), etTaskName.getY());
			String weekDay = "";
			tpStartHour = wheelStrartHour.getCurrentItem();
			tpStartMinute = wheelStrartMinute.getCurrentItem();
			tpEndHour = wheelEndHour.getCurrentItem();
			tpEndMinute = wheelEndMinute.getCurrentItem();
			String startTime = "";
			// Times are zero-padded to "HH:mm", e.g. 7 and 5 give "07:05"; getTime reads this form
			// back in edit mode.
			if (tpStartHour < 10) {
				startTime = "0" + tpStartHour + ":";
			} else {
				startTime = tpStartHour + ":";
			}
			if (tpStartMinute < 10) {
				startTime += "0" + tpStartMinute;
			} else {
				startTime += tpStartMinute;
			}
			String endTime = "";
			if (tpEndHour < 10) {
				endTime = "0" + tpEndHour + ":";
			} else {
				endTime = tpEndHour + ":";
			}
			if (tpEndMinute < 10) {
				endTime += "0" + tpEndMinute;
			} else {
				endTime += tpEndMinute;
			}


			// Only identical start and end are rejected; a start later than the end is kept as an
			// overnight window.
			if ((tpStartHour == tpEndHour) && (tpStartMinute == tpEndMinute)) {

				Toast.makeText(context, "您设置了无效的时间段~", Toast.LENGTH_SHORT).show();
				break;
			}

			for (int i = 0; i < checkBoxes.length; i++) {
				if (checkBoxes[i].isChecked()) {
					// Checked boxes append digits in ascending order, e.g. Monday and Wednesday
					// give "13".
					weekDay += (i + 1);
				}
			}

			if (weekDay.equals("")) {

				Toast.makeText(context, "请选择至少一个日期开始任务", Toast.LENGTH_SHORT).show();
				break;
			}
			// Stays -1 for a new task; in edit mode it is the stored _id, so checkLockTime skips
			// the task being edited.
			int id = -1;
			if (flag) {
				if (map != null) {

					id = Integer.parseInt(map.get("_id"));

				} 

			} 
			String s=checkLockTime(weekDay,id);
			if (s != null) {
				
				Toast.makeText(context, "与任务:"+s+"时间段冲突", Toast.LENGTH_SHORT).show();
				break;
			} 
			String name = etTaskName.getText().toString();
			// An empty title becomes a numbered default from the persisted "taskCount" counter,
			// which is incremented on each use.
			if (name.equals("")) {
				int tasknum = shareProUtil.getIntValue("taskCount",0);
				tasknum+=1;
				name="任务"+tasknum;
				shareProUtil.putValue("taskCount", tasknum);
			}else {
				name = etTaskName.getText().toString();
			}
			// Remembered so the next new task opens in the same mode.
			shareProUtil.putValue("addTaskMode", wayUnlock);
			etTaskName.setFocusableInTouchMode(true);
			etTaskName.requestFocus();
			if (flag) {

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (map != null) {

					// The value returned by onUpdate becomes the alarm's request code.
					id = taskSQLite.onUpdate(map.get("_id"), name,
							startTime, endTime, weekDay, wayUnlock);
					Log.i(TAG, "tpEndMinute----->" + tpEndMinute);
 					setTimeTask(context, id, weekDay, tpStartHour,
							tpStartMinute, tpEndHour, tpEndMinute,
							name, wayUnlock,true);
					Toast.makeText(context, "更新任务成功", Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(context, "更新任务出错", Toast.LENGTH_SHORT).show();

				}

			} else {
				id = taskSQLite.onInsert(name,
						startTime, endTime, weekDay, wayUnlock);

				setTimeTask(context, id, weekDay, tpStartHour,
						tpStartMinute, tpEndHour, tpEndMinute,
						name, wayUnlock,true);
				Toast.makeText(context, "添加任务成功", Toast.LENGTH_SHORT).show();
			}

			finish();
			break;

		// The title-bar back button asks for confirmation before closing, just like the hardware
		// back key in onKeyDown.
		case R.id.tv_title_left:// 返回按钮

			customDialog.showDialog("确认放弃编辑？", "返回", new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialog.dialogDisiss();
				}
			}, "确认", new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			break;
		default:
			break;
		}
	}

	/**
	 * 模拟事件点击
	 * 
	 * @param v
	 *            需要点击的试图
	 * @param downX
	 * @param downY
	 */
	private void setSimulateClick(View v, float downX, float downY) {
		// The up event is stamped 1 ms after the down event. Both are recycled after use because
		// MotionEvent.obtain takes them from a pool.
		long downTime = System.currentTimeMillis();
		final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime,
				MotionEvent.ACTION_DOWN, downX, downY, 0);
		downTime += 1;
		final MotionEvent upEvent = MotionEvent.obtain(downTime, downTime,
				MotionEvent.ACTION_UP, downX, downY, 0);
		v.onTouchEvent(downEvent);
		v.onTouchEvent(upEvent);
		downEvent.recycle();
		upEvent.recycle();
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mInputMethodManager.isActive()) {
			mInputMethodManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Returns the name of the first stored task, other than id, that shares a chosen weekday and
	 * overlaps the new window, or null if none does. Both windows are placed on the same weekday
	 * with one Calendar, and an overnight window's end gets 24 hours added.
	 */
	private String checkLockTime(String weekDay, int id) {
		char[] days = weekDay.toCharArray();
		ArrayList<TaskAlarmBean> taskAlarmBeans = taskSQLite.getTaskAlarms();
		if (taskAlarmBeans.size() == 0)
			return null;

		for (TaskAlarmBean taskAlarmBean : taskAlarmBeans) {
			if (id != taskAlarmBean.getId()) {
				
				//是否在所设时间段与某个完成的闹钟冲突
				for (int i = 0; i < days.length; i++) {
					// 遍历所设天数
					if (taskAlarmBean.getWeekDay().contains(days[i] + "")) {
						Log.e("abcerk", days[i]+"星期");
						Calendar calendar = Calendar.getInstance();
						
						long startNew, endNew, startOld, endOld;
						int w=Integer.parseInt(days[i] + "");
						if ((tpStartHour * 60 + tpStartMinute) < (tpEndHour * 60 + tpEndMinute)) {
							calendar.set(Calendar.HOUR_OF_DAY, tpStartHour);// 小时
							calendar.set(Calendar.MINUTE, tpStartMinute);// 分钟
							calendar.set(Calendar.DAY_OF_WEEK, (w+1)%7);
							startNew = calendar.getTimeInMillis();
							calendar.set(Calendar.HOUR_OF_DAY, tpEndHour);// 小时
							calendar.set(Calendar.MINUTE, tpEndMinute);// 分钟
							endNew = calendar.getTimeInMillis();
						} else {
							calendar.set(Calendar.HOUR_OF_DAY, tpStartHour);// 小时
							calendar.set(Calendar.MINUTE, tpStartMinute);// 分钟
							calendar.set(Calendar.DAY_OF_WEEK, (w+1)%7);
							startNew = calendar.getTimeInMillis();
							calendar.set(Calendar.HOUR_OF_DAY, tpEndHour);// 小时
							calendar.set(Calendar.MINUTE, tpEndMinute);// 分钟
							endNew = calendar.getTimeInMillis() + 24 * 60 * 60 * 1000;
						}
						if (taskAlarmBean.getStartHour() * 60
								+ taskAlarmBean.getStartMinute() < taskAlarmBean
									.getStopHour() * 60
									+ taskAlarmBean.getStopMinute()) {
								calendar.set(Calendar.HOUR_OF_DAY,
										taskAlarmBean.getStartHour());// 小时
								calendar.set(Calendar.MINUTE,
										taskAlarmBean.getStartMinute());// 分钟
								calendar.set(Calendar.DAY_OF_WEEK, (w+1)%7);
								startOld = calendar.getTimeInMillis();
								calendar.set(Calendar.HOUR_OF_DAY,
										taskAlarmBean.getStopHour());// 小时
								calendar.set(Calendar.MINUTE,
										taskAlarmBean.getStopMinute());// 分钟
								endOld = calendar.getTimeInMillis();
							} else {
								calendar.set(Calendar.HOUR_OF_DAY,
										taskAlarmBean.getStartHour());// 小时
								calendar.set(Calendar.MINUTE,
										taskAlarmBean.getStartMinute());// 分钟
								calendar.set(Calendar.DAY_OF_WEEK, (w+1)%7);
								startOld = calendar.getTimeInMillis();
								calendar.set(Calendar.HOUR_OF_DAY,
										taskAlarmBean.getStopHour());// 小时
								calendar.set(Calendar.MINUTE,
										taskAlarmBean.getStopMinute());// 分钟
								endOld = calendar.getTimeInMillis() + 24 * 60 * 60 * 1000;
							}
						Log.e("abcerk", "startNew"+startNew+"endNew"+endNew+"startOld"+startOld+"endOld"+endOld);
						// Overlap test: when the new window starts first, reaching the old start
						// counts as a clash. Otherwise it clashes only if it starts before the old
						// end. E.g. old 08:00-09:00 against new 09:00-10:00 passes, but new
						// 07:00-08:00 clashes.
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
		return null;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key shows the same confirm dialog and returns true to consume the event; other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			customDialog.showDialog("确认放弃编辑？", "返回", new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialog.dialogDisiss();
				}
			}, "确认", new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish(); // 系统返回键监听
				}
			});

			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;

	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, the keyboard is hidden when a text field has focus and the touch
		// falls outside it. The event is then dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Compares the touch with the focused EditText's bounds in window coordinates. Points on the
	 * exact edge count as outside, and a null or non-EditText view never hides the keyboard.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	} 

}
