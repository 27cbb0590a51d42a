/*
 * Lazily creates one shared LogManagerImpl on the first call that passes a non-null context.
 * Because getManager is synchronized, two concurrent first calls cannot build two instances. Later
 * calls get that same instance whatever context they pass, and a null context returns null.
 */
package net.fennefen.mykeyguard.log.manager;

import android.content.Context;

public class LogManager {

    private static ILogManager sManager;

    public static synchronized ILogManager getManager(Context context) {
        if (context == null) {
            return null;
        }

        if (sManager == null) {
            sManager = new LogManagerImpl(context);
        }

        return sManager;
    }
}
