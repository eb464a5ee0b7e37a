/*
 * Common error fields of server replies, which subclasses extend with their own payload. Callers
 * check error_code for 0 before reading that payload.
 */
package com.my.true8.model;

/**
 * 服务器返回数据的基类：error_code 为 0 表示成功，否则 error_msg 为错误信息
 * */
public class BaseRetData {

    private int error_code;
    private String error_msg;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }
}
