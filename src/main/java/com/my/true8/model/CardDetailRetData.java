/*
 * Response for one post: CardDetail entries in reads, the forum it belongs to, a total kept as a
 * string, and nextpage and replies as ints.
 */
package com.my.true8.model;

import java.util.List;

/**
 * 获取单个Card数据的返回
 * */
public class CardDetailRetData extends BaseRetData{
    private String total;
    private int nextpage;
    private int replies;
    private Forum forum;
    /**
     * Has no default value, so it is null until set; callers should check it before iterating.
     */
    private List<CardDetail> reads;
    public Forum getForum() {
        return forum;
    }

    public void setForum(Forum forum) {
        this.forum = forum;
    }

    public List<CardDetail> getReads() {
        return reads;
    }

    public void setReads(List<CardDetail> reads) {
        this.reads = reads;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public int getNextpage() {
        return nextpage;
    }

    public void setNextpage(int nextpage) {
        this.nextpage = nextpage;
    }

    public int getReplies() {
        return replies;
    }

    public void setReplies(int replies) {
        this.replies = replies;
    }
}
