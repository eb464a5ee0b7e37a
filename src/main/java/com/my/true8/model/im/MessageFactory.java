/*
 * Turns an IM SDK message into the app's matching Message subclass, choosing by the type of the
 * message's first element. The private constructor leaves the static getMessage as the only entry
 * point.
 */
package com.my.true8.model.im;

import com.tencent.imsdk.TIMMessage;

public class MessageFactory {

    private MessageFactory() {}

    /**
     * 根据腾讯云消息生成相应的消息Bean
     */
    public static Message getMessage(TIMMessage message) {
        Message mMessage = null;
        // Only element 0 decides the subclass. Later elements do not affect the choice.
        switch (message.getElement(0).getType()) {
            case Text:
            case Face:                      // face 当文本处理
                mMessage = new TextMessage(message);
                break;
            case Image:
                mMessage = new ImageMessage(message);
                break;
            case Sound:
                mMessage = new VoiceMessage(message);
                break;
            case Video:
                mMessage = new VideoMessage(message);
                break;
            case File:
                mMessage = new FileMessage(message);
                break;
            case Custom:
                mMessage = new CustomMessage(message);
                break;
            case UGC:
                mMessage = new UGCMessage(message);
                break;
            // Any other element type leaves mMessage null, so callers receive null and must handle
            // it.
            default:
                break;
        }
        return mMessage;
    }
}
