// Stands in for the Tencent IM SDK's TIMUGCElem: a recorded short video with its cover picture.
package com.tencent.imsdk;

public class TIMUGCElem extends TIMElem {
    private String videoPath;
    private String coverPath;
    private long duration;

    public TIMUGCElem() {
        super(TIMElemType.UGC);
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
