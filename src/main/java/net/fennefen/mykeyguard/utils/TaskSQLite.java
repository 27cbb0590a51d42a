/*
 * Stores weekly tasks in one SQLite table and hands them out as string maps or TaskAlarmBean
 * objects. The constructor opens a writable database, which makes SQLiteOpenHelper run onCreate
 * the first time, and every other method uses that shared handle. Each insert, update, check
 * change and delete also sets the "taskUpdate" flag to true through ShareProUtil, so other code
 * can see that the table changed. The two onSelect forms sort rows by start time as parsed by
 * AddTaskActivity.getTime, while getTaskAlarms leaves rows in query order.
 */
package net.fennefen.mykeyguard.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.fennefen.mykeyguard.activity.AddTaskActivity;
import net.fennefen.mykeyguard.bean.TaskAlarmBean;

public class TaskSQLite extends SQLiteOpenHelper {
	public static final String DB_NAME = "task.db";
	/**
	 * Schema version handed to SQLiteOpenHelper. Raising it would make the framework call
	 * onUpgrade, which leaves the table as it is.
	 */
	private static int version = 1;
	SQLiteDatabase db;
	public final String SQL_TASK_TABLE = "weekTask";
	/**
	 * Only _id has a type. The other six columns are untyped and are read back by position, so
	 * readers rely on this order: _id, taskName, startTime, endTime, weekDay, mode, checked.
	 */
	private final String CREATE_DB = "create table " + SQL_TASK_TABLE
			+ "(_id integer primary key autoincrement" + ",taskName"
			+ ",startTime" + ",endTime" + ",weekDay" + ",mode" + ",checked"
			+ ")";

	private ShareProUtil shareProUtil;

