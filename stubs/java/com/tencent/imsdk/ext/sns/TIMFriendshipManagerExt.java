// Stands in for the Tencent IM SDK's TIMFriendshipManagerExt: the current user adds and deletes friends.
package com.tencent.imsdk.ext.sns;

import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TIMFriendshipManagerExt {
    private static final TIMFriendshipManagerExt instance = new TIMFriendshipManagerExt();

    public static TIMFriendshipManagerExt getInstance() {
        return instance;
    }

    /**
     * One result per request. A user who needs to confirm gets a waiting request (and is told); adding back a
     * user whose request waits confirms it.
     */
    public void addFriend(List<TIMAddFriendRequest> requests, TIMValueCallBack<List<TIMFriendResult>> cb) {
        if (TIMManager.getInstance().getLoginUser().isEmpty()) {
            ImServer.refuse(cb, ImServer.ERR_NOT_LOGGED_IN);
            return;
        }
        List<TIMFriendResult> results = new ArrayList<>();
        for (TIMAddFriendRequest r : requests) {
            ImServer.addFriend(r.identifier, r.wording);
            results.add(new TIMFriendResult(r.identifier));
        }
        ImServer.give(cb, results);
    }

    /**
     * The friend requests waiting for the current user's answer (requester's IM id -> wording), oldest first. The
     * answer is given by adding the requester back.
     */
    public Map<String, String> getPendingRequests() {
        return ImServer.friendRequests();
    }

    /** The current user's friends. */
    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> cb) {
        if (TIMManager.getInstance().getLoginUser().isEmpty()) {
            ImServer.refuse(cb, ImServer.ERR_NOT_LOGGED_IN);
            return;
        }
        ImServer.give(cb, ImServer.friends());
    }

    public void delFriend(DeleteFriendParam param, TIMValueCallBack<List<TIMFriendResult>> cb) {
        if (TIMManager.getInstance().getLoginUser().isEmpty()) {
            ImServer.refuse(cb, ImServer.ERR_NOT_LOGGED_IN);
            return;
        }
        List<TIMFriendResult> results = new ArrayList<>();
        for (String id : param.users) {
            ImServer.deleteFriend(id);
            results.add(new TIMFriendResult(id));
        }
        ImServer.give(cb, results);
    }

    public static class DeleteFriendParam {
        List<String> users = new ArrayList<>();

        /** Only TIM_FRIEND_DEL_BOTH exists: a friendship always ends on both sides. */
        public DeleteFriendParam setType(TIMDelFriendType type) {
            return this;
        }

        public DeleteFriendParam setUsers(List<String> users) {
            this.users = users;
            return this;
        }
    }
}
