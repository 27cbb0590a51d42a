/*
 * Receiver whose onReceive is empty, so any broadcast delivered to it has no effect.
 */
package net.fennefen.mykeyguard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {

    public BootBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
