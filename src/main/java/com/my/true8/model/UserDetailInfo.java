/*
 * Adds read-only gender and profile text to the basic user fields.
 */
package com.my.true8.model;

/**
 * 用户的详细信息：在基本信息之外还有性别和简介
 * */
public class UserDetailInfo extends UserBaseInfo {

    private String gender;
    private String profile;

    public String getGender() {
        return gender;
    }

    public String getProfile() {
        return profile;
    }
}
