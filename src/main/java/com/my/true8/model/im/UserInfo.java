/*
 * Eagerly created singleton that holds the logged-in IM id and signature. Both stay null until
 * set, and there is no synchronization, so all callers share one mutable instance.
 */
package com.my.true8.model.im;

/**
 * 当前登录 IM 的身份：IM 账号（PREFIX + uid）和签名
 */
public class UserInfo {

    private static UserInfo instance = new UserInfo();

    private String id;
    private String userSig;

    public static UserInfo getInstance() {
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }
}
