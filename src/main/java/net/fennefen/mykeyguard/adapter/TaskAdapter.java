/*
 * Binds scheduled tasks to list rows, where each task is a string map with time range, name,
 * weekday digits, a "true"/"false" checked flag and a database _id. Each row has one of two modes:
 * share mode shows a share checkbox backed by shareMap, and normal mode shows the enable toggle.
 * Tapping the toggle updates the row map, writes the flag through TaskSQLite and then cancels or
 * schedules the alarm through AddTaskActivity. The list field and the base adapter data refer to
 * the same list, and setData keeps the two in step.
 */
package net.fennefen.mykeyguard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.activity.AddTaskActivity;
import net.fennefen.mykeyguard.activity.SetTaskFragment;
import net.fennefen.mykeyguard.bean.TaskAlarmBean;
import net.fennefen.mykeyguard.utils.TaskSQLite;

/**
 * 任务列表的适配器
 */
public class TaskAdapter extends BaseListAdapter {
	private final String TAG = TaskAdapter.class.getName();
	/**
	 * The list is held here as typed maps so that the click listener can look up rows by position;
	 * setData must reassign it together with the base data.
	 */
	private ArrayList<Map<String, String>> list;

	private TaskSQLite taskSQLite;
	//分享任务用的属性，判断是否分享任务列表界面
	public boolean shareFlag =false;
	//记录任务选项的选中情况
	public Map<Integer, Boolean> shareMap;
	private SetTaskFragment setTaskFragment ;
	/**
	 * This constructor turns on share mode and creates shareMap; it does not set setTaskFragment.
	 */
	public TaskAdapter(Context context, ArrayList<Map<String, String>> list) {
		super(context, list);
		this.list = list;
		taskSQLite = new TaskSQLite(context);
		//由于是分享强制的赋值为true
		shareFlag = true;
		shareMap = new HashMap<>();
	}
	
	/**
	 * This constructor is for normal mode, where shareMap stays null, so taskShareCheck and
	 * allTaskShare must not be called on an adapter built this way.
	 */
	public TaskAdapter(Context context, ArrayList<Map<String, String>> list,SetTaskFragment setTaskFragment) {
		super(context, list);
		this.list = list;
		taskSQLite = new TaskSQLite(context);
		this.setTaskFragment = setTaskFragment;
	}
	
