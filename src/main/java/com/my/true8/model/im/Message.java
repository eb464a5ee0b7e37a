package com.my.true8.model.im;

import android.os.Environment;
import android.util.Log;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMMessageExt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 消息数据基类: wraps one TIMMessage for the chat list.
 */
public abstract class Message {

    protected TIMMessage message;

    /** Whether the time is shown above this message. */
    private boolean hasTime;

    /** A note shown with the message, such as why it was refused. */
    private String desc;

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * 是否显示时间: with no message before it, or when the one before is more than 5 minutes older.
     */
    public void setHasTime(TIMMessage message) {
        hasTime = message == null || this.message.timestamp() - message.timestamp() > 300;
    }

    /** 消息摘要 */
    public abstract String getSummary();

    public boolean isSendFail() {
        return message.status() == TIMMessageStatus.SendFail;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /** 删除本地消息 */
    public void remove() {
        new TIMMessageExt(message).remove();
    }

    /** 保存消息: only pictures and files have something to save. */
    public void save() {
    }

    /** Copies the file into the public Download folder. */
    protected static void saveFile(String path) {
        if (path == null || !new File(path).isFile()) return;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        try {
            dir.mkdirs();
            Files.copy(new File(path).toPath(), new File(dir, new File(path).getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.w("Message", "save failed: " + path, e);
        }
    }
}
