/*
 * Holds the sender and receiver ids and names that game action parameter types extend. The getters
 * and setters pass straight through to the four fields, and setUserInfo copies all four at once
 * from another instance.
 */
package com.my.true8.model.im;

/**
 * Parameters every game action carries: who sends it and to whom. The field names are the wire format shared
 * between app clients (spelled "reciever"); the accessors use the usual spelling.
 */
public class GameActionParamBase {
    private String senderId;
    private String senderName;
    private String recieverId;
    private String recieverName;

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverId() {
        return recieverId;
    }

    public void setReceiverId(String receiverId) {
        this.recieverId = receiverId;
    }

    public String getReceiverName() {
        return recieverName;
    }

    public void setReceiverName(String receiverName) {
        this.recieverName = receiverName;
    }

    /** Copies the sender and receiver of another parameter set. */
    public void setUserInfo(GameActionParamBase userInfo) {
        // userInfo must be non-null because its fields are read directly. Only the String
        // references are copied, and since Strings are immutable neither object can change the
        // other's values.
        senderId = userInfo.senderId;
        senderName = userInfo.senderName;
        recieverId = userInfo.recieverId;
        recieverName = userInfo.recieverName;
    }
}
