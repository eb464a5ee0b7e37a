// Stands in for the Tencent IM SDK's TIMOfflinePushNotification. The in-process service has no offline push,
// so none is ever made; doNotify would have nothing to show.
package com.tencent.imsdk;

import android.content.Context;

public class TIMOfflinePushNotification {
    /**
     * Always ReceiveAndNotify here; the SDK returns the group's own setting.
     */
    public TIMGroupReceiveMessageOpt getGroupReceiveMsgOpt() {
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    public void doNotify(Context context, int smallIconRes) {
    }
}
