/*
 * Text chat message. It builds an outgoing text element or wraps a received message, and joins its
 * text and face elements into one string for the summary. After the base layout runs, a text that
 * starts with NOTICE_PREFIX is shown as a centred notice instead. getString is also used to
 * restore drafts.
 */
package com.my.true8.model.im;

import android.content.Context;

import com.my.true8.adapter.im.ChatAdapter;

import com.my.true8.util.im.EmoticonUtil;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本消息 (faces count as text: they show as their EmoticonUtil codes).
 */
public class TextMessage extends Message {

    /** A local game notice (ChatRoomActivity) is a text with this prefix; it shows as a notice without it. */
    public static final String NOTICE_PREFIX = "zx8_#$%@#$%163%";

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    public TextMessage(CharSequence s) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s.toString());
        message.addElement(elem);
    }

    /**
     * The text of the elements: text as it is, a face as its code ("[微笑]").
     */
    public static CharSequence getString(List<TIMElem> elems, Context context) {
        StringBuilder text = new StringBuilder();
        for (TIMElem elem : elems) {
            if (elem.getType() == TIMElemType.Text) {
                text.append(((TIMTextElem) elem).getText());
            } else if (elem.getType() == TIMElemType.Face) {
                int index = ((TIMFaceElem) elem).getIndex();
                // Face indexes outside emoticonData are skipped rather than failing. Other element
                // types add nothing, so a message with no text or face elements yields an empty
                // string.
                if (index >= 0 && index < EmoticonUtil.emoticonData.length) {
                    text.append(EmoticonUtil.emoticonData[index]);
                }
            }
        }
        return text;
    }

    @Override
    public String getSummary() {
        List<TIMElem> elems = new ArrayList<>();
        for (int i = 0; i < message.getElementCount(); i++) {
            elems.add(message.getElement(i));
        }
        // getString never reads its context, so null is passed.
        return getString(elems, null).toString();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        // The base layout runs first. A notice text then overwrites the row through showNotice,
        // which hides both sides, so the prefix itself is never displayed.
        super.showMessage(viewHolder, context);
        String text = getSummary();
        if (text.startsWith(NOTICE_PREFIX)) {
            showNotice(viewHolder, text.substring(NOTICE_PREFIX.length()));
        }
    }
}
