/*
 * The reply to posting a card, carrying only its tid.
 */
package com.my.true8.model;

/**
 * 发帖的结果
 * */
public class CardAddResult {

    private String tid;
}
