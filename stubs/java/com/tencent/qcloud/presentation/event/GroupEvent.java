// Stands in for the Tencent IM demo's GroupEvent: group changes the logged-in user is told of, handed to its
// observers as a NotifyCmd on the main thread.
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMEventListener;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserConfig;

import java.util.List;
import java.util.Observable;

public class GroupEvent extends Observable implements TIMEventListener {
    private static final GroupEvent instance = new GroupEvent();

    private GroupEvent() {
        TIMManager.getInstance().addEventListener(this);
    }

    public static GroupEvent getInstance() {
        return instance;
    }

    /** Listening starts when the instance is made; the config is returned as it is. */
    public TIMUserConfig init(TIMUserConfig config) {
        return config;
    }

    @Override
    public void onMemberJoin(String groupId, List<TIMGroupMemberInfo> members) {
        notify(NotifyType.MEMBERJOIN, groupId, members);
    }

    @Override
    public void onMemberQuit(String groupId, List<TIMGroupMemberInfo> members) {
        notify(NotifyType.MEMBERQUIT, groupId, members);
    }

    @Override
    public void onGroupDeleted(String groupId) {
        notify(NotifyType.DEL, groupId, null);
    }

    private void notify(NotifyType type, String groupId, List<TIMGroupMemberInfo> members) {
        setChanged();
        notifyObservers(new NotifyCmd(type, groupId, members));
    }

    public enum NotifyType {
        MEMBERJOIN, MEMBERQUIT, DEL
    }

    /** data: the group id; data2: the members who joined or left (a List of TIMGroupMemberInfo). */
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
