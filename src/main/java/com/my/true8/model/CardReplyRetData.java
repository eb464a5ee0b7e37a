/*
 * Wraps the single CardBase returned after posting a reply; data is null until set.
 */
package com.my.true8.model;

/**
 * 回复评论获取最新回复信息的返回数据
 * */
public class CardReplyRetData extends BaseRetData{
    private CardBase data;

    public CardBase getData() {
        return data;
    }

    public void setData(CardBase data) {
        this.data = data;
    }
}
