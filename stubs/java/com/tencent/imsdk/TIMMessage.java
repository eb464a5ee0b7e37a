// Stands in for the Tencent IM SDK's TIMMessage: a message made of elements. Every user holds their own copy of a
// message they sent or received; its conversation says whose copy it is.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    final List<TIMElem> elems;
    String sender = "";
    TIMConversation conversation;
    long uniqueId;
    long time = System.currentTimeMillis() / 1000;
    TIMMessageStatus status = TIMMessageStatus.Sending;

    public TIMMessage() {
        elems = new ArrayList<>();
    }

    /** The copy of a sent message that another user receives. */
    TIMMessage(TIMMessage sent, TIMConversation conversation) {
        elems = sent.elems;
        sender = sent.sender;
        uniqueId = sent.uniqueId;
        time = sent.time;
        status = sent.status;
        this.conversation = conversation;
    }

    public void addElement(TIMElem elem) {
        elems.add(elem);
    }

    /** The element at index i, or null past the last one. */
    public TIMElem getElement(int i) {
        return i < elems.size() ? elems.get(i) : null;
    }

    public int getElementCount() {
        return elems.size();
    }

    /** The sender's IM id. */
    public String getSender() {
        return sender;
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** The same on the sender's copy and on every receiver's copy. */
    public long getMsgUniqueId() {
        return uniqueId;
    }

    /** Seconds since 1970. */
    public long timestamp() {
        return time;
    }

    /** True on the sender's own copy (and on a message not sent yet). */
    public boolean isSelf() {
        return conversation == null || sender.equals(conversation.owner);
    }

    public TIMConversation getConversation() {
        return conversation;
    }
}
