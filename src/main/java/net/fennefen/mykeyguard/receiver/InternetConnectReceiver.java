/*
 * On a connectivity broadcast it checks for an active, connected network. If there is one, it
 * reads every cached lock-time row from LockTimeSqlite and hands the whole list to UploadLockTime.
 * When the device is offline or the cache is empty, it returns without doing anything else.
 */
package net.fennefen.mykeyguard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;

import net.fennefen.mykeyguard.bean.LockTimeBean;
import net.fennefen.mykeyguard.utils.LockTimeSqlite;
import net.fennefen.mykeyguard.utils.UploadLockTime;

public class InternetConnectReceiver extends BroadcastReceiver {

    private boolean isSuccess = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        LockTimeSqlite sqlite = new LockTimeSqlite(context);

        NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null test comes
        // before isConnected to avoid a NullPointerException.
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {

            ArrayList<LockTimeBean> lockTimeBeans = sqlite.getAllLockTime();

            Log.e("abcerk","缓存数量"+lockTimeBeans.size());

            if(lockTimeBeans.size() == 0)
                return ;
            else {
                // The upload starts at index 0. Each row is deleted once the server answers its
                // upload, so rows whose upload fails stay for the next connection.
                UploadLockTime.uploadPatchLockTime(context, lockTimeBeans,0);
            }
        }
    }
}
