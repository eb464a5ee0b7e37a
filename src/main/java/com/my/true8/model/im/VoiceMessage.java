/*
 * Voice chat message. It builds an outgoing sound element from a recorded file and its duration,
 * or wraps a received one. The bubble shows the clip's length, and a tap plays the element's path
 * through the shared MediaUtil player.
 */
package com.my.true8.model.im;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.true8.util.im.MediaUtil;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;

/**
 * 语音消息
 */
public class VoiceMessage extends Message {

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * @param duration 时长 (seconds)
     * @param filePath 语音文件
     */
    public VoiceMessage(long duration, String filePath) {
        message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(filePath);
        elem.setDuration(duration);
        message.addElement(elem);
    }

    @Override
    public String getSummary() {
        return "[语音]";
    }

    /** Its length; a tap plays it. */
    @Override
    protected void showContent(FrameLayout bubble, TextView text, Context context) {
        final TIMSoundElem elem = (TIMSoundElem) message.getElement(0);
        // A 5-second clip shows as [语音] 5". elem is final so the click listener can capture it.
        text.setText(getSummary() + " " + elem.getDuration() + "\"");
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtil.getInstance().play(elem.getPath());
            }
        });
    }
}
