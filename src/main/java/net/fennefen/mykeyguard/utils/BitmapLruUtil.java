/*
 * LruCache of bitmaps keyed by string, sized in kilobytes, so maxSize is a kilobyte budget.
 */
package net.fennefen.mykeyguard.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 位图Lru缓存类，缓存图片使用
 */
public class BitmapLruUtil extends LruCache<String, Bitmap> {
   public BitmapLruUtil(int maxSize){
       super(maxSize);
   }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Example: a 100×100 ARGB_8888 bitmap is 40,000 bytes, which gives 39 after integer
        // division.
        return value.getByteCount()/1024;
    }
    public void addBitMapToMemoryCache(String key,Bitmap bitmap){
       // Null bitmaps are skipped, because LruCache.put rejects null values.
       if (bitmap!=null){
           put(key,bitmap);
       }
    }
    public Bitmap getBitMapFromCache(String key){
        return get(key);
    };
    public void removeBitmap(String key) {
        Bitmap bitmap = get(key);
        if (bitmap != null) {
            // Recycling frees the pixels, so any other holder of this bitmap can no longer draw
            // it.
            bitmap.recycle();
            remove(key);
        }
    }

}
