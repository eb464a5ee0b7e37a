/*
 * Wraps one user's detailed profile from the server response; uinfo is null until set.
 */
package com.my.true8.model;

/**
 * 获取服务器用户信息返回的数据
 * */
public class UserInfoRetData extends BaseRetData{

    private UserDetailInfo uinfo;

    public UserDetailInfo getUinfo() {
        return uinfo;
    }

    public void setUinfo(UserDetailInfo uinfo) {
        this.uinfo = uinfo;
    }
}
