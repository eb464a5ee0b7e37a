// Stand-in for Umeng push's com.umeng.message.PushAgent (no registry serves it). Plain stand-in:
// there is no push service, so the aliases are kept in this process only.
package com.umeng.message;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {

    private final Map<String, String> aliases = new HashMap<>();

    /** Binds the alias of the given type to this device. */
    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        aliases.put(type, alias);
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
