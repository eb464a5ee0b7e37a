/*
 * Response after uploading attached images: the returned AttachInfo entries, held in a list that
 * starts empty rather than null.
 */
package com.my.true8.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 附加图片上传后服务器返回的存储附加信息的数据
 * */
public class AttachPostRetData extends BaseRetData{
    private List<AttachInfo> data = new ArrayList<>();

    public List<AttachInfo> getData() {
        return data;
    }

    public void setData(List<AttachInfo> data) {
        this.data = data;
    }
}
