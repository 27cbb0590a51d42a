/*
 * Ext.init here only loads saved cookies, whereas xUtils3's init stores the Application for later
 * use.
 */
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManager;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.image.ImageManager;

/**
 * Stand-in for xUtils3's entry point x: HTTP requests, image loading and Ext.init.
 */
public final class x {
    private static final HttpManager HTTP = new HttpManager();
    private static final ImageManager IMAGE = new ImageManager();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static ImageManager image() {
        return IMAGE;
    }

    public static class Ext {
        /** Loads the cookies this application kept from earlier runs. */
        public static void init(Application app) {
            DbCookieStore.INSTANCE.load(app);
        }
    }
}
