/*
 * Turns emoji codes in text into inline images. getExpressionString finds every match of the given
 * pattern and reads the last two characters of each match as a one-based face number. It looks
 * that number up in ConstantValue.FACE_DRAWABLE_ARRAY and covers the code with an ImageSpan
 * holding the image scaled by getSmall. Codes outside the array are left as plain text.
 */
package com.my.true8.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.my.true8.model.ConstantValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字中的表情码 i_fNN 显示为第 NN 个表情图片
 */
public class ExpressionUtil {

    /** 表情图片在文字中的边长（dp） */
    private static final int FACE_SIZE = 20;

    /**
     * 把 content 中符合 regex 的表情码换成图片
     */
    public static SpannableString getExpressionString(Context context, String content, String regex) {
        SpannableString spannableString = new SpannableString(content);
        Matcher matcher = Pattern.compile(regex).matcher(content);
        while (matcher.find()) {
            String key = matcher.group();
            // The last two digits are one-based: "i_f05" gives index 4, and "i_f00" gives -1,
            // which the next check rejects.
            int index = Integer.parseInt(key.substring(key.length() - 2)) - 1;
            if (index < 0 || index >= ConstantValue.FACE_DRAWABLE_ARRAY.length) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    ConstantValue.FACE_DRAWABLE_ARRAY[index]);
            ImageSpan imageSpan = new ImageSpan(context, getSmall(bitmap));
            // The span covers the whole match, so the code text is replaced on screen while the
            // string itself stays the same.
            spannableString.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /** 把表情图片缩放到文字中的大小 */
    public static Bitmap getSmall(Bitmap bitmap) {
        // The size comes from the system display density: at density 2.0 a 20 dp face is 40 px.
        float size = FACE_SIZE * Resources.getSystem().getDisplayMetrics().density;
        Matrix matrix = new Matrix();
        // Width and height are scaled separately, so the result is always size by size, even for a
        // source that is not square: 80x80 at 40 px scales by 0.5.
        matrix.postScale(size / bitmap.getWidth(), size / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
