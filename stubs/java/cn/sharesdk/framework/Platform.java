// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (no registry serves it). Plain sign-in
// stand-in: no outside service is asked. showUser signs in a local stand-in identity: a user id
// kept for this install in the stand-in's own preferences and a new token for each sign-in.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {

    /** The action a showUser result reports. */
    private static final int ACTION_SHOW_USER = 1;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Single sign-on through an installed client is not offered here either way. */
    public void SSOSetting(boolean disable) {
    }

    /** The stand-in is its own client. */
    public boolean isClientValid() {
        // Always true here, unlike ShareSDK, where this reports whether the platform's own app is
        // installed.
        return true;
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.set(null, null);
    }

    /** Signs in and reports the user through the listener's onComplete, on the main thread. */
    public void showUser(String account) {
        // The account argument is ignored. The result map carries only userId, not the platform
        // profile fields that ShareSDK reports.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context ctx = MobSDK.getContext();
                if (ctx == null) {
                    if (listener != null) {
                        listener.onError(Platform.this, ACTION_SHOW_USER, new IllegalStateException("MobSDK.init was not called"));
                    }
                    return;
                }
                SharedPreferences prefs = ctx.getSharedPreferences("sharesdk_standin", Context.MODE_PRIVATE);
                String userId = prefs.getString(getName() + ".userId", null);
                if (userId == null) {
                    userId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                    prefs.edit().putString(getName() + ".userId", userId).apply();
                }
                db.set(UUID.randomUUID().toString().replace("-", "").toUpperCase(), userId);
                if (listener != null) {
                    HashMap<String, Object> user = new HashMap<>();
                    user.put("userId", userId);
                    listener.onComplete(Platform.this, ACTION_SHOW_USER, user);
                }
            }
        });
    }
}
