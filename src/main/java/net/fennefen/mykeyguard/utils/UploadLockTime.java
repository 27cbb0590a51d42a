/*
 * Sends lock durations, each a start timestamp in milliseconds plus a length in seconds, to a
 * server by form POST, and writes failed sends to a local SQLite cache for a later retry pass.
 * uploadlockTime sends one live record; if the record began on an earlier day, it is split at
 * midnight into two requests, and the second goes out only after the first succeeds.
 * uploadPatchLockTime replays cached LockTimeBean rows one at a time, splitting at midnight of the
 * day each row was saved, and moves to the next row only after a success. Both methods return
 * early unless the "islogin" preference is true. A server reply with a negative code is reported
 * through the feedback conversation and is not retried.
 */
package net.fennefen.mykeyguard.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;

import net.fennefen.mykeyguard.bean.LockTimeBean;
import net.fennefen.mykeyguard.constants.AppConstant;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.entity.LockTimeEntity;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 用于向统一接口上传锁屏时长数据
 */

public class UploadLockTime {
    /**
     * Position of the cached entry that uploadPatchLockTime is sending; each call sets it from its
     * index argument, and a fully accepted entry increments it before the next call.
     * uploadlockTime never reads or writes it.
     */
    private static int lockTimeIndex; // 缓存数计数器
    /**
     * Rebuilt from the context whenever a server reply carries a negative code, and used only to
     * push that error report.
     */
    private static FeedbackAgent mAgent;
    /**
     * Default conversation of mAgent; the report text is added as a user reply and then synced,
     * with listeners that ignore both callbacks.
     */
    private static Conversation mComversation;
    /**
     * startTime and count are shared by every call of both methods. startTime is a millisecond
     * timestamp. count is a duration in seconds and is multiplied by 1000 only when it is sent. The
     * callbacks read final copies instead, as another call may overwrite these before a response.
     */
    private static long startTime;    // 回调不读它，读本次调用的 final 副本
    private static long count;

