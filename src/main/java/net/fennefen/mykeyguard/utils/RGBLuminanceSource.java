/*
 * Adapts an Android Bitmap to zxing by copying all of its ARGB pixels once, in the constructor,
 * and wrapping them in zxing's own RGBLuminanceSource. Both getRow and getMatrix pass straight
 * through to that wrapped source.
 */
package net.fennefen.mykeyguard.utils;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * 把 Bitmap 的像素交给 zxing 解析二维码
 */
public class RGBLuminanceSource extends LuminanceSource {

    private final LuminanceSource source;

    public RGBLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Reads row by row with a stride equal to the width, so the pixel at (x, y) lands at index
        // y * width + x.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        source = new com.google.zxing.RGBLuminanceSource(width, height, pixels);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
