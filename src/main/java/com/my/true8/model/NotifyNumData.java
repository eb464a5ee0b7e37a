/*
 * The unread notification count, which the server sends as a string in nums.
 */
package com.my.true8.model;

/**
 * 未读通知数的返回
 * */
public class NotifyNumData extends BaseRetData {

    private String nums;

    public String getNums() {
        return nums;
    }
}
