/*
 * Keeps a process-wide list of DActivity instances so callers can ask whether one is in the
 * foreground or finish them by exact class. Entries are added by addActivity and leave only
 * through finishActivities or finishAllActivities. Because the list is a CopyOnWriteArrayList,
 * every loop walks a snapshot and can remove or clear entries while it iterates.
 */
package com.qq.e.download;

import android.app.Activity;

import com.qq.e.o.x.DActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityStack {

    /**
     * Shared by all callers; adding the same activity twice keeps both entries.
     */
    private static CopyOnWriteArrayList<DActivity> activityList = new CopyOnWriteArrayList<DActivity>();
    public static int splashFlag = 0;

    public static void addActivity(DActivity activity) {
        activityList.add(activity);
    }

    public static boolean isActivityForeground(Class<? extends DActivity> clazz) {
        for (DActivity activity : activityList) {
            // getClass().equals matches only instances whose runtime class is exactly clazz;
            // subclasses are not counted.
            if (activity.getClass().equals(clazz)) {
                if (activity.isForeground()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * @param clazz activity class whose instances are removed and finished
     */
    public static void finishActivities(Class<? extends DActivity> clazz) {
        for (DActivity activity : activityList) {
            if (activity.getClass().equals(clazz)) {
                // Removing inside the loop is allowed because the iterator walks the snapshot
                // taken when the loop began.
                activityList.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    public static void finishAllActivities(String flag) {
        LogUtils.logError("remove all activities ");
        if("wv_splash".equals(flag)){
            splashFlag = 1;
        }
        for (Activity activity : activityList) {
            LogUtils.logError("activity : " + activity.getClass());
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }


    public static void handleBackPress(){
        // The first back press after finishAllActivities("wv_splash") only resets the flag to 0.
        // Any other press finishes instances of exactly DActivity, not of its subclasses.
        if(1 == splashFlag){
            splashFlag = 0;
        }else{
            finishActivities(DActivity.class);
        }
    }
}
