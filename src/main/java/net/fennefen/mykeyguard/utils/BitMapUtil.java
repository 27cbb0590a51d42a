/*
 * Loads a bitmap in two passes. The first decode reads only the image size, calculateInSampleSize
 * picks a power-of-two step, and the second decode loads the reduced bitmap.
 */
package net.fennefen.mykeyguard.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按需缩放加载图片, 避免 OOM
 */
public class BitMapUtil {

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decoding fills outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // 取 2 的幂, 使解码后的宽高都不小于要求的宽高
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // For a 4000x3000 image with 400x400 requested, the step goes 1, then 2 (2000x1500), then
        // 4 (1000x750), and stops because 8 would give a height of 375, so 4 is returned.
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
