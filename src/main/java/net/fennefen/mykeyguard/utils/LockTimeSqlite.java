/*
 * SQLiteOpenHelper for lock_time.db, which holds one table, LockTimeTable. Each row has an
 * autoincrement id, startTime, count, type and savedTime. The constructor opens a writable
 * database at once and keeps it in db, and the insert, delete and query methods all use that
 * handle. An upgrade to version 4 drops and recreates the table, discarding every stored row.
 */
package net.fennefen.mykeyguard.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import net.fennefen.mykeyguard.bean.LockTimeBean;

/**
 * 锁屏数据库的工具类
 */
public class LockTimeSqlite extends SQLiteOpenHelper {

    public static final String DB_NAME = "lock_time.db";// 数据库名字
    /**
     * Raising this number makes SQLite call onUpgrade on existing databases.
     */
    private static int version = 4;

    public final String SQL_LOCK_TIME_TABLE = "LockTimeTable";

    SQLiteDatabase db;


    public LockTimeSqlite(Context context) {
        super(context, DB_NAME, null, version);
        db = getWritableDatabase();
    }

    /**
     * The columns have no declared types, so values keep the form they were bound in; inserts bind
     * strings, and reads parse them back with Long.parseLong.
     */
    private final String CREATE_TABLE =
            "create table " + SQL_LOCK_TIME_TABLE
                    + "(_id integer primary key autoincrement,"
                    + "startTime,"
                    + "count,"
                    + "type, "
                    + "savedTime"
                    + ")";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade whose target is 4 rebuilds the table; any other target leaves it
        // unchanged.
        if (newVersion == 4) {
            Log.e("abcerk", "////////////////////////");
            db.execSQL("DROP TABLE IF EXISTS " + SQL_LOCK_TIME_TABLE);
            db.execSQL(CREATE_TABLE);
        }
    }

    //插入一条数据
    public void insertLockTime(long startTime, long count, String type, long savedTime) {
        // Passing null for _id lets autoincrement assign it; the remaining values bind in column
        // order: startTime, count, type, savedTime.
        db.execSQL("insert into " + SQL_LOCK_TIME_TABLE + " values(null,?,?,?," + "?)",
                new String[]{"" + startTime, "" + count, type, savedTime + ""});
    }

    //删除所有的数据
    public void deleteAllLockTime() {
        db.execSQL("delete from " + SQL_LOCK_TIME_TABLE);
    }

    //删除一条数据
    public void deleteLockTime(int id) {
        db.execSQL("delete from " + SQL_LOCK_TIME_TABLE + " where _id=?", new Object[]{id});
    }

    public ArrayList<LockTimeBean> getAllLockTime() {
        Cursor cursor = db.rawQuery("select * from " + SQL_LOCK_TIME_TABLE, null);
        ArrayList<LockTimeBean> lockTimeBeans = new ArrayList<LockTimeBean>();
        while (cursor.moveToNext()) {
            LockTimeBean lockTimeBean = new LockTimeBean();
            lockTimeBean.setId(cursor.getInt(0));
            // startTime and count must parse as longs; savedTime falls back to 0 when it is null
            // or not numeric, because parseLong throws then.
            lockTimeBean.setStartTime(Long.parseLong(cursor.getString(1)));
            lockTimeBean.setCount(Long.parseLong(cursor.getString(2)));
            lockTimeBean.setType(cursor.getString(3));
            try {
                lockTimeBean.setSavedTime(Long.parseLong(cursor.getString(4)));
            } catch (Exception e) {
                lockTimeBean.setSavedTime(0L);
                e.printStackTrace();
            }


            lockTimeBeans.add(lockTimeBean);
        }
        // An empty table gives an empty list; the cursor is closed before returning.
        cursor.close();

        return lockTimeBeans;
    }


}
