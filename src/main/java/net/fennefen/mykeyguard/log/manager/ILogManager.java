/*
 * Logging contract whose methods each return a boolean: tagged logging with an int save option,
 * plus registration of a crash handler and of activities.
 */
package net.fennefen.mykeyguard.log.manager;

import android.app.Activity;

public interface ILogManager {


    boolean log(String tag,String msg,int saveOption);
    boolean registerCrashHandler();
    boolean unregisterCrashHandler();
    boolean registerActivity(Activity activity);
    boolean unregisterActivity(Activity activity);

}
