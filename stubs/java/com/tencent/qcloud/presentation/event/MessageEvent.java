// Stands in for the Tencent IM demo's MessageEvent: the logged-in user's new messages (each a TIMMessage) and
// revokes (a TIMMessageLocator), handed to its observers on the main thread.
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMEventListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.List;
import java.util.Observable;

public class MessageEvent extends Observable implements TIMEventListener {
    private static final MessageEvent instance = new MessageEvent();

    private MessageEvent() {
        TIMManager.getInstance().addEventListener(this);
    }

    public static MessageEvent getInstance() {
        return instance;
    }

    /** Listening starts when the instance is made; the config is returned as it is. */
    public TIMUserConfig init(TIMUserConfig config) {
        return config;
    }

    @Override
    public void onNewMessages(List<TIMMessage> messages) {
        for (TIMMessage message : messages) {
            setChanged();
            notifyObservers(message);
        }
    }

    @Override
    public void onMessageRevoked(TIMMessageLocator locator) {
        setChanged();
        notifyObservers(locator);
    }

    /** At logout: the observers of the user who leaves stop listening. */
    public void clear() {
        deleteObservers();
    }
}
