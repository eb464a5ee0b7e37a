// Stands in for the Tencent IM SDK's TIMMessageStatus: the state of a message.
package com.tencent.imsdk;

public enum TIMMessageStatus {
    Sending, SendSucc, SendFail, HasDeleted, HasRevoked
}
