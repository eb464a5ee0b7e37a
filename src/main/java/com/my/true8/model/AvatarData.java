/*
 * The reply to an avatar upload: the common error fields plus the avatar value.
 */
package com.my.true8.model;

/**
 * 上传头像的返回
 * */
public class AvatarData extends BaseRetData {

    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
