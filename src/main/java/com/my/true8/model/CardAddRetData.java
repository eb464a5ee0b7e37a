/*
 * Carries the CardAddResult returned after publishing a card; it stays null until set.
 */
package com.my.true8.model;

/**
 * 发表card后的返回数据
 * */
public class CardAddRetData extends BaseRetData{

    private CardAddResult data;

    public CardAddResult getData() {
        return data;
    }

    public void setData(CardAddResult data) {
        this.data = data;
    }
}
