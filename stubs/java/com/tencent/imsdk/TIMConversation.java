// Stands in for the Tencent IM SDK's TIMConversation: one user's conversation with a peer or a group.
package com.tencent.imsdk;

public class TIMConversation {
    final String owner;
    final TIMConversationType type;
    final String peer;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** The other user's IM id (C2C) or the group id. */
    public String getPeer() {
        return peer;
    }
}
