/*
 * The reply to login, registration and profile edits. It carries the uhash that
 * ConstantValue.getToken mixes in and a Uinfo, which adds login-only fields to the full
 * UserDetailInfo profile.
 */
package com.my.true8.model;

/**
 * 登录、注册和修改资料的返回：uhash 和登录用户的信息
 * */
public class LoginData extends BaseRetData {

    private String uhash;
    private Uinfo uinfo;

    public String getUhash() {
        return uhash;
    }

    public Uinfo getUinfo() {
        return uinfo;
    }

    /**
     * 登录用户的信息，password 为服务器返回的密码，usersig 为 IM 登录签名，isnew 为 "0" 时是老用户
     * */
    public static class Uinfo extends UserDetailInfo {

        private String password;
        private String usersig;
        private String isnew;

        public String getPassword() {
            return password;
        }

        public String getUsersig() {
            return usersig;
        }

        public String getIsnew() {
            return isnew;
        }
    }
}
