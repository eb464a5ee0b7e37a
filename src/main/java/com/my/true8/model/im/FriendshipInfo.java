/*
 * A process-wide cache of the logged-in IM account's friends, kept in one default group. refresh
 * records the current login user and asks for the friend list asynchronously. On success it
 * replaces groups and friends, saves them through ChatInfoUtil, and notifies observers.
 * getInstance refreshes again whenever the login user differs from the recorded one, and every
 * FriendshipEvent command except an add request also refreshes. clear unregisters from events and
 * drops the singleton, so the next getInstance builds a new one.
 */
package com.my.true8.model.im;

import com.my.true8.coom.BaseApplication;
import com.my.true8.R;
import com.my.true8.util.ChatInfoUtil;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;
import com.tencent.qcloud.presentation.event.FriendshipEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 好友列表的缓存：登录后取一次，好友增删时（FriendshipEvent）重新获取；有变化时通知观察者
 */
public class FriendshipInfo extends Observable implements Observer {

    private static FriendshipInfo instance;

    private List<String> groups = new ArrayList<>();
    /**
     * Keyed by group name. A successful refresh always leaves exactly one key, the default group
     * name.
     */
    private Map<String, List<FriendProfile>> friends = new HashMap<>();
    /** 缓存的是哪个 IM 账号的好友（未登录时为 ""） */
    private String user;

    private FriendshipInfo() {
        FriendshipEvent.getInstance().addObserver(this);
        refresh();
    }

    public synchronized static FriendshipInfo getInstance() {
        if (instance == null) {
            instance = new FriendshipInfo();
        } else if (!TIMManager.getInstance().getLoginUser().equals(instance.user)) {
            // 换了登录账号（或登录前创建）时重新获取
            instance.refresh();
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Incoming friend requests leave the list unchanged, so only the other command types
        // trigger a full refetch.
        if (data instanceof FriendshipEvent.NotifyCmd
                && ((FriendshipEvent.NotifyCmd) data).type != FriendshipEvent.NotifyType.ADD_REQ) {
            refresh();
        }
    }

    private void refresh() {
        // user is recorded before the reply arrives, so later getInstance calls for the same
        // account do not start another refresh while this one is pending.
        user = TIMManager.getInstance().getLoginUser();
        TIMFriendshipManagerExt.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                String group = BaseApplication.getContext().getString(R.string.default_group_name);
                List<FriendProfile> list = new ArrayList<>();
                for (TIMUserProfile profile : profiles) {
                    list.add(new FriendProfile(profile));
                }
                // The old data is cleared only when the new list arrives, so readers keep the
                // previous list until then.
                groups.clear();
                friends.clear();
                groups.add(group);
                friends.put(group, list);
                ChatInfoUtil.saveFriendsInfo();
                setChanged();
                notifyObservers();
            }
        });
    }

    /**
     * Scans every group linearly, and returns false before the first successful refresh.
     */
    public boolean isFriend(String identify) {
        for (List<FriendProfile> list : friends.values()) {
            for (FriendProfile profile : list) {
                if (profile.getIdentify().equals(identify)) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<String> getGroups() {
        return groups;
    }

    public Map<String, List<FriendProfile>> getFriends() {
        return friends;
    }

    /** 退出登录时清空，下次登录后重新获取 */
    public void clear() {
        FriendshipEvent.getInstance().deleteObserver(this);
        synchronized (FriendshipInfo.class) {
            // Checked under the class lock, so calling clear on a stale instance does not discard
            // a newer singleton.
            if (instance == this) {
                instance = null;
            }
        }
    }
}
