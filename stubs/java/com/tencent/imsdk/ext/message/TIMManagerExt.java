// Stands in for the Tencent IM SDK's TIMManagerExt: the current user's conversation list.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;

import java.util.List;

public class TIMManagerExt {
    private static final TIMManagerExt instance = new TIMManagerExt();

    public static TIMManagerExt getInstance() {
        return instance;
    }

    public List<TIMConversation> getConversationList() {
        return ImServer.conversations();
    }

    /** Takes the conversation off the list; its messages stay and it comes back with the next one. */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        return ImServer.deleteConversation(type, peer, false);
    }

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return ImServer.deleteConversation(type, peer, true);
    }
}
