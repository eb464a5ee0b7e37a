/*
 * Observes incoming IM messages. While no activity is started, it posts a single system
 * notification showing the sender, a summary and a running count of messages since the process
 * began.
 */
package com.my.true8.util.im;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.my.true8.R;
import com.my.true8.coom.BaseApplication;
import com.my.true8.model.im.CustomMessage;
import com.my.true8.model.im.Message;
import com.my.true8.model.im.MessageFactory;
import com.my.true8.ui.im.ConversationFragment;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.Observable;
import java.util.Observer;

/**
 * 登录 IM 后，应用在后台时收到的新消息以本地通知提示
 */
public class PushUtil implements Observer {

    private static final String CHANNEL_ID = "message";
    private static PushUtil instance = new PushUtil();
    private int pushNum = 0;

    /** 每次登录后调用：退出登录时 MessageEvent 会清空观察者 */
    public static PushUtil getInstance() {
        // Observable.addObserver skips an observer that is already registered, so repeated calls
        // do not double the notifications.
        MessageEvent.getInstance().addObserver(instance);
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Updates that are not messages, and any message arriving while an activity is visible,
        // are dropped.
        if (!(data instanceof TIMMessage) || Foreground.get().isForeground()) {
            return;
        }
        TIMMessage msg = (TIMMessage) data;
        Message message = MessageFactory.getMessage(msg);
        // Custom messages, messages the factory cannot map, and the user's own messages post
        // nothing.
        if (message == null || message instanceof CustomMessage || msg.isSelf()) {
            return;
        }
        Context context = BaseApplication.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel. Creating a channel again with the
            // same id does not add a second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The number grows by one per posted notification and is not reset here. Tapping the
        // notification opens the app's launch activity and dismisses it.
        builder.setSmallIcon(R.mipmap.logo)
                .setContentTitle(ConversationFragment.nick(msg.getSender()))
                .setContentText(message.getSummary())
                .setNumber(++pushNum)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0,
                        context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                        PendingIntent.FLAG_IMMUTABLE));
        // The fixed id 1 makes each message replace the previous notification instead of stacking.
        manager.notify(1, builder.build());
    }
}
