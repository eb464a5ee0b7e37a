// Stands in for the Tencent IM SDK's TIMImageElem: a picture, by its file path (sender and receivers share the
// machine, so nothing is uploaded).
package com.tencent.imsdk;

public class TIMImageElem extends TIMElem {
    private String path;
    private int level;

    public TIMImageElem() {
        super(TIMElemType.Image);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** 0 = send the original, 1 = compressed. */
    public void setLevel(int level) {
        // Only stored; the SDK uses the level to pick the compression of the upload, and nothing
        // is uploaded here.
        this.level = level;
    }
}
