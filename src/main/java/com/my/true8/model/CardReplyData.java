/*
 * Response for a page of replies: the replies in replydb, a single reply, the thread typed as
 * Forum, a string total and an int nextpage.
 */
package com.my.true8.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取Card回复列表的返回
 * */
public class CardReplyData extends BaseRetData{
    private String total;
    private int nextpage;
    private CardBase reply;
    /**
     * Starts as an empty list, so it can be iterated even when nothing was set; setReplydb can
     * still replace it with null.
     */
    private List<CardBase> replydb = new ArrayList<>();
    private Forum thread;

    public int getNextpage() {
        return nextpage;
    }

    public void setNextpage(int nextpage) {
        this.nextpage = nextpage;

    }

    public CardBase getReply() {
        return reply;
    }

    public void setReply(CardBase reply) {
        this.reply = reply;
    }

    public List<CardBase> getReplydb() {
        return replydb;
    }

    public void setReplydb(List<CardBase> replydb) {
        this.replydb = replydb;
    }

    public Forum getThread() {
        return thread;
    }

    public void setThread(Forum thread) {
        this.thread = thread;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