    /**
     * 该接口向统一接口中的锁屏的接口上传数据
     *
     * @param context    上下文对象
     * @param start_time 开始时间戳
     * @param lock_count 锁屏时长
     * @param url        请求地址
     */
    public static void uploadlockTime(final Context context, final long start_time, final long lock_count, final String url) {
        // Reads the boolean "islogin" through the preference helper, with false as the default, so
        // until a login stores true this method neither sends nor caches anything.
        boolean isLogin = ShareProUtil.getInstance(context).getBooleanValue("islogin", false);
        if (!isLogin) {
            return;
        }
        // 保存到静态变量中，回调读的是本次调用的 final 副本
        startTime = start_time;
        count = lock_count;

        // The record is split only when DateUtil.isAnotherDay says its start lies on another day;
        // for example, a lock from 23:50 to 00:15 becomes two records, one per day, while a lock
        // wholly inside today goes to the else branch as one request.
        if (DateUtil.isAnotherDay(startTime)){ // 开始时间和当前时间相比，是否不是同一天
            // 是不同的天
             final long time = DateUtil.getTodayZeroTime(); // 获得当天零点的时间戳
             // Seconds from the start up to midnight, by integer division of a millisecond
             // difference. Example: a start 600000 ms before midnight with lock_count 1500 gives
             // firstDayCount 600 and leaves 900 seconds for today; any sub-second remainder is
             // dropped from the first day and stays in the second.
             final long firstDayCount = (time - startTime) / 1000;
             // Taken before the static startTime is overwritten below, so the first request still
             // carries the original start.
             final long firstDayStartTime = startTime;

             // From here on, the static fields hold the second-day portion. If the first request
             // fails, its handlers save the whole lock, which the patch upload splits again.
             startTime = time; // 将现在的开始时间改为了当天零点时间
             count = count - firstDayCount; // 这天的时长改为了  锁屏时长 - 第一天的时长
             // These finals freeze the second-day values for the nested callbacks; with the worked
             // numbers they are midnight and 900.
             final long secondDayStartTime = startTime, secondDayCount = count;
             // 先上传第一天的数据，第一个请求成功后才发送第二个请求
             RequestParams params = new RequestParams(url);
             // 锁屏时长转化成毫秒值
             params.addBodyParameter("start", ""+firstDayStartTime);
             // With the worked numbers the body field reads "600000"; string concatenation writes
             // the long in decimal.
             params.addBodyParameter("count", ""+(firstDayCount * 1000));
             // Only the task endpoint gets the "v" version field; the lock endpoint and any other
             // url are sent without it.
             if (url.equals(NetWorkConstant.SUBMIT_TASK_TIME_POST)){
                 params.addBodyParameter("v", AppConstant.CURRENT_VERSION);
             }
             
             // xUtils runs the request asynchronously, so this method returns before any callback;
             // starting the second-day request only from this onSuccess is what sends the two days
             // in order.
             x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                 @Override
                 public void onSuccess(String result) {
                     Gson gson = new Gson();
                     // The reply body is parsed as LockTimeEntity and only its code is checked; a
                     // negative code means the server refused the data.
                     LockTimeEntity baseEntity = gson.fromJson(result, LockTimeEntity.class);
                     // A refused first day ends here: the second day is never sent and nothing is
                     // written to the cache, so the report below is the only trace of this lock.
                     if(baseEntity.getCode() < 0){
                         // 上传错误
                         Log.e("abcerk", baseEntity.getError());
                         // 上传到反馈接口。如果参数异常的话反馈的是初始传递进来的原始数据
                         // 报告数据信息
                         String content = "开始时间原始数据："+start_time+"\n" +
                                 "锁屏时间原始数据："+lock_count+"\n" +
                                 "跨天的第一天开始时间:"+start_time+"\n" +
                                 "跨天的第一天锁屏时间"+firstDayCount + "  " + "url:"+url;
                         // A new agent is built for each report and stored in the shared static
                         // fields, replacing any earlier one.
                         mAgent = new FeedbackAgent(context);
                         mComversation = mAgent.getDefaultConversation();
                         mComversation.addUserReply(content);
                         // sync sends the added reply; both listener methods are empty, so the
                         // result of the report is not observed.
                         mComversation.sync(new SyncListener() {
                             @Override
                             public void onSendUserReply(List<Reply> list) {}

                             @Override
                             public void onReceiveDevReply(List<Reply> list) {}

                         });
                         return;
                     }
                     Log.e("abcerk", "上传第一天锁屏数据成功"+firstDayStartTime+"---"+firstDayCount);
                     // This sends the second-day copies, not the static fields, which a later call
                     // may have overwritten before this response.
                     RequestParams params = new RequestParams(url);
                     // 锁屏时长转化成毫秒值
                     params.addBodyParameter("start", ""+secondDayStartTime);
                     // With the worked numbers this sends "900000", the 900 seconds that fall on
                     // today.
                     params.addBodyParameter("count", ""+(secondDayCount * 1000));
                     if (url.equals(NetWorkConstant.SUBMIT_TASK_TIME_POST)){
                         params.addBodyParameter("v", AppConstant.CURRENT_VERSION);
                     }
                     Log.e("abcerk", "start_time"+secondDayStartTime+"count"+secondDayCount);
                     x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                         @Override
                         public void onSuccess(String result) {
                             Gson gson = new Gson();
                             LockTimeEntity baseEntity = gson.fromJson(result, LockTimeEntity.class);
                             // A refused second day is only reported; the first day has already
                             // been accepted and is not withdrawn.
                             if(baseEntity.getCode() < 0){
                                 // 上传错误
                                 Log.e("abcerk", baseEntity.getError());
                                 // 上传到反馈接口。如果参数异常的话反馈的是初始传递进来的原始数据
                                 // 报告数据信息
                                 String content = "开始时间原始数据："+start_time+"\n" +
                                         "锁屏时间原始数据："+lock_count+" " +
                                         "如果跨天则是当天零点否则为原始开始时间:"+secondDayStartTime+"\n" +
                                         "如果跨天则是跨天之后的锁屏时间:"+secondDayCount + "  " + "url:"+url;
                                 mAgent = new FeedbackAgent(context);
                                 mComversation = mAgent.getDefaultConversation();
                                 mComversation.addUserReply(content);
                                 mComversation.sync(new SyncListener() {
                                     @Override
                                     public void onSendUserReply(List<Reply> list) {}

                                     @Override
                                     public void onReceiveDevReply(List<Reply> list) {}

                                 });
                                 return;
                             }
                             Log.e("abcerk", "上传第二天锁屏数据成功"+secondDayStartTime+"---"+secondDayCount+"---"+System.currentTimeMillis());
                         }

                         @Override
                         public void onError(Throwable ex, boolean isOnCallback) {
                             // A failed second day caches only today's part, with today's midnight
                             // as its start and the current time as its saved time, because the
                             // first day already went through.
                             String saveType;
                             // The cache type follows the url. uploadPatchLockTime maps "LockTime"
                             // back to SUBMIT_LOCK_TIME_POST and every other type to
                             // SUBMIT_TASK_TIME_POST, so a url other than these two is replayed to
                             // the task endpoint.
                             if (url.equals(NetWorkConstant.SUBMIT_LOCK_TIME_POST)){
                                 saveType = "LockTime";  // 锁屏接口的数据存成LockTime
                             }else{
                                 saveType = "TaskLockTime"; // 其他地址一律存成TaskLockTime
                             }
                             // Each saved row carries the start, the count in seconds, and the current
                             // time as its saved time. uploadPatchLockTime later uses that saved
                             // time to decide whether to split the entry.
                             LockTimeSqlite sqlite = new LockTimeSqlite(context);
                             sqlite.insertLockTime(secondDayStartTime, secondDayCount, saveType, System.currentTimeMillis());
                         }

                         @Override
                         public void onCancelled(CancelledException cex) {
                             // Cancellation is treated like an error and caches the same
                             // second-day values.
                             String saveType;
                             if (url.equals(NetWorkConstant.SUBMIT_LOCK_TIME_POST)){
                                 saveType = "LockTime";  // 锁屏接口的数据存成LockTime
                             }else{
                                 saveType = "TaskLockTime"; // 其他地址一律存成TaskLockTime
                             }
                             LockTimeSqlite sqlite = new LockTimeSqlite(context);
                             sqlite.insertLockTime(secondDayStartTime, secondDayCount, saveType, System.currentTimeMillis());
                         }

                         @Override
                         public void onFinished() {

                         }
                     });



                 }

