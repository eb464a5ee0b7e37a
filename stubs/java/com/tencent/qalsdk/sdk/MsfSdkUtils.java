// Stands in for the Tencent IM SDK's MsfSdkUtils. The app runs in one process, which is its main one.
package com.tencent.qalsdk.sdk;

import android.content.Context;

public class MsfSdkUtils {
    /**
     * The context is ignored here, unlike the SDK's isMainProcess, which checks the calling
     * process.
     */
    public static boolean isMainProcess(Context context) {
        return true;
    }
}
