// Stands in for the Tencent IM SDK's TIMFriendResult: the answer for one user of a friend operation.
package com.tencent.imsdk.ext.sns;

/**
 * Only the id is kept; the SDK's result also carries a result code for each user.
 */
public class TIMFriendResult {
    private final String identifier;

    TIMFriendResult(String identifier) {
        this.identifier = identifier;
    }

    /** Spelled as the app calls it. */
    public String getIdentifer() {
        return identifier;
    }
}
