/*
 * Reads an image file and shrinks it in two stages, first coarse power-of-two sampling while
 * decoding and then exact scaling. It returns JPEG bytes at quality 80, or null when the file
 * cannot be read, decoded or compressed.
 */
package com.oblania.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩：长边缩到 1280 像素以内，再压成 JPEG。
 */
public class ImageUtil {

    /** 长边最大像素 */
    private static final int MAX_SIZE = 1280;
    /** JPEG 质量 */
    private static final int QUALITY = 80;

    /** 读取并压缩图片，失败返回 null */
    public static byte[] getImageByteData(String path) {
        if (path == null) {
            return null;
        }
        // 先只读尺寸，按 2 的倍数缩小解码，避免大图占满内存
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A size that is not positive means the bounds pass could not read the file as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles while halving again would still leave the long side at or above 1280.
        // For a 4000 px side, 4000/2 = 2000 ≥ 1280 gives 2, then 4000/4 = 1000 stops, so decoding
        // happens at 2000.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // 再精确缩放到长边不超过 MAX_SIZE
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > MAX_SIZE) {
            // For example, 2000×1500 gives a scale of 0.64 and a result of 1280×960.
            float scale = (float) MAX_SIZE / longSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the same bitmap, which must not be recycled while it
            // is still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        bitmap.recycle();
        return ok ? out.toByteArray() : null;
    }
}
