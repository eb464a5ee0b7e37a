/*
 * Holds chat room detail records read from the "GroupInfo" JSON key.
 */
package com.my.true8.model.im;

import com.google.gson.annotations.SerializedName;
import com.my.true8.model.ChatRoomDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatroomInfos {
    @SerializedName("GroupInfo")
    private List<ChatRoomDetailInfo> groupInfo = new ArrayList<ChatRoomDetailInfo>();

    public List<ChatRoomDetailInfo> getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(List<ChatRoomDetailInfo> groupInfo) {
        this.groupInfo = groupInfo;
    }
}
