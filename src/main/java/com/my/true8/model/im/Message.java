/*
 * Base for every chat message type. It holds the IM SDK message, decides whether a time header
 * shows, and fills a recycled ChatAdapter row in a fixed order: first the time and note, then
 * either a revoke notice or the left or right side with avatar and send state, then the subclass's
 * showContent for the bubble. Subclasses supply getSummary and, where needed, showContent and
 * save. remove works on the local message store and saveFile copies into the Download folder.
 */
package com.my.true8.model.im;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.true8.R;
import com.my.true8.adapter.im.ChatAdapter;
import com.my.true8.coom.LocalUserInfoManager;
import com.my.true8.ui.im.ConversationFragment;
import com.my.true8.util.SPUtils;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMMessageExt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 消息数据基类: wraps one TIMMessage for the chat list.
 */
public abstract class Message {

    /**
     * Set by every subclass constructor. The methods here use it without a null check.
     */
    protected TIMMessage message;

    /** Whether the time is shown above this message. */
    private boolean hasTime;

    /** A note shown with the message, such as why it was refused. */
    private String desc;

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * 是否显示时间: with no message before it, or when the one before is more than 5 minutes older.
     */
    public void setHasTime(TIMMessage message) {
        // Timestamps are in seconds, so 300 is five minutes. A message at 1000 after one at 650
        // gets a time (350 > 300), but after one at 800 it does not. The argument is the previous
        // message, and this.message must already be set.
        hasTime = message == null || this.message.timestamp() - message.timestamp() > 300;
    }

    /** 消息摘要 */
    public abstract String getSummary();

    public boolean isSendFail() {
        return message.status() == TIMMessageStatus.SendFail;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 显示消息: the time, then one's own messages on the right (with the send state) and the others' on the
     * left with the sender's name and avatar (LocalUserInfoManager), and the desc. The bubble shows showContent.
     */
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        viewHolder.tv_time.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        // timestamp() is in seconds and Date takes milliseconds, hence the factor of 1000.
        viewHolder.tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(message.timestamp() * 1000)));
        viewHolder.tv_desc.setVisibility(desc == null ? View.GONE : View.VISIBLE);
        // desc is null, which hides the note, unless setDesc was called, for example after a
        // refused send.
        viewHolder.tv_desc.setText(desc);
        // A revoked message shows only the notice and returns before the bubble is touched, so its
        // content is never drawn.
        if (message.status() == TIMMessageStatus.HasRevoked) {
            showNotice(viewHolder, message.isSelf() ? "你撤回了一条消息" : "对方撤回了一条消息");
            return;
        }
        boolean self = message.isSelf();
        viewHolder.tv_notice.setVisibility(View.GONE);
        viewHolder.ll_left.setVisibility(self ? View.GONE : View.VISIBLE);
        viewHolder.ll_right.setVisibility(self ? View.VISIBLE : View.GONE);
        FrameLayout bubble;
        TextView text;
        if (self) {
            // Your own avatar comes from the saved "avatar" preference. An empty value shows the
            // default icon.
            showAvatar(viewHolder.iv_right_avatar, (String) SPUtils.get(context, "avatar", ""));
            viewHolder.pb_sending.setVisibility(message.status() == TIMMessageStatus.Sending ? View.VISIBLE : View.GONE);
            viewHolder.tv_send_fail.setVisibility(isSendFail() ? View.VISIBLE : View.GONE);
            bubble = viewHolder.fl_right_bubble;
            text = viewHolder.tv_right_msg;
        } else {
            String sender = message.getSender();
            showAvatar(viewHolder.iv_left_avatar, LocalUserInfoManager.getInstance().findUserAvatar(sender));
            viewHolder.tv_left_name.setText(ConversationFragment.nick(sender));
            bubble = viewHolder.fl_left_bubble;
            text = viewHolder.tv_left_msg;
        }
        // a recycled row keeps only the text view in the bubble
        for (int i = bubble.getChildCount() - 1; i >= 0; i--) {
            // Walking from the last child down means removing index i never shifts a child that
            // has not been checked yet. Subclasses such as ImageMessage add views to the bubble.
            if (bubble.getChildAt(i) != text) bubble.removeViewAt(i);
        }
        // Undoes what another message type may have left in this recycled row (a hidden text, a
        // click listener) before showContent runs.
        text.setVisibility(View.VISIBLE);
        bubble.setOnClickListener(null);
        bubble.setClickable(false);
        showContent(bubble, text, context);
    }

    /** What the bubble shows: the summary, where the type has nothing more to show. */
    protected void showContent(FrameLayout bubble, TextView text, Context context) {
        text.setText(getSummary());
    }

    /** The row as a centred notice only. */
    protected static void showNotice(ChatAdapter.ViewHolder viewHolder, CharSequence notice) {
        // Hides both sides, so it can also overwrite a row that showMessage has already laid out,
        // as TextMessage does.
        viewHolder.ll_left.setVisibility(View.GONE);
        viewHolder.ll_right.setVisibility(View.GONE);
        viewHolder.tv_notice.setVisibility(View.VISIBLE);
        viewHolder.tv_notice.setText(notice);
    }

    private static void showAvatar(ImageView view, String url) {
        // A null or empty url shows the default icon at once. Otherwise the image loader binds a
        // circular image, with the same icon shown while loading and on failure.
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(R.mipmap.defultico);
        } else {
            x.image().bind(view, url, new ImageOptions.Builder().setCircular(true)
                    .setLoadingDrawableId(R.mipmap.defultico).setFailureDrawableId(R.mipmap.defultico).build());
        }
    }

    /** 删除本地消息 */
    public void remove() {
        new TIMMessageExt(message).remove();
    }

    /** 保存消息: only pictures and files have something to save. */
    public void save() {
    }

    /** Copies the file into the public Download folder. */
    protected static void saveFile(String path) {
        // Does nothing for a null path or one that is not a regular file. The copy keeps the
        // file's name and overwrites a file of the same name in Download. An I/O failure is only
        // logged.
        if (path == null || !new File(path).isFile()) return;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        try {
            dir.mkdirs();
            Files.copy(new File(path).toPath(), new File(dir, new File(path).getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.w("Message", "save failed: " + path, e);
        }
    }
}