                 @Override
                 public void onError(Throwable ex, boolean isOnCallback) {
                     // start_time and lock_count are final parameters that are never reassigned,
                     // so the row holds exactly what the caller passed, whatever later calls have
                     // done to the static fields; its saved time is the moment of failure.
                     String saveType;
                     if (url.equals(NetWorkConstant.SUBMIT_LOCK_TIME_POST)){
                         saveType = "LockTime";  // 锁屏接口的数据存成LockTime
                     }else{
                         saveType = "TaskLockTime"; // 其他地址一律存成TaskLockTime
                     }
                     LockTimeSqlite sqlite = new LockTimeSqlite(context);
                     sqlite.insertLockTime(start_time, lock_count, saveType, System.currentTimeMillis());
                 }

                 @Override
                 public void onCancelled(CancelledException cex) {
                     // Stored just as in onError, so a cancelled first request is retried later
                     // like a failed one.
                     String saveType;
                     if (url.equals(NetWorkConstant.SUBMIT_LOCK_TIME_POST)){
                         saveType = "LockTime";  // 锁屏接口的数据存成LockTime
                     }else{
                         saveType = "TaskLockTime"; // 其他地址一律存成TaskLockTime
                     }
                     LockTimeSqlite sqlite = new LockTimeSqlite(context);
                     sqlite.insertLockTime(start_time, lock_count, saveType, System.currentTimeMillis());
                 }

