/*
 * Builds an outgoing short-video message from a video path, a cover path and a duration, or wraps
 * a received one. The bubble shows only the summary text, because the base showContent is not
 * overridden.
 */
package com.my.true8.model.im;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUGCElem;

/**
 * 小视频消息: a recorded video with its cover.
 */
public class UGCMessage extends Message {

    public UGCMessage(TIMMessage message) {
        this.message = message;
    }

    public UGCMessage(String videoPath, String coverPath, long duration) {
        message = new TIMMessage();
        TIMUGCElem elem = new TIMUGCElem();
        elem.setVideoPath(videoPath);
        elem.setCoverPath(coverPath);
        elem.setDuration(duration);
        message.addElement(elem);
    }

    @Override
    public String getSummary() {
        return "[小视频]";
    }
}
