// Stands in for the Tencent IM SDK's TIMConversationExt: a conversation's unread count.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMConversation;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    /** Messages received since the conversation was last read. */
    public long getUnreadMessageNum() {
        return ImServer.unread(conversation);
    }
}