	@Override
	public void setData(ArrayList data){
		super.setData(data);
		this.list = data;
		notifyDataSetChanged();
	}
	
	
	@Override
	public View convertView(int position, View convertView, ViewGroup parent) {
		final Map<String, String> map = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_task_item, null);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.task_tv_time);
			viewHolder.tvRemark = (TextView) convertView
					.findViewById(R.id.task_tv_remark);
			viewHolder.tvWeek = (TextView) convertView
					.findViewById(R.id.task_tv_week);
			viewHolder.sBtn = (ImageView) convertView
					.findViewById(R.id.task_iv_ischeck);
			//获取任务分享选项框id
			viewHolder.task_iv_issharecheck = (ImageView) convertView
					.findViewById(R.id.task_iv_issharecheck);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//设置任务选项的显示状态，分享时有两种状态，而且分享任务选中状态默认置为true
        if(shareFlag){
        	viewHolder.sBtn.setVisibility(View.GONE);
        	viewHolder.task_iv_issharecheck.setVisibility(View.VISIBLE);
			// A row that has not been drawn yet starts out selected for sharing, so shareMap gains
			// its entries only as rows are displayed.
			if (!shareMap.containsKey(position)) {
				//设置任务分享的默认选中情况
				shareMap.put(position, true);
				viewHolder.task_iv_issharecheck.setImageResource(R.mipmap.check_y);
			} else {
				if (shareMap.get(position)) {
					viewHolder.task_iv_issharecheck.setImageResource(R.mipmap.check_y);
				} else {
					viewHolder.task_iv_issharecheck.setImageResource(R.mipmap.check_n);
				}
			}
        }else{
        	viewHolder.sBtn.setVisibility(View.VISIBLE);
        	viewHolder.task_iv_issharecheck.setVisibility(View.GONE);
        }
        //显示时间
		viewHolder.tvTime.setText(map.get("startTime") + "-" + map.get("endTime"));
		//显示任务
		viewHolder.tvRemark.setText(map.get("name"));
		//显示选中天数
		String weekDays = map.get("weekDay");
		// The background is chosen by how many days are set: one character picks week1 and seven
		// pick week7, so weekDay must hold 1 to 7 characters.
		viewHolder.tvWeek.setBackgroundResource(weekBack[weekDays.length() - 1]);
		//显示哪几天
		char[] weekDaychar = weekDays.toCharArray();
		// Puts three spaces between the day characters; for example, "135" becomes "1   3   5".
		weekDays = "";
		weekDays += weekDaychar[0];
		for (int i = 1; i < weekDaychar.length; i++) {
			weekDays += "   " + weekDaychar[i];
		}
		//设置星期的文字
		viewHolder.tvWeek.setText(weekDays);
		//判断当前的任务是否启动
		if (map.get("checked").equals("true")) {
			viewHolder.sBtn.setImageResource(R.mipmap.check_more_true);
		} else {
			viewHolder.sBtn.setImageResource(R.mipmap.check_more_false);
		}
		//启动定时任务正是使用的这个来进行
		viewHolder.sBtn.setTag(position);
		viewHolder.sBtn.setOnClickListener(ocl);

		return convertView;
	}
	
	/**
	 * 任务分类选项卡，部分选中
	 * @param position
	 */
	public void taskShareCheck(int position){
		//判断当前项的状态，并执行取反操作
		if(shareMap.get(position)){
			shareMap.put(position, false);
			
		}else{
			shareMap.put(position, true);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 任务分类选项卡，全选，全不选中
	 * @param flag
	 */
	public void allTaskShare(boolean flag){
		// Sets every position up to getCount, including rows that have not been drawn, so later
		// drawing keeps these values instead of the default.
		for (int j = 0; j < getCount(); j++) {
			if(flag){
				shareMap.put(j, true);
				
			}else{
				shareMap.put(j, false);
				
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 设置定时任务
	 */
	View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tapped row's flag is changed in memory, in the database and on the icon, and in
			// that order, before the alarm is changed.
			switch (v.getId()) {
			case R.id.task_iv_ischeck:
				int position = (int) v.getTag();
				Map<String, String> map = list.get(position);
				if (map.get("checked").equals("true")) {
					map.put("checked", "false");
					taskSQLite.onChecked(map.get("_id"), "false");
					((ImageView) v).setImageResource(R.mipmap.check_more_false);
					AddTaskActivity.deleteTimeTask(context, Integer.parseInt(map.get("_id")));

				} else {
					map.put("checked", "true");
					taskSQLite.onChecked(map.get("_id"), "true");
					((ImageView) v).setImageResource(R.mipmap.check_more_true);

					// The alarm details are read back from the database by _id; if no record comes
					// back, the task is marked enabled but no alarm is set.
					TaskAlarmBean taskAlarmBean = taskSQLite.getTaskAlarm(Integer.parseInt(map.get("_id")));
					if (null != taskAlarmBean)
						AddTaskActivity.setTimeTask(context, taskAlarmBean.getId(), taskAlarmBean.getWeekDay(),
								taskAlarmBean.getStartHour(), taskAlarmBean.getStartMinute(),
								taskAlarmBean.getStopHour(), taskAlarmBean.getStopMinute(), taskAlarmBean.getTaskName(),
								taskAlarmBean.getTaskMode(), true);
				}

				break;

			default:
				break;
			}
		}
	};

	class ViewHolder {
		TextView tvTime;
		TextView tvRemark;
		TextView tvWeek;
		ImageView sBtn;
		//任务分类时的选中状态
		ImageView task_iv_issharecheck;
	}

	/**
	 * Indexed by the number of weekday characters minus one.
	 */
	private int[] weekBack = { R.mipmap.week1, R.mipmap.week2,
			R.mipmap.week3, R.mipmap.week4, R.mipmap.week5,
			R.mipmap.week6, R.mipmap.week7 };

}
