package com.my.true8.model.im;

/**
 * Parameters every game action carries: who sends it and to whom. The field names are the wire format shared
 * between app clients (spelled "reciever").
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

    public String getRecieverId() {
        return recieverId;
    }

    public void setRecieverId(String recieverId) {
        this.recieverId = recieverId;
    }

    public String getRecieverName() {
        return recieverName;
    }

    public void setRecieverName(String recieverName) {
        this.recieverName = recieverName;
    }

    /** Copies the sender and receiver of another parameter set. */
    public void setUserInfo(GameActionParamBase userInfo) {
        senderId = userInfo.senderId;
        senderName = userInfo.senderName;
        recieverId = userInfo.recieverId;
        recieverName = userInfo.recieverName;
    }
}