	public TaskSQLite(Context context) {
		super(context, DB_NAME, null, version);
		db = getWritableDatabase();
		shareProUtil = ShareProUtil.getInstance(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DB);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// 插入新的数据
	public int onInsert(String name, String startTime, String stopTime,
			String weekDay, String dayMode) {
		// 任务是否选择 默认选中
		String checked = "true";
		// Values are positional, with null for _id so SQLite assigns the next rowid. Every new
		// task starts checked, stored as the string "true".
		db.execSQL("insert into " + SQL_TASK_TABLE
				+ " values(null,?,?,?,?,?,?)", new String[] { name, startTime,
				stopTime, weekDay, dayMode, checked + "" });
		shareProUtil.putValue("taskUpdate", true);
		int _id = -1;
		// Returns one row per table row, each holding the rowid of the last insert on this
		// connection. Only the first row is read, and _id stays -1 if none comes back.
		Cursor curosQ = db.rawQuery("select LAST_INSERT_ROWID() from "
				+ SQL_TASK_TABLE, null);
		if (curosQ.moveToFirst()) {
			_id = curosQ.getInt(0);
		}
		curosQ.close();
		return _id;
	}

	// 插入新的数据
	public int onInsert(String name, String startTime, String stopTime,
			String weekDay, String dayMode, String checked) {
		// Same steps as the five-argument insert, but stores the caller's checked value.
		db.execSQL("insert into " + SQL_TASK_TABLE
				+ " values(null,?,?,?,?,?,?)", new String[] { name, startTime,
				stopTime, weekDay, dayMode, checked + "" });
		shareProUtil.putValue("taskUpdate", true);
		int _id = -1;
		Cursor curosQ = db.rawQuery("select LAST_INSERT_ROWID() from "
				+ SQL_TASK_TABLE, null);
		if (curosQ.moveToFirst()) {
			_id = curosQ.getInt(0);
		}
		curosQ.close();
		return _id;
	}

	// 更新数据
	public int onUpdate(String taskId, String name, String startTime,
			String stopTime, String weekDay, String dayMode) {
		// Integer.valueOf throws NumberFormatException for a non-numeric id. The checked column is
		// left unchanged, and the parsed id is returned whether or not a row matched.
		int _id = Integer.valueOf(taskId);
		db.execSQL("update " + SQL_TASK_TABLE + " set " + "taskName=?,"
				+ "startTime=?," + "endTime=?," + "weekDay=?,"
				+ "mode=? where _id=" + _id, new String[] { name, startTime,
				stopTime, weekDay, dayMode });
		shareProUtil.putValue("taskUpdate", true);
		return _id;
	}

	// 修改任务状态
	public void onChecked(String _id, String checked) {
		int id = Integer.valueOf(_id);
		db.execSQL("update " + SQL_TASK_TABLE + " set checked=? where _id=" + id, new String[] {checked});
		shareProUtil.putValue("taskUpdate", true);
	}

	// 数据查询
	public ArrayList<Map<String, String>> onSelect() {
		// Each row becomes a map keyed _id, name, startTime, endTime, weekDay, mode and checked,
		// with _id as text.
		Cursor cursor = db.rawQuery("select * from " + SQL_TASK_TABLE, null);
		ArrayList<Map<String, String>> arrListTasks = new ArrayList<Map<String, String>>();
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("_id", cursor.getInt(0) + "");
			map.put("name", cursor.getString(1));
			map.put("startTime", cursor.getString(2));
			map.put("endTime", cursor.getString(3));
			map.put("weekDay", cursor.getString(4));
			map.put("mode", cursor.getString(5));
			map.put("checked", cursor.getString(6));
			arrListTasks.add(map);
		}
		if (cursor != null) {
			cursor.close();
		}
		// 按开始时间排序

		ArrayList<Map<String, String>> arrListMap = new ArrayList<Map<String, String>>();
		int[][] intTime = new int[arrListTasks.size()][2];
		int position[] = new int[arrListTasks.size()];
		int i, j;
		// 获取每个任务的开始时间
		for (i = 0; i < arrListTasks.size(); i++) {
			intTime[i] = AddTaskActivity.getTime(arrListTasks.get(i).get(
					"startTime"));
			// 设置原始位置
			position[i] = i;
		}
		// Exchange sort by time, comparing the first element and then the second. For each slot i,
		// every later slot with an earlier time is swapped in, so slot i ends with the smallest
		// remaining time. The position array is swapped alongside to remember each time's original
		// row. For times [9,0], [8,30], [9,0], only slots 0 and 1 swap, giving row order 1, 0, 2.
		for (i = 0; i < intTime.length; i++) {
			// 从小到大比较排序
			for (j = i; j < intTime.length; j++) {
				// 时间小的排在前面
				if (intTime[i][0] > intTime[j][0]
						|| (intTime[i][0] == intTime[j][0] && (intTime[i][1] > intTime[j][1]))) {
					// 交换位置，
					// 第一步交换时间，
					// 第二位置也交换，就不用再调另外一个函数来获取位置了
					int buffTime[] = intTime[i];
					intTime[i] = intTime[j];
					intTime[j] = buffTime;
					// Swaps without a temporary by adding and subtracting. This works only for two
					// different slots, and the strict comparison above keeps j from equalling i
					// here; if it did, the entry would become zero.
					position[i] = position[j] + position[i];
					position[j] = position[i] - position[j];
					position[i] = position[i] - position[j];
				}
			}
		}
		for (i = 0; i < arrListTasks.size(); i++) {
			// position[i] is the original index of the i-th earliest task, so the maps are copied
			// out in sorted order.
			arrListMap.add(arrListTasks.get(position[i]));
		}
		return arrListMap;
	}
    // 以 TaskAlarmBean 形式获取全部任务
     public ArrayList<TaskAlarmBean> getTaskAlarms(){
		 // Reads the same rows as onSelect but returns beans, unsorted, in the order the query
		 // returns them.
		 Cursor cursor = db.rawQuery("select * from " + SQL_TASK_TABLE, null);
		 ArrayList<TaskAlarmBean> arrListTasks = new ArrayList<>();
		 while (cursor.moveToNext()) {
		 	TaskAlarmBean taskAlarmBean = new TaskAlarmBean();
		 	//第0列是_id
			 taskAlarmBean.setId(cursor.getInt(0));
			 taskAlarmBean.setTaskName(cursor.getString(1));
			 taskAlarmBean.setStartTime(cursor.getString(2));
			 taskAlarmBean.setStopTime(cursor.getString(3));
			 taskAlarmBean.setWeekDay(cursor.getString(4));
			 taskAlarmBean.setTaskMode(cursor.getString(5));
			 taskAlarmBean.setIsChecked(cursor.getString(6));;
			 arrListTasks.add(taskAlarmBean);
		 }
		 if (cursor != null) {
			 cursor.close();
		 }
		 return arrListTasks;
	 }
	 /**
	  *通过ID 获取任务字段
	  */
	 public TaskAlarmBean getTaskAlarm(int id ) {
		 // Returns null when no row has this id. Since _id is the primary key, at most one row is
		 // read.
		 Cursor cursor = db.rawQuery("select * from " + SQL_TASK_TABLE +" where _id="+id, null);
		 TaskAlarmBean taskAlarmBean = null;
		 while (cursor.moveToNext()) {
			taskAlarmBean = new TaskAlarmBean();
		 	//第0列是_id
			 taskAlarmBean.setId(cursor.getInt(0));
			 taskAlarmBean.setTaskName(cursor.getString(1));
			 taskAlarmBean.setStartTime(cursor.getString(2));
			 taskAlarmBean.setStopTime(cursor.getString(3));
			 taskAlarmBean.setWeekDay(cursor.getString(4));
			 taskAlarmBean.setTaskMode(cursor.getString(5));
			 taskAlarmBean.setIsChecked(cursor.getString(6));;
		 }
		 if (cursor != null) {
			 cursor.close();
		 }
		 return taskAlarmBean;
	 }
	// 特定星期数据查询
	public ArrayList<Map<String, String>> onSelect(String weekDay) {
		// Matches by substring through LIKE: a weekDay of "" matches every non-null weekDay, and %
		// or _ in the argument act as wildcards. Results are then sorted exactly as in onSelect().
		Cursor cursor = db.rawQuery("select * from " + SQL_TASK_TABLE
				+ " where weekDay like ?",
				new String[] { "%" + weekDay + "%" });
		ArrayList<Map<String, String>> arrListTasks = new ArrayList<Map<String, String>>();
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("_id", cursor.getInt(0) + "");
			map.put("name", cursor.getString(1));
			map.put("startTime", cursor.getString(2));
			map.put("endTime", cursor.getString(3));
			map.put("weekDay", cursor.getString(4));
			map.put("mode", cursor.getString(5));
			map.put("checked", cursor.getString(6));
			arrListTasks.add(map);
		}
		if (cursor != null) {
			cursor.close();
		}
		// 按开始时间排序

