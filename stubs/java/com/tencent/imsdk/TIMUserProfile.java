// Stands in for the Tencent IM SDK's TIMUserProfile: a user's IM profile. Nickname and remark are never null.
package com.tencent.imsdk;

public class TIMUserProfile {
    private final String identifier;

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** The service keeps no nicknames (the app's profiles live on its own server). */
    public String getNickName() {
        return "";
    }

    /**
     * Always "" here, while the SDK returns the remark set for the friend.
     */
    public String getRemark() {
        return "";
    }
}
