/*
 * Bitmap helpers. Look up a drawable id by name, make a small blurred copy of a bitmap for
 * backgrounds, and save a bitmap as PNG. doBlur shrinks the image to a quarter and runs boxBlur
 * twice. The first pass runs along rows into a temporary array and the second along columns back
 * into the pixel array, so the two passes give a two-dimensional box blur.
 */
package com.my.true8.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtil {

    /** 按名字取 drawable 的资源 id，没有时为 0 */
    public static int getDrawableResByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** 模糊，用作背景 */
    public static Bitmap doBlur(Context context, Bitmap source) {
        // 先缩小再做两遍均值模糊，省时
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 4),
                Math.max(1, source.getHeight() / 4), true);
        // For a 400x300 source the working bitmap is 100x75; Math.max keeps a side of at least 1
        // for sources under 4 pixels.
        int w = small.getWidth();
        int h = small.getHeight();
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // Radius 4 averages up to 9 pixels per pass on the quarter-size image.
        int radius = 4;
        int[] tmp = new int[w * h];
        boxBlur(pixels, tmp, w, h, radius, true);
        // The output of the first pass is the input of the second, so pixels ends up holding the
        // fully blurred result.
        boxBlur(tmp, pixels, w, h, radius, false);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** 一个方向上的均值模糊 */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        // Horizontal passes walk each of the h rows over w pixels, and vertical passes walk each
        // of the w columns over h pixels.
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges: with len 10 and r 4, i=0 averages k 0..4
                // (n=5), i=5 averages k 1..9 (n=9). k=i is always inside, so n is at least 1.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps alpha in 0..255 instead of sign-extending it.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                // Each channel is averaged separately and packed back in ARGB order.
                out[idx] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /** 以 PNG 保存到 dirPath/fileName，成功返回 true */
    public static boolean saveFile(Bitmap bitmap, String fileName, String dirPath) {
        if (bitmap == null) {
            return false;
        }
        File dir = new File(dirPath);
        // An existing directory is used as is; a failed mkdirs returns false before any write.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            // PNG is lossless, so the quality value 100 has no effect; the result of compress is
            // returned.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed in all cases, and an error from close is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
