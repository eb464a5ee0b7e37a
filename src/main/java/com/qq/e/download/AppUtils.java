/*
 * Collects helpers that the ad code shares: string storage in one private preferences file,
 * launching the SDK's web activity with landing-page JSON, and checking that an intent has a
 * handler.
 */
package com.qq.e.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.qq.e.o.x.DActivity;

public final class AppUtils {

    private static final String PREFS = "qq_e_ad";

    public static void savePref(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static String getPref(Context ctx, String key) {
        // A key that was never saved reads back as an empty string, not null.
        return prefs(ctx).getString(key, "");
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The SDK keeps some of its strings hidden; they stay hidden here: nothing is decoded and the
     * argument comes back as it was given.
     */
    public static String decodeBase64(String hidden) {
        return hidden;
    }

    /**
     * Opens a landing page ({@link com.qq.e.o.h5.LandingPage} JSON) in the SDK's own web activity.
     */
    public static void openUrlInWebView(Context ctx, String json) {
        Intent intent = new Intent(ctx, DActivity.class);
        intent.putExtra(DActivity.EXTRA_AD_DATA, json);
        // NEW_TASK lets ctx be an application or service context, which cannot start an activity
        // without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static boolean isIntentResolvable(Context ctx, Intent intent) {
        // Lets callers check first, because startActivity throws ActivityNotFoundException for an
        // intent no app handles.
        return intent.resolveActivity(ctx.getPackageManager()) != null;
    }
}
