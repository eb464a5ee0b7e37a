// Stands in for the Tencent IM SDK's TIMUserStatusListener.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    /** The same id logged in from another client (a login with another userSig). */
    void onForceOffline();

    void onUserSigExpired();
}
