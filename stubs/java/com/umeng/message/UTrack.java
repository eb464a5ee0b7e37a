// Stand-in for Umeng push's com.umeng.message.UTrack (no registry serves it).
package com.umeng.message;

public class UTrack {

    /** The outcome of an alias call. */
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
