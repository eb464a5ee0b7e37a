// Stand-in for MobTech's com.mob.MobSDK (no registry serves it): init keeps the application
// context, which the ShareSDK stand-ins use for their own preferences.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The context given to init, or null before init. */
    public static Context getContext() {
        return context;
    }
}
