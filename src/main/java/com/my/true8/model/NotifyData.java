/*
 * One notification item: the thread id and title, the rpid and post title used for floor replies,
 * and the replying users. The reply user list defaults to an empty list rather than null.
 */
package com.my.true8.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条通知：type 为 "threadreply" 时是对帖子的回复，否则是对楼层的回复
 * */
public class NotifyData {

    private String type;
    private String thread_id;
    private String rpid;
    private String thread_title;
    private String post_title;
    private List<UserBaseInfo> reply_user = new ArrayList<>();

    public String getType() {
        return type;
    }

    public String getThread_id() {
        return thread_id;
    }

    public String getRpid() {
        return rpid;
    }

    public String getThread_title() {
        return thread_title;
    }

    public String getPost_title() {
        return post_title;
    }

    public List<UserBaseInfo> getReply_user() {
        return reply_user;
    }
}
