/*
 * Keeps cookies in the JDK's in-memory CookieManager store and writes them as tab-separated lines
 * to a file in the app's files folder. This differs from xUtils3, which keeps them in its SQLite
 * database. Until load has run, file is null, so nothing is read or written and cookies last only
 * for the process.
 */
package org.xutils.http.cookie;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for xUtils3's DbCookieStore: the cookies live in memory and, once x.Ext.init has run,
 * in a file of the application, so they outlast a restart.
 */
public enum DbCookieStore implements CookieStore {
    INSTANCE;

    private final CookieStore store = new CookieManager().getCookieStore();
    /** For each stored cookie: the URI it came from and when it expires (ms, -1 for a session cookie). */
    private final Map<HttpCookie, Object[]> origins = new IdentityHashMap<>();
    private File file;

    public synchronized void load(Context context) {
        store.removeAll();
        origins.clear();
        file = new File(context.getFilesDir(), "xutils_cookies");
        if (!file.exists()) {
            return;
        }
        try {
            long now = System.currentTimeMillis();
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t", -1);
                long expires = Long.parseLong(f[5]);
                if (expires >= 0 && expires <= now) {
                    continue;
                }
                HttpCookie cookie = new HttpCookie(f[1], f[2]);
                cookie.setDomain(f[3].isEmpty() ? null : f[3]);
                cookie.setPath(f[4].isEmpty() ? null : f[4]);
                cookie.setMaxAge(expires < 0 ? -1 : (expires - now) / 1000);
                cookie.setSecure(Boolean.parseBoolean(f[6]));
                cookie.setHttpOnly(Boolean.parseBoolean(f[7]));
                cookie.setVersion(Integer.parseInt(f[8]));
                URI uri = URI.create(f[0]);
                store.add(uri, cookie);
                origins.put(cookie, new Object[]{uri, expires});
            }
        } catch (IOException | RuntimeException e) {
            Log.e("DbCookieStore", "cannot read " + file, e);
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        long maxAge = cookie.getMaxAge();
        origins.put(cookie, new Object[]{uri, maxAge < 0 ? -1L : System.currentTimeMillis() + maxAge * 1000});
        save();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = store.remove(uri, cookie);
        save();
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean removed = store.removeAll();
        save();
        return removed;
    }

    private void save() {
        Map<HttpCookie, Object[]> kept = new IdentityHashMap<>();
        StringBuilder sb = new StringBuilder();
        for (HttpCookie c : store.getCookies()) {
            Object[] o = origins.get(c);
            if (o == null) {
                continue;
            }
            kept.put(c, o);
            sb.append(o[0]).append('\t').append(c.getName()).append('\t').append(c.getValue()).append('\t')
                    .append(c.getDomain() == null ? "" : c.getDomain()).append('\t')
                    .append(c.getPath() == null ? "" : c.getPath()).append('\t').append(o[1]).append('\t')
                    .append(c.getSecure()).append('\t').append(c.isHttpOnly()).append('\t')
                    .append(c.getVersion()).append('\n');
        }
        origins.clear();
        origins.putAll(kept);
        if (file == null) {
            return;
        }
        try {
            Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("DbCookieStore", "cannot write " + file, e);
        }
    }
}
