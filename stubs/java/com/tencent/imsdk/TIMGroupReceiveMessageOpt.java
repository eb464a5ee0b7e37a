// Stands in for the Tencent IM SDK's TIMGroupReceiveMessageOpt: how group messages are announced.
package com.tencent.imsdk;

public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify
}
