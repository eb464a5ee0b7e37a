/*
 * Holds the chatroom-list reply: the BaseRetData fields plus data, which stays an empty
 * ChatroomInfos when the JSON omits it.
 */
package com.my.true8.util;

import com.my.true8.model.BaseRetData;
import com.my.true8.model.im.ChatroomInfos;

public class GetAllChatroomRsp extends BaseRetData {

    private ChatroomInfos data=new ChatroomInfos();

    public ChatroomInfos getData() {
        return data;
    }

    public void setData(ChatroomInfos data) {
        this.data = data;
    }
}
