/*
 * Counts the seconds spent outside the lock overlay against the "lazytime" allowance, and puts the
 * overlay back with LockScreenService.lock() when the allowance runs out or the screen turns off.
 * The count resumes from "elapsed_lazytime" and is saved back there, so LockScreenService can
 * subtract it when the task ends. A one-second Timer increments it and posts to handler, which
 * saves the count and stops the service. Once "istask_timerover" is set, it stops without
 * relocking.
 */
package net.fennefen.mykeyguard.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import net.fennefen.mykeyguard.utils.ShareProUtil;

public class MonitorLazyTimeService extends Service {
    private int lazyTime;
    private int elapsedLazyTime;
    /**
     * One Message object is reused, and the TimerTask cancels itself right after sending it, so it
     * is sent at most once.
     */
    private Message msg;
    private Timer timer = null;
    private Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        msg = new Message();
        elapsedLazyTime = ShareProUtil.getInstance(context).getIntValue("elapsed_lazytime",0);
        lazyTime = ShareProUtil.getInstance(context).getIntValue("lazytime",0);
        Log.e("abcerk","lazytime"+lazyTime);
        timer = new Timer();
        timer.schedule(task,0,1000);
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, screenOffFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                ShareProUtil.getInstance(context).putValue("elapsed_lazytime",elapsedLazyTime);
                stopSelf();
            }else if (msg.what == 2){
                LockScreenService.lock();
                ShareProUtil.getInstance(context).putValue("elapsed_lazytime",elapsedLazyTime);
                stopSelf();
            }
        }
    };
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            elapsedLazyTime++;
            if (ShareProUtil.getInstance(context).getBooleanValue("istask_timerover",false)){
                msg.what = 1;
                handler.sendMessage(msg);
                cancel();
                return; // the task is over: no relock, and msg is queued already
            }
            Log.e("abcerk","-----"+elapsedLazyTime);
            // With lazytime 60 and no stored count, the 61st tick sends message 2.
            if (elapsedLazyTime > lazyTime){
                msg.what = 2;
                handler.sendMessage(msg);
                cancel();
            }
        }
    };

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                LockScreenService.lock();
                ShareProUtil.getInstance(context).putValue("elapsed_lazytime",elapsedLazyTime);
                // Turning the screen off ends the allowance at once, and cancelling the timer
                // keeps any later tick from relocking or sending again.
                timer.cancel();
                stopSelf();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from onCreate and cancels the timer, which is still scheduled
        // when stopSelf came from handler or the task cancelled only itself.
        context.unregisterReceiver(screenOffReceiver);
        timer.cancel();
    }
}
