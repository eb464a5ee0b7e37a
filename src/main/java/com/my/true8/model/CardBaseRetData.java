/*
 * The reply to a card list request: one page of CardBrief items, plus nextpage to use for the
 * following request.
 */
package com.my.true8.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取Card列表的返回
 * */
public class CardBaseRetData extends BaseRetData {

    private int nextpage;
    private List<CardBrief> data = new ArrayList<>();

    public List<CardBrief> getData() {
        return data;
    }

    public int getNextpage() {
        return nextpage;
    }
}
