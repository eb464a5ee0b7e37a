/*
 * Response for another user's home page: the profile in info and that user's posts as CardBrief
 * entries in threads, both null until set.
 */
package com.my.true8.model;

import java.util.List;

/**
 * 获取他人主页数据的返回
 * */
public class TaMainPageData extends BaseRetData{
    private UserDetailPlus info;
    private List<CardBrief> threads;

    public UserDetailPlus getInfo() {
        return info;
    }

    public void setInfo(UserDetailPlus info) {
        this.info = info;
    }

    public List<CardBrief> getThreads() {
        return threads;
    }

    public void setThreads(List<CardBrief> threads) {
        this.threads = threads;
    }
}
