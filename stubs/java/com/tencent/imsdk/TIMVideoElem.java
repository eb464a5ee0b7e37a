// Stands in for the Tencent IM SDK's TIMVideoElem: a video file.
package com.tencent.imsdk;

public class TIMVideoElem extends TIMElem {
    private String videoPath;

    public TIMVideoElem() {
        super(TIMElemType.Video);
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
