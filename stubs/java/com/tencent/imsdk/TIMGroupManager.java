// Stands in for the Tencent IM SDK's TIMGroupManager: the current user creates, joins, quits and deletes groups.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /** The creator becomes owner and first member; the new group's id comes back. A blank name gives 80001. */
    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> cb) {
        ImServer.createGroup(param.name, param.introduction, param.members, param.maxMembers, cb);
    }

    /** Joins at once (no approval); 10013 when already a member, 10014 when the group is full. */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        // The reason is dropped here; the SDK sends it with the join application.
        ImServer.joinGroup(groupId, cb);
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        ImServer.quitGroup(groupId, cb);
    }

    /** Only the owner may delete; the members are told. */
    public void deleteGroup(String groupId, TIMCallBack cb) {
        ImServer.deleteGroup(groupId, cb);
    }

    public static class CreateGroupParam {
        final String name;
        List<TIMGroupMemberInfo> members = new ArrayList<>();
        long maxMembers;
        String introduction = "";

        /** type is the kind of group ("ChatRoom"); every kind behaves the same here. */
        public CreateGroupParam(String type, String name) {
            this.name = name;
        }

        public void setMembers(List<TIMGroupMemberInfo> members) {
            this.members = members;
        }

        /** 0 (the default) means no cap. */
        public void setMaxMemberNum(long maxMemberNum) {
            this.maxMembers = maxMemberNum;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }
    }
}
