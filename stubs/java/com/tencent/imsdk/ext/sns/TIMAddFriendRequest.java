// Stands in for the Tencent IM SDK's TIMAddFriendRequest: a friend request to one user.
package com.tencent.imsdk.ext.sns;

public class TIMAddFriendRequest {
    final String identifier;
    String wording = "";

    public TIMAddFriendRequest(String identifier) {
        this.identifier = identifier;
    }

    public TIMAddFriendRequest setAddWording(String wording) {
        this.wording = wording;
        return this;
    }
}
