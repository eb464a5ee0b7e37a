/*
 * Lists one-to-one conversations, each showing the peer's name, the summary of the last message,
 * an unread badge and an avatar. The newest conversation is at the top, and tapping a row opens
 * ChatActivity with the peer's details. While resumed it observes MessageEvent and RefreshEvent,
 * and each notification calls refresh directly. refresh reads the SDK conversation list, keeps the
 * last message of each non-empty C2C conversation and sorts by timestamp. It also asks
 * ChatInfoUtil for the profiles of peers that have no stored nickname yet, and redraws once they
 * are saved so names and avatars fill in.
 */
package com.my.true8.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.true8.R;
import com.my.true8.coom.LocalUserInfoManager;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.UserInfoListRetData;
import com.my.true8.model.im.Message;
import com.my.true8.model.im.MessageFactory;
import com.my.true8.util.ChatInfoUtil;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * “消息”页：单聊会话列表（对方、最后一条消息、未读数），点击进入 ChatActivity
 */
public class ConversationFragment extends Fragment implements Observer {

    //每个会话的最后一条消息，最新的在前
    private List<TIMMessage> lastMessages = new ArrayList<>();
    /**
     * Reads lastMessages through ConversationAdapter, so every change to that list needs
     * notifyDataSetChanged.
     */
    private BaseAdapter adapter;
    /**
     * Same circular avatar options as the contact page, with the default icon while loading and on
     * failure.
     */
    private ImageOptions options = new ImageOptions.Builder().setCircular(true)
            .setLoadingDrawableId(R.mipmap.defultico).setFailureDrawableId(R.mipmap.defultico).build();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        ListView lv_conversation = (ListView) view.findViewById(R.id.lv_conversation);
        // The empty view shows when refresh finds no conversation that has a message.
        lv_conversation.setEmptyView(view.findViewById(R.id.tv_empty));
        adapter = new ConversationAdapter();
        lv_conversation.setAdapter(adapter);
        lv_conversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The peer comes from the message's own conversation, so row order only has to
                // match lastMessages.
                String peer = lastMessages.get(position).getConversation().getPeer();
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("identify", peer);
                // ChatActivity always receives C2C, the only type refresh keeps.
                intent.putExtra("type", TIMConversationType.C2C);
                // Nick and avatar go as extras from the local cache. The avatar may be null if the
                // peer's profile has not been fetched.
                intent.putExtra("nick", nick(peer));
                intent.putExtra("avatar", LocalUserInfoManager.getInstance().findUserAvatar(peer));
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        // Reloads at once because events sent while paused were not observed.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Unlike ContactFragment, this calls refresh directly on whichever thread sent the
        // notification.
        refresh();
    }

    /**
     * 重新读取单聊会话（没有消息的不显示），并向服务器取还不认识的对方的资料
     */
    private void refresh() {
        // The list is rebuilt from the SDK each time, not updated in place.
        lastMessages.clear();
        List<String> unknown = new ArrayList<>();
        for (TIMConversation conversation : TIMManagerExt.getInstance().getConversationList()) {
            // Group and system conversations are skipped, and only C2C ones are listed.
            if (conversation.getType() != TIMConversationType.C2C) continue;
            List<TIMMessage> last = new TIMConversationExt(conversation).getLastMsgs(1);
            // getLastMsgs(1) returns at most one message. A conversation with none is left out, so
            // it gets no row.
            if (last.isEmpty()) continue;
            lastMessages.add(last.get(0));
            // Peers without a stored nickname are collected so one request can fetch all their
            // profiles.
            if (TextUtils.isEmpty(LocalUserInfoManager.getInstance().findUserNick(conversation.getPeer()))) {
                unknown.add(conversation.getPeer());
            }
        }
        Collections.sort(lastMessages, new Comparator<TIMMessage>() {
            @Override
            public int compare(TIMMessage lhs, TIMMessage rhs) {
                // Arguments are reversed for newest first: timestamps 100 and 200 put the 200
                // message at the top. Long.compare avoids the overflow that subtracting could
                // cause.
                return Long.compare(rhs.timestamp(), lhs.timestamp());
            }
        });
        // Redraws with whatever names are cached now; unknown peers show their stripped identifier
        // until the fetch returns.
        adapter.notifyDataSetChanged();
        if (!unknown.isEmpty()) {
            ChatInfoUtil.getUsersDetailInfoByHxId(unknown, new ChatInfoUtil.OnCallBack() {
                @Override
                public void onSuccess(Object data) {
                    // Saving the fetched profiles lets nick and findUserAvatar resolve them, and
                    // the redraw then shows real names and avatars.
                    LocalUserInfoManager.getInstance().saveUserInfo(((UserInfoListRetData) data).getUinfos());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onProgress(int current, String msg) {
                }

                // Errors are ignored, so unknown peers keep their fallback names until a later
                // refresh tries again.
                @Override
                public void onError(int errCode, String msg) {
                }
            });
        }
    }

    /**
     * Without a stored nickname, the peer identifier with ConstantValue.PREFIX removed is returned
     * instead.
     */
    public static String nick(String peer) {
        String nick = LocalUserInfoManager.getInstance().findUserNick(peer);
        return TextUtils.isEmpty(nick) ? peer.replace(ConstantValue.PREFIX, "") : nick;
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lastMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return lastMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_conversation, parent, false);
            }
            TIMMessage last = lastMessages.get(position);
            String peer = last.getConversation().getPeer();
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(nick(peer));
            Message message = MessageFactory.getMessage(last);
            ((TextView) convertView.findViewById(R.id.tv_last_msg)).setText(message == null ? "" : message.getSummary());
            long unread = new TIMConversationExt(last.getConversation()).getUnreadMessageNum();
            TextView tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
            tv_unread.setText(String.valueOf(unread));
            // The badge is hidden when there are no unread messages rather than showing 0.
            tv_unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            String avatar = LocalUserInfoManager.getInstance().findUserAvatar(peer);
            if (TextUtils.isEmpty(avatar)) {
                iv_avatar.setImageResource(R.mipmap.defultico);
            } else {
                x.image().bind(iv_avatar, avatar, options);
            }
            return convertView;
        }
    }
}
