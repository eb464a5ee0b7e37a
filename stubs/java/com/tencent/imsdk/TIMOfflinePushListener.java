// Stands in for the Tencent IM SDK's TIMOfflinePushListener (offline push; the in-process service sends none).
package com.tencent.imsdk;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
