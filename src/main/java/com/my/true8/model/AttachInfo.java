/*
 * Holds the attachment id the server returns for an uploaded file.
 */
package com.my.true8.model;

/**
 * 上传附件后服务器返回的附件信息
 * */
public class AttachInfo {

    private String aid;

    public String getAid() {
        return aid;
    }
}
