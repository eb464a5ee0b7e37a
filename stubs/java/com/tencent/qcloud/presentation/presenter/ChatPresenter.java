// Stands in for the Tencent IM demo's ChatPresenter: one conversation (C2C or group) of the user logged in when
// it is made, between the IM service and a ChatView.
package com.tencent.qcloud.presentation.presenter;

import android.util.Log;

import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChatPresenter implements Observer {
    private static final String TAG = "ChatPresenter";
    private static final int PAGE = 20;

    private final ChatView view;
    private final String identify;
    private final TIMConversationType type;
    private final String user;

    public ChatPresenter(ChatView view, String identify, TIMConversationType type) {
        this.view = view;
        this.identify = identify;
        this.type = type;
        this.user = TIMManager.getInstance().getLoginUser();
    }

    /** Listens for the conversation's new messages, shows the latest page and the draft, if any. */
    public void start() {
        MessageEvent.getInstance().addObserver(this);
        getMessage(null);
        TIMMessageDraft draft = ImServer.draft(type, identify);
        if (draft != null) view.showDraft(draft);
    }

    public void stop() {
        MessageEvent.getInstance().deleteObserver(this);
    }

    /** The page of messages older than message (the latest when null), newest first. */
    public void getMessage(TIMMessage message) {
        final List<TIMMessage> page = ImServer.history(type, identify, message, PAGE);
        ImServer.post(() -> view.showMessage(page));
    }

    public void sendMessage(final TIMMessage message) {
        ImServer.send(type, identify, message, false, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                view.showMessage(message); // shown as failed, so it can be resent
                view.onSendMessageFail(code, desc, message);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                view.onSendMessageSuccess(msg);
            }
        });
    }

    /** Only to receivers logged in now, and kept nowhere (typing notices). */
    public void sendOnlineMessage(TIMMessage message) {
        ImServer.send(type, identify, message, true, null);
    }

    /** A game command: to the other members only, never shown in this view. */
    public void sendGameInfoMessage(TIMMessage message) {
        sendGameInfoMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.d(TAG, "game message not sent: " + code + " " + desc);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
            }
        });
    }

    public void sendGameInfoMessage(TIMMessage message, TIMValueCallBack<TIMMessage> callBack) {
        ImServer.send(type, identify, message, false, callBack);
    }

    /** Stores the message in the conversation without sending it, and shows it. */
    public void saveMessage(TIMMessage message, String sender) {
        ImServer.saveLocal(type, identify, message, sender);
        view.showMessage(message);
    }

    /** Keeps the message's elements as the draft; null clears it. */
    public void saveDraft(TIMMessage message) {
        ImServer.setDraft(type, identify, message);
    }

    public void readMessages() {
        ImServer.read(type, identify);
    }

    public void revokeMessage(final TIMMessage message) {
        ImServer.revoke(message, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                view.showToast(desc);
            }

            @Override
            public void onSuccess() {
                view.showRevokeMessage(new TIMMessageLocator(message.getMsgUniqueId()));
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        if (!user.equals(TIMManager.getInstance().getLoginUser())) return;
        if (data instanceof TIMMessage) {
            TIMMessage message = (TIMMessage) data;
            TIMConversation c = message.getConversation();
            if (c != null && c.getType() == type && c.getPeer().equals(identify)) {
                view.showMessage(message);
                readMessages();
            }
        } else if (data instanceof TIMMessageLocator) {
            view.showRevokeMessage((TIMMessageLocator) data);
        }
    }
}
