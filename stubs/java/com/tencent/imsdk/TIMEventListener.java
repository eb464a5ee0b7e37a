// Part of the Tencent IM SDK stand-in (no counterpart of its own): what the service tells the logged-in user.
// The presentation layer's event classes implement it and register with TIMManager; calls come on the main thread.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.List;

public interface TIMEventListener {
    default void onNewMessages(List<TIMMessage> messages) {
    }

    default void onMessageRevoked(TIMMessageLocator locator) {
    }

    default void onMemberJoin(String groupId, List<TIMGroupMemberInfo> members) {
    }

    default void onMemberQuit(String groupId, List<TIMGroupMemberInfo> members) {
    }

    default void onGroupDeleted(String groupId) {
    }

    /** A friend request waits for this user's answer (given by adding the requester back). */
    default void onFriendRequest(String from, String wording) {
    }

    default void onFriendAdded(String identifier) {
    }

    default void onFriendDeleted(String identifier) {
    }
}
