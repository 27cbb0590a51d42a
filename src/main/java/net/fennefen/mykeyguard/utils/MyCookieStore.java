package net.fennefen.mykeyguard.utils;

import org.apache.http.client.CookieStore;

public class MyCookieStore {
    /**
     * One cookie store shared across the process. It is null until assigned.
     */
    public static CookieStore cookieStore = null;
}
