/*
 * The reply to a request for one's own profile: error fields plus one UserDetailInfo in data.
 */
package com.my.true8.model;

/**
 * 获取自己资料的返回
 * */
public class UserDetailInfoRetData extends BaseRetData {

    private UserDetailInfo data;

    public UserDetailInfo getData() {
        return data;
    }
}
