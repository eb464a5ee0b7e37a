// Stands in for the Tencent IM demo UI's VoiceSendingView: the "recording" notice shown while a voice note is
// recorded, with the seconds counted; built in code.
package com.tencent.qcloud.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class VoiceSendingView extends TextView {
    private int seconds;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            setText("正在录音 " + seconds++ + " 秒\n松开手指发送");
            postDelayed(this, 1000);
        }
    };

    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xCC333333);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    public void showRecording() {
        removeCallbacks(tick);
        seconds = 0;
        tick.run();
    }

    public void release() {
        removeCallbacks(tick);
    }
}
