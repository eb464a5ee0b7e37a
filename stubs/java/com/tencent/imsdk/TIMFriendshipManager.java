// Stands in for the Tencent IM SDK's TIMFriendshipManager: the logged-in user's own profile settings.
package com.tencent.imsdk;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void modifyProfile(ModifyUserProfileParam param, TIMCallBack cb) {
        ImServer.setAllowType(param.allowType, cb);
    }

    public static class ModifyUserProfileParam {
        TIMFriendAllowType allowType;

        public ModifyUserProfileParam setAllowType(TIMFriendAllowType type) {
            allowType = type;
            return this;
        }
    }
}
