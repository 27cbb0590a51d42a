/*
 * Fetches the URL with a plain HttpURLConnection and decodes the whole body, ignoring the options,
 * so nothing is resized or cached as xUtils3 does.
 */
package org.xutils.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.xutils.common.Callback;
import org.xutils.http.HttpManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for xUtils3's ImageManager: downloads a picture on a worker thread and decodes it.
 */
public class ImageManager {

    public void loadDrawable(String url, ImageOptions options, Callback.CommonCallback<Drawable> callback) {
        HttpManager.EXECUTOR.execute(() -> {
            Drawable result = null;
            Throwable error = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                try {
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        throw new IOException("HTTP " + code + " " + url);
                    }
                    byte[] data = HttpManager.readAll(conn.getInputStream());
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null) {
                        throw new IOException("not a picture: " + url);
                    }
                    result = new BitmapDrawable(Resources.getSystem(), bitmap);
                } finally {
                    conn.disconnect();
                }
            } catch (Throwable t) {
                error = t;
            }
            HttpManager.deliver(callback, result, error);
        });
    }
}
