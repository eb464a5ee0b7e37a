// Stands in for the Tencent IM SDK's TIMMessageLocator: names a message (here, for a revoke).
package com.tencent.imsdk.ext.message;

public class TIMMessageLocator {
    final long uniqueId;

    public TIMMessageLocator(long uniqueId) {
        this.uniqueId = uniqueId;
    }
}
