/*
 * Reads screen metrics from the context's resources and converts density-independent units to
 * pixels.
 */
package com.qq.e.download;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

    // get the DisplayMetrics directly from the Resources object
    public static DisplayMetrics getDisplayMetrics(Context context){
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context){
        return getDisplayMetrics(context).widthPixels;
    }

    /*
     * dp转像素
     */
    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 with the sign of dipValue before the truncating cast rounds half away from
        // zero. At density 2.75, 10dp gives 27.5+0.5=28, and -10dp gives -27.5-0.5=-28.
        return (int) (dipValue * scale + 0.5f * (dipValue >= 0 ? 1 : -1));
    }

}
