/*
 * Chat room details as the server sends them. ownerName and avatar are the only settable fields
 * and are filled in afterwards for the owner.
 */
package com.my.true8.model;

/**
 * 聊天室信息：id、房主（IM 账号）、名称、人数；房主的昵称和头像由本地补充
 * */
public class ChatRoomDetailInfo {

    private String id;
    private String owner;
    private String name;
    /**
     * The member count, as the number of affiliations the server reports for the room.
     */
    private int affiliations_count;
    private String ownerName;
    private String avatar;

    public String getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public int getAffiliations_count() {
        return affiliations_count;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
