/*
 * The data shown on a user's home page, a standalone class rather than a UserBaseInfo subtype. It
 * holds identity, gender, last visit and profile, plus counters for posts, popularity, level,
 * praises, despises and escapes. Every value, the counters included, is a string, so callers parse
 * numbers themselves.
 */
package com.my.true8.model;

/**
 * 用户主页的信息：资料和各项计数
 * */
public class UserDetailPlus {

    private String uid;
    private String username;
    private String avatar;
    private String gender;
    private String lastvisit;
    private String profile;
    private String postnum;
    private String popularity;
    private String userlv;
    private String praisednum;
    private String despisenum;
    private String escapenum;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getLastvisit() {
        return lastvisit;
    }

    public String getProfile() {
        return profile;
    }

    public String getPostnum() {
        return postnum;
    }

    public String getPopularity() {
        return popularity;
    }

    public String getUserlv() {
        return userlv;
    }

    public String getPraisednum() {
        return praisednum;
    }

    public String getDespisenum() {
        return despisenum;
    }

    public String getEscapenum() {
        return escapenum;
    }
}