                 @Override
                 public void onFinished() {

                 }
             });
        }else{
            // 是同一天，直接上传
            RequestParams params = new RequestParams(url);
            // 锁屏时长转化成毫秒值
            params.addBodyParameter("start", "" + (startTime));
            // Same-day records go out whole: startTime and count still equal the parameters here,
            // so 1500 seconds is sent as "1500000".
            params.addBodyParameter("count", "" + (count * 1000));
            if (url.equals(NetWorkConstant.SUBMIT_TASK_TIME_POST)){
                params.addBodyParameter("v", AppConstant.CURRENT_VERSION);
            }
            Log.e("abcerk", "start_time"+startTime+"count"+count);
            // Only one request is made in this branch, so there is no order to keep between days.
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    LockTimeEntity baseEntity = gson.fromJson(result, LockTimeEntity.class);
                    // As in the split case, a refused record is reported and not cached; both
                    // value pairs in the report repeat start_time and lock_count because no split
                    // took place.
                    if(baseEntity.getCode() < 0){
                        // 上传错误
                        Log.e("abcerk", baseEntity.getError());
                        // 上传到反馈接口。如果参数异常的话反馈的是初始传递进来的原始数据
                        // 报告数据信息
                        String content = "开始时间原始数据："+start_time+"\n" +
                                "锁屏时间原始数据："+lock_count+" " +
                                "如果跨天则是当天零点否则为原始开始时间:"+start_time+"\n" +
                                "如果跨天则是跨天之后的锁屏时间:"+lock_count + "  " + "url:"+url;
                        mAgent = new FeedbackAgent(context);
                        mComversation = mAgent.getDefaultConversation();
                        mComversation.addUserReply(content);
                        mComversation.sync(new SyncListener() {
                            @Override
                            public void onSendUserReply(List<Reply> list) {}

                            @Override
                            public void onReceiveDevReply(List<Reply> list) {}

                        });
                        return;
                    }
                    Log.e("abcerk", "上传锁屏数据成功"+start_time+"---"+lock_count+"---"+System.currentTimeMillis());
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // 网络请求错误，存入数据库
                    String saveType;
                    // A network failure keeps the record for the patch pass, and the type string
                    // decides which endpoint it is replayed to.
                    if (url.equals(NetWorkConstant.SUBMIT_LOCK_TIME_POST)){
                        saveType = "LockTime";  // 锁屏接口的数据存成LockTime
                    }else{
                        saveType = "TaskLockTime"; // 其他地址一律存成TaskLockTime
                    }
                    LockTimeSqlite sqlite = new LockTimeSqlite(context);
                    sqlite.insertLockTime(start_time, lock_count, saveType, System.currentTimeMillis());
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    // 请求取消，存入数据库
                    String saveType;
                    // Cancellation also caches the record, under the same type rule.
                    if (url.equals(NetWorkConstant.SUBMIT_LOCK_TIME_POST)){
                        saveType = "LockTime";  // 锁屏接口的数据存成LockTime
                    }else{
                        saveType = "TaskLockTime"; // 其他地址一律存成TaskLockTime
                    }
                    LockTimeSqlite sqlite = new LockTimeSqlite(context);
                    sqlite.insertLockTime(start_time, lock_count, saveType, System.currentTimeMillis());
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }
    /*
    *   上传补丁代码
    * */
    public static void uploadPatchLockTime(final Context context, final ArrayList<LockTimeBean> lockTimeBeans, int index){
        // 先根据类型获得url，再判断是否跨天；跨天则分两次上传，
        // 上传成功后递归调用这个方法上传下一条缓存
        boolean isLogin = ShareProUtil.getInstance(context).getBooleanValue("islogin", false);
        // This uploads the cached entry at index and, on success, calls itself with the next index
        // until every entry is sent. An entry's row is deleted once the server has answered it, so
        // an entry whose upload fails stays cached for the next pass. lockTimeBeans must contain
        // index, so an empty list makes get throw. The assignment happens before the login check,
        // so lockTimeIndex changes even when nothing is sent.
        lockTimeIndex = index;
        if (!isLogin) {
            return;
        }
        // The recursion compares the next index with this count, taken once at call time; the list
        // itself is never changed here, and the SQLite deletes do not shrink it.
        final int cacheCount = lockTimeBeans.size(); // 缓存数量
        // Each call first assigns lockTimeIndex = index, so this is the same element as
        // get(index).
        LockTimeBean lockTimeBean = lockTimeBeans.get(lockTimeIndex);
        final long start_time = lockTimeBean.getStartTime(); // 获得开始时间
        final long lock_count = lockTimeBean.getCount(); // 获得锁屏时长
        // savedTime takes the place of the current time as the reference day, so an entry cached
        // yesterday is split at yesterday's midnight and not today's.
        final long savedTime = lockTimeBean.getSavedTime(); // 获得储存时间
        // 存入静态变量，回调读的是本次调用的 final 副本
        startTime = lockTimeBean.getStartTime(); // 回调不读它，读本次调用的 final 副本
        count     = lockTimeBean.getCount(); // 回调不读它，读本次调用的 final 副本
        // 根据缓存类型确定上传地址
        String url;
        // Only the exact string "LockTime" selects the lock endpoint; any other type, including an
        // unexpected one, goes to the task endpoint.
        if (lockTimeBean.getType().equals("LockTime")){
            url = NetWorkConstant.SUBMIT_LOCK_TIME_POST;
        }else{
            url = NetWorkConstant.SUBMIT_TASK_TIME_POST;
        }
        // Unlike the live upload, the start is compared with the saved time, so waiting days
        // before the replay does not move the split.
        if (DateUtil.isAnotherDay(startTime, savedTime)){ // 开始时间和存入时间相比，是否不是同一天
            // 是不同的天
            final long time = DateUtil.getTodayZeroTime(savedTime); // 获得存入当天零点的时间戳
            // Example: an entry that started 300000 ms before the saved day's midnight, with count
            // 1000, sends 300 seconds for the first day and 700 for the second.
            final long firstDayCount = (time - startTime) / 1000;
            final long firstDayStartTime = startTime;

            startTime = time; // 将现在的开始时间改为了当天零点时间
            count = count - firstDayCount; // 这天的时长改为了  锁屏时长 - 第一天的时长
            // Frozen for the callbacks, because the next recursive call rewrites the static
            // startTime and count.
            final long secondDayStartTime = startTime, secondDayCount = count;
            // 先上传第一天的数据，第一个请求成功后才发送第二个请求
            RequestParams params = new RequestParams(url);
            // 锁屏时长转化成毫秒值
            params.addBodyParameter("start", ""+firstDayStartTime);
            params.addBodyParameter("count", ""+(firstDayCount * 1000));

            if (url.equals(NetWorkConstant.SUBMIT_TASK_TIME_POST)){
                // 如果是上传市场的时间，则添加一个版本号
                params.addBodyParameter("v", AppConstant.CURRENT_VERSION);
            }
            // The nested second-day request is built from this copy of the endpoint.
            final String finalUrl = url;
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    LockTimeEntity baseEntity = gson.fromJson(result, LockTimeEntity.class);
                    // A refused first day deletes the cached row and ends the pass: the second day
                    // is not sent, and later entries wait for another call.
                    if(baseEntity.getCode() < 0){
                        // 上传错误
                        Log.e("abcerk", baseEntity.getError());
                        // 上传到反馈接口。如果参数异常的话反馈的是初始传递进来的原始数据
                        // 报告数据信息
                        String content = "开始时间原始数据："+start_time+"\n" +
                                "锁屏时间原始数据："+lock_count+"\n" +
                                "跨天的第一天开始时间:"+start_time+"\n" +
                                "跨天的第一天锁屏时间"+firstDayCount + "" +
                                "缓存存入时间"+savedTime + lockTimeBean.getType();
                        // After this delete the entry is never replayed; its values survive only
                        // in the report text.
                        new LockTimeSqlite(context).deleteLockTime(lockTimeBean.getId());
                        mAgent = new FeedbackAgent(context);
                        mComversation = mAgent.getDefaultConversation();
                        mComversation.addUserReply(content);
                        mComversation.sync(new SyncListener() {
                            @Override
                            public void onSendUserReply(List<Reply> list) {}

                            @Override
                            public void onReceiveDevReply(List<Reply> list) {}

                        });
                        return;
                    }
                    Log.e("abcerk", "上传第一天锁屏数据成功"+firstDayStartTime+"---"+firstDayCount);
                    RequestParams params = new RequestParams(finalUrl);
                    // 锁屏时长转化成毫秒值
                    params.addBodyParameter("start", ""+secondDayStartTime);
                    params.addBodyParameter("count", ""+(secondDayCount * 1000));

                    if (finalUrl.equals(NetWorkConstant.SUBMIT_TASK_TIME_POST)){
                        // 如果是补充市场锁屏，则需要进行添加版本号
                        params.addBodyParameter("v", AppConstant.CURRENT_VERSION);
                    }

                    Log.e("abcerk", "start_time"+secondDayStartTime+"count"+secondDayCount);
                    x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Gson gson = new Gson();
                            LockTimeEntity baseEntity = gson.fromJson(result, LockTimeEntity.class);
                            // The row is deleted before the code is checked, so any parsed reply
                            // to the second-day request removes the entry from the cache, accepted
                            // or refused.
                            new LockTimeSqlite(context).deleteLockTime(lockTimeBean.getId());
                            if(baseEntity.getCode() < 0){
                                // 上传错误
                                Log.e("abcerk", baseEntity.getError());
                                // 上传到反馈接口。如果参数异常的话反馈的是初始传递进来的原始数据
                                // 报告数据信息
                                String content = "开始时间原始数据："+start_time+"\n" +
                                        "锁屏时间原始数据："+lock_count+" " +
                                        "如果跨天则是当天零点否则为原始开始时间:"+secondDayStartTime+"\n" +
                                        "如果跨天则是跨天之后的锁屏时间:"+secondDayCount+"缓存存入时间"+savedTime + lockTimeBean.getType();
                                mAgent = new FeedbackAgent(context);
                                mComversation = mAgent.getDefaultConversation();
                                mComversation.addUserReply(content);
                                mComversation.sync(new SyncListener() {
                                    @Override
                                    public void onSendUserReply(List<Reply> list) {}

                                    @Override
                                    public void onReceiveDevReply(List<Reply> list) {}

                                });
                                return;
                            }
                            Log.e("abcerk", "上传第二天锁屏数据成功"+secondDayStartTime+"---"+secondDayCount+"---"+System.currentTimeMillis());
                            // Reached only after both days are accepted; the incremented static
                            // counter becomes the next call's index.
                            lockTimeIndex++; // 索引+1
                            if (lockTimeIndex < cacheCount){ // 小于再次递归
                                uploadPatchLockTime(context, lockTimeBeans, lockTimeIndex);
                            }
                        }

                        // Errors and cancellations do not recurse, so no further entries are sent
                        // in this pass. The first day is in, so an error keeps only the second day.
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // The row is replaced, not kept: the insert stores today's part,
                            // starting at the saved day's midnight, and keeps the original
                            // savedTime, so the next pass compares that midnight with the same
                            // saved day.
                            LockTimeSqlite sqlite = new LockTimeSqlite(context);
                            sqlite.deleteLockTime(lockTimeBean.getId());
                            sqlite.insertLockTime(secondDayStartTime, secondDayCount, lockTimeBean.getType(), savedTime);
                        }

                        // A cancelled second day leaves the original row untouched, still holding
                        // the whole lock, and ends the pass.
                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // 不做处理，这条缓存留待下次上传
                }

                // Cancellation likewise leaves the row cached and ends the pass, since nothing
                // recurses from here.
                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }else{
            // 是同一天，直接上传
            RequestParams params = new RequestParams(url);
            // 锁屏时长转化成毫秒值
            params.addBodyParameter("start", "" + (startTime));
            // Same-day entries go out whole, with the count in seconds multiplied by 1000.
            params.addBodyParameter("count", "" + (count * 1000));

            if (url.equals(NetWorkConstant.SUBMIT_TASK_TIME_POST)){
                params.addBodyParameter("v", AppConstant.CURRENT_VERSION);
            }

            Log.e("abcerk", "start_time"+startTime+"count"+count);
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    LockTimeEntity baseEntity = gson.fromJson(result, LockTimeEntity.class);
                    // As with the second-day request, the row is deleted as soon as a reply is
                    // parsed, so a refused entry is not retried.
                    new LockTimeSqlite(context).deleteLockTime(lockTimeBean.getId());
                    if(baseEntity.getCode() < 0){
                        // 上传错误
                        Log.e("abcerk", baseEntity.getError());
                        // 上传到反馈接口。如果参数异常的话反馈的是初始传递进来的原始数据
                        // 报告数据信息
                        String content = "开始时间原始数据："+start_time+"\n" +
                                "锁屏时间原始数据："+lock_count+" " +
                                "如果跨天则是当天零点否则为原始开始时间:"+start_time+"\n" +
                                "如果跨天则是跨天之后的锁屏时间:"+lock_count + lockTimeBean.getType();
                        mAgent = new FeedbackAgent(context);
                        mComversation = mAgent.getDefaultConversation();
                        mComversation.addUserReply(content);
                        mComversation.sync(new SyncListener() {
                            @Override
                            public void onSendUserReply(List<Reply> list) {}

                            @Override
                            public void onReceiveDevReply(List<Reply> list) {}

                        });
                        return;
                    }
                    Log.e("abcerk", "上传锁屏数据成功"+start_time+"---"+lock_count+"---"+System.currentTimeMillis());
                    // The pass moves on only after an accepted entry; a refused one returns above,
                    // and that also ends the pass.
                    lockTimeIndex++; // 索引+1
                    if (lockTimeIndex < cacheCount){ // 小于再次递归
                        uploadPatchLockTime(context, lockTimeBeans, lockTimeIndex);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // 不做处理，这条缓存留待下次上传
                }

                // Cancellation leaves the row cached for a later pass and sends no further entries
                // now.
                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
