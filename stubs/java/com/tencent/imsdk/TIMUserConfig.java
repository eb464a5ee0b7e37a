// Stands in for the Tencent IM SDK's TIMUserConfig: the listeners of the user who logs in.
package com.tencent.imsdk;

public class TIMUserConfig {
    TIMUserStatusListener statusListener;

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        statusListener = listener;
        return this;
    }

    /** The in-process service never loses its connection, so this listener is never called. */
    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        return this;
    }
}
