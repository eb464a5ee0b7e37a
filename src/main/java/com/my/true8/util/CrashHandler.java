/*
 * A process-wide singleton installed as the default uncaught-exception handler. init keeps the
 * handler that was installed before it. Each crash is first written to a time-stamped log under
 * the app's files directory, then passed on to that earlier handler.
 */
package com.my.true8.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获的异常写入应用目录下的 crash 日志，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    /**
     * The handler that was installed before init, called after the log is written; may be null.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept so the singleton holds no activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipped if this handler is already installed, so a second init cannot make it delegate
        // to itself and loop.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(thread, ex);
        // Without an earlier handler nothing more happens after logging.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        // Second-level timestamps keep file names apart, but two crashes in the same second share
        // one file name.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
        File dir = new File(mContext.getFilesDir(), "crash");
        // The result of mkdirs is ignored; if the directory is missing, opening the writer fails
        // and the failure is logged.
        dir.mkdirs();
        // The header line records device model, SDK level and thread name, followed by the full
        // stack trace.
        try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")))) {
            pw.println(time + " " + Build.MODEL + " SDK " + Build.VERSION.SDK_INT + " thread " + thread.getName());
            ex.printStackTrace(pw);
        } catch (Exception e) {
            Log.e(TAG, "save crash log failed", e);
        }
    }
}
