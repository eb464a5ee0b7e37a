/*
 * Reads the rotation stored in a photo's EXIF data and turns a bitmap by that many degrees.
 * Callers feed the result of readPictureDegree into rotatingImageView to show camera images
 * upright.
 */
package com.my.true8.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 拍照图片的方向处理
 */
public class ImageDispose {

    /** 读取照片 EXIF 中的旋转角度 */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A file without an orientation tag reads as normal and returns 0. Mirrored
            // orientations also fall through to the default case.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** 把图片转过 degree 度 */
    public static Bitmap rotatingImageView(int degree, Bitmap bitmap) {
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Builds a new bitmap through a rotation matrix with filtering on. For 90 or 270 degrees
        // the size swaps, so a 4000x3000 image becomes 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
