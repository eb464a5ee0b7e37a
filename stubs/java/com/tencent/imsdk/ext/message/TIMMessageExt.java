// Stands in for the Tencent IM SDK's TIMMessageExt: local operations on one message.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMMessage;

public class TIMMessageExt {
    private final TIMMessage message;

    public TIMMessageExt(TIMMessage message) {
        this.message = message;
    }

    /** Deletes the message from its holder's store (the other copies stay). */
    public boolean remove() {
        return ImServer.remove(message);
    }

    /** Whether the locator points at this message (any user's copy of it). */
    public boolean checkEquals(TIMMessageLocator locator) {
        return locator != null && locator.uniqueId == message.getMsgUniqueId();
    }
}
