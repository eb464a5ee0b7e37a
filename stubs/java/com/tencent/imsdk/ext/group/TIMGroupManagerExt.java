// Stands in for the Tencent IM SDK's TIMGroupManagerExt: group members, listed and removed.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMGroupManagerExt {
    private static final TIMGroupManagerExt instance = new TIMGroupManagerExt();

    public static TIMGroupManagerExt getInstance() {
        return instance;
    }

    /** The members, owner first (only a member may ask). */
    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        ImServer.members(groupId, cb);
    }

    /** The owner removes members: one result per removed member. */
    public void deleteGroupMember(DeleteMemberParam param, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        ImServer.kick(param.groupId, param.userIds, cb);
    }

    public static class DeleteMemberParam {
        final String groupId;
        final List<String> userIds;

        public DeleteMemberParam(String groupId, List<String> userIds) {
            this.groupId = groupId;
            this.userIds = userIds;
        }

        /** The reason is not kept. */
        public DeleteMemberParam setReason(String reason) {
            return this;
        }
    }
}
