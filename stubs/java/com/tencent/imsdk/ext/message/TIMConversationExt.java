// Stands in for the Tencent IM SDK's TIMConversationExt: a conversation's unread count and latest messages.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;

import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    /** Messages received since the conversation was last read. */
    public long getUnreadMessageNum() {
        return ImServer.unread(conversation);
    }

    /** Up to count of the latest messages (of the logged-in user's copy), newest first. */
    public List<TIMMessage> getLastMsgs(long count) {
        return ImServer.history(conversation.getType(), conversation.getPeer(), null, (int) count);
    }
}
