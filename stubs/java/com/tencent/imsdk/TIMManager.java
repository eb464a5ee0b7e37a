// Stands in for the Tencent IM SDK's TIMManager: this process's client of the in-process IM service (ImServer).
package com.tencent.imsdk;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    final Set<TIMEventListener> listeners = new LinkedHashSet<>();
    TIMUserStatusListener statusListener;

    public static TIMManager getInstance() {
        return instance;
    }

    /** A process starts: nobody is logged in here yet (what others hold stays on the service). */
    public void init(Context context, TIMSdkConfig config) {
        // The context and config are ignored here, while the SDK sets itself up from them.
        ImServer.processStarted();
    }

    /** The in-process service has no offline push, so this listener is never called. */
    public void setOfflinePushListener(TIMOfflinePushListener listener) {
    }

    public void setUserConfig(TIMUserConfig config) {
        statusListener = config.statusListener;
    }

    /** Registers a receiver of the logged-in user's messages and events (kept once however often it is added). */
    public void addEventListener(TIMEventListener listener) {
        synchronized (ImServer.class) {
            listeners.add(listener);
        }
    }

    /** Logs in; any non-empty userSig is accepted. Another user logging in here replaces the current one. */
    public void login(String identifier, String userSig, TIMCallBack cb) {
        ImServer.login(identifier, userSig, cb);
    }

    /** The logged-in user's IM id, "" when nobody is logged in. */
    public String getLoginUser() {
        return ImServer.loginUser();
    }

    public void logout(TIMCallBack cb) {
        ImServer.logout(cb);
    }
}
