/*
 * The reply to a notification list request: one page of NotifyData, plus nextpage to use for the
 * following request.
 */
package com.my.true8.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取通知列表的返回
 * */
public class NotifyRetData extends BaseRetData {

    private int nextpage;
    private List<NotifyData> data = new ArrayList<>();

    public List<NotifyData> getData() {
        return data;
    }

    public int getNextpage() {
        return nextpage;
    }
}