		ArrayList<Map<String, String>> arrListMap = new ArrayList<Map<String, String>>();
		int[][] intTime = new int[arrListTasks.size()][2];
		int position[] = new int[arrListTasks.size()];
		int i, j;
		// 获取每个任务的开始时间
		for (i = 0; i < arrListTasks.size(); i++) {
			intTime[i] = AddTaskActivity.getTime(arrListTasks.get(i).get(
					"startTime"));
			// 设置原始位置
			position[i] = i;
		}
		for (i = 0; i < intTime.length; i++) {
			// 从小到大比较排序
			for (j = i; j < intTime.length; j++) {
				// 时间小的排在前面
				if (intTime[i][0] > intTime[j][0]
						|| (intTime[i][0] == intTime[j][0] && (intTime[i][1] > intTime[j][1]))) {
					// 交换位置，
					// 第一步交换时间，
					// 第二位置也交换，就不用再调另外一个函数来获取位置了
					int buffTime[] = intTime[i];
					intTime[i] = intTime[j];
					intTime[j] = buffTime;
					position[i] = position[j] + position[i];
					position[j] = position[i] - position[j];
					position[i] = position[i] - position[j];
				}
			}
		}
		for (i = 0; i < arrListTasks.size(); i++) {
			arrListMap.add(arrListTasks.get(position[i]));
		}
		return arrListMap;
	}

	// 删除
	public void onDelete(String _id) {
		int id = Integer.valueOf(_id);
		// A non-numeric id throws NumberFormatException before anything is deleted.
		db.execSQL("delete from " + SQL_TASK_TABLE + " where _id=?",
				new Integer[] { id });
		shareProUtil.putValue("taskUpdate", true);
	}

}
