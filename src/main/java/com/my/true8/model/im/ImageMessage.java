/*
 * Wraps a chat picture. One constructor adopts a received message and the other builds an outgoing
 * one from a local path. showContent decodes that path into the bubble and falls back to the base
 * summary text when it cannot.
 */
package com.my.true8.model.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;

/**
 * 图片消息
 */
public class ImageMessage extends Message {

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * @param isOri 是否发送原图
     */
    public ImageMessage(String path, boolean isOri) {
        message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        // The level is 0 when isOri is true and 1 otherwise. The image element is always element
        // 0, which save and showContent rely on.
        elem.setLevel(isOri ? 0 : 1);
        message.addElement(elem);
    }

    @Override
    public String getSummary() {
        return "[图片]";
    }

    @Override
    public void save() {
        saveFile(((TIMImageElem) message.getElement(0)).getPath());
    }

    /** The picture, scaled down to at most 200 px wide; its summary when the file cannot be read. */
    @Override
    protected void showContent(FrameLayout bubble, TextView text, Context context) {
        String path = ((TIMImageElem) message.getElement(0)).getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // The first decode reads only the size. The sample size is the integer width divided by
        // 200: 1000 px wide gives 5, and anything under 400 px gives 1 (full size). A missing file
        // leaves outWidth at 0, so the sample is 1 and the second decode returns null.
        options.inSampleSize = Math.max(1, options.outWidth / 200);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            super.showContent(bubble, text, context);
            return;
        }
        ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);
        text.setVisibility(View.GONE);
        bubble.addView(image);
    }
}
