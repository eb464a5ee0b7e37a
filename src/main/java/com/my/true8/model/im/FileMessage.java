/*
 * A file message built from one file element holding the local path, with the path's last segment
 * as the file name. save copies from that path through saveFile, and the bubble shows the summary
 * then the name, so /sdcard/a.pdf displays as "[文件] a.pdf".
 */
package com.my.true8.model.im;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMMessage;

import java.io.File;

/**
 * 文件消息
 */
public class FileMessage extends Message {

    public FileMessage(TIMMessage message) {
        this.message = message;
    }

    public FileMessage(String filePath) {
        message = new TIMMessage();
        TIMFileElem elem = new TIMFileElem();
        elem.setPath(filePath);
        elem.setFileName(new File(filePath).getName());
        message.addElement(elem);
    }

    @Override
    public String getSummary() {
        return "[文件]";
    }

    @Override
    public void save() {
        saveFile(((TIMFileElem) message.getElement(0)).getPath());
    }

    @Override
    protected void showContent(FrameLayout bubble, TextView text, Context context) {
        text.setText(getSummary() + " " + ((TIMFileElem) message.getElement(0)).getFileName());
    }
}
