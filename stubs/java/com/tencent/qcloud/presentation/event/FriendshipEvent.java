// Stands in for the Tencent IM demo's FriendshipEvent: friend requests and friend-list changes of the logged-in
// user, handed to its observers as a NotifyCmd on the main thread.
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMEventListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserConfig;

import java.util.Observable;

public class FriendshipEvent extends Observable implements TIMEventListener {
    private static final FriendshipEvent instance = new FriendshipEvent();

    private FriendshipEvent() {
        TIMManager.getInstance().addEventListener(this);
    }

    public static FriendshipEvent getInstance() {
        return instance;
    }

    /** Listening starts when the instance is made; the config is returned as it is. */
    public TIMUserConfig init(TIMUserConfig config) {
        return config;
    }

    @Override
    public void onFriendRequest(String from, String wording) {
        notify(NotifyType.ADD_REQ, from, wording);
    }

    @Override
    public void onFriendAdded(String identifier) {
        notify(NotifyType.ADD, identifier, null);
    }

    @Override
    public void onFriendDeleted(String identifier) {
        notify(NotifyType.DEL, identifier, null);
    }

    private void notify(NotifyType type, String identifier, String wording) {
        setChanged();
        notifyObservers(new NotifyCmd(type, identifier, wording));
    }

    /** ADD_REQ: a request waits for this user's answer; ADD, DEL: a friend came or went. */
    public enum NotifyType {
        ADD_REQ, ADD, DEL
    }

    /** data: the other user's IM id; data2: the request's wording (ADD_REQ only). */
    public static class NotifyCmd {
        public final NotifyType type;
        public final Object data;
        public final Object data2;

        NotifyCmd(NotifyType type, Object data, Object data2) {
            this.type = type;
            this.data = data;
            this.data2 = data2;
        }
    }
}
