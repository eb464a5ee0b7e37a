/*
 * Holds the recommended users from the response as UserDetailInfo entries, in a list that starts
 * empty rather than null.
 */
package com.my.true8.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 获得推荐用户列表的返回
 * */
public class RecommendUserRetData extends BaseRetData{
    private List<UserDetailInfo> data = new ArrayList<>();

    public List<UserDetailInfo> getData() {
        return data;
    }

    public void setData(List<UserDetailInfo> data) {
        this.data = data;
    }

}
