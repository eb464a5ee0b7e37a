// Stand-in for Umeng push's com.umeng.message.PushAgent (no registry serves it). Plain stand-in:
// there is no push service, so the aliases are kept in this process only.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {

    private static PushAgent instance;

    private final Map<String, String> aliases = new HashMap<>();

    /** The process's one agent. */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Binds the alias of the given type to this device. */
    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        aliases.put(type, alias);
        // Succeeds at once on the calling thread; Umeng's PushAgent calls back later, once its
        // push server replies.
        callback.onMessage(true, alias);
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callback) {
        boolean removed = alias.equals(aliases.get(type));
        if (removed) {
            aliases.remove(type);
        }
        callback.onMessage(removed, alias);
    }
}
