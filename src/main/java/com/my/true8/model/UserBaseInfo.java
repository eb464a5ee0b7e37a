/*
 * Basic user identity as uid, username and avatar. The copy constructor copies imId as well, which
 * only a live object still holds after construction.
 */
package com.my.true8.model;

import java.io.Serializable;

/**
 * 用户的基本信息：uid、用户名、头像；imId 为本地计算的 IM 账号（ConstantValue.PREFIX + uid）
 * */
public class UserBaseInfo implements Serializable {

    private String uid;
    private String username;
    private String avatar;
    /**
     * Transient, so it is not written when the object is serialized. A deserialized copy has a
     * null imId until setImId is called again.
     */
    private transient String imId;

    public UserBaseInfo() {
    }

    public UserBaseInfo(String uid, String username, String avatar) {
        this.uid = uid;
        this.username = username;
        this.avatar = avatar;
    }

    public UserBaseInfo(UserBaseInfo info) {
        this(info.uid, info.username, info.avatar);
        this.imId = info.imId;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }
}
