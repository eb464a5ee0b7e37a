/*
 * Shows two lists: pending friend requests, each with an accept button, and the cached friend
 * list, where tapping a row opens that friend through FriendProfile.onClick. While the fragment is
 * resumed it observes FriendshipEvent and FriendshipInfo. Every notification posts the same
 * refresh Runnable to a Handler, and refresh rebuilds both lists from the singletons. Accepting a
 * request calls addFriend for the requester and refreshes again on success. Pausing unregisters
 * both observers and drops any queued refresh, so the lists are only rebuilt while the fragment is
 * visible.
 */
package com.my.true8.ui.im;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.coom.LocalUserInfoManager;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.im.FriendProfile;
import com.my.true8.model.im.FriendshipInfo;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.sns.TIMAddFriendRequest;
import com.tencent.imsdk.ext.sns.TIMFriendResult;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;
import com.tencent.qcloud.presentation.event.FriendshipEvent;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * “好友”页：等待同意的好友申请（同意即加回对方），以及好友列表，点击好友进入其主页
 */
public class ContactFragment extends Fragment implements Observer {

    /**
     * Holds one row per pending request; refresh rebuilds it from scratch each time.
     */
    private LinearLayout ll_requests;
    /**
     * Flattened list of friends from every group, in group order, shared by the click listener and
     * FriendAdapter.
     */
    private List<FriendProfile> friends = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Avatars load as circles, and the default icon shows both while loading and when loading
     * fails.
     */
    private ImageOptions options = new ImageOptions.Builder().setCircular(true)
            .setLoadingDrawableId(R.mipmap.defultico).setFailureDrawableId(R.mipmap.defultico).build();

    /**
     * The Handler runs refresh on the looper of the thread that built the fragment, whichever
     * thread sent the notification.
     */
    private Handler handler = new Handler();
    /**
     * A single Runnable instance is kept so removeCallbacks in onPause can find and cancel it.
     */
    private Runnable refresh = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        ll_requests = (LinearLayout) view.findViewById(R.id.ll_requests);
        ListView lv_friends = (ListView) view.findViewById(R.id.lv_friends);
        adapter = new FriendAdapter();
        lv_friends.setAdapter(adapter);
        lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into friends because the adapter has no header rows.
                friends.get(position).onClick(getActivity());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observers are added here and removed in onPause, so updates only arrive while the page
        // is resumed.
        FriendshipEvent.getInstance().addObserver(this);
        FriendshipInfo.getInstance().addObserver(this);
        // Refresh once right away, because changes made while paused were not observed.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        FriendshipEvent.getInstance().deleteObserver(this);
        FriendshipInfo.getInstance().deleteObserver(this);
        // Drops a refresh that was posted but has not run yet, so it cannot touch the views after
        // pausing.
        handler.removeCallbacks(refresh);
    }

    /**
     * 好友申请（FriendshipEvent）或好友列表缓存更新（FriendshipInfo）时刷新
     */
    @Override
    public void update(Observable observable, Object data) {
        // Posting rather than calling refresh directly puts the rebuild on the handler's thread.
        // Several notifications in a row each queue their own refresh.
        handler.post(refresh);
    }

    private void refresh() {
        // The list is rebuilt in full: a group whose friend list is null adds nothing.
        friends.clear();
        for (String group : FriendshipInfo.getInstance().getGroups()) {
            List<FriendProfile> list = FriendshipInfo.getInstance().getFriends().get(group);
            if (list != null) friends.addAll(list);
        }
        adapter.notifyDataSetChanged();

        // All request rows are removed before being inflated again, so a request that was accepted
        // elsewhere disappears.
        ll_requests.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Each entry's key is the requester's identifier and its value is the request wording
        // shown under the name.
        for (Map.Entry<String, String> request : TIMFriendshipManagerExt.getInstance().getPendingRequests().entrySet()) {
            final String identify = request.getKey();
            // The name falls back to the identifier with ConstantValue.PREFIX stripped when no
            // local nickname is stored.
            View row = inflater.inflate(R.layout.item_friend_request, ll_requests, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(nick(identify, identify.replace(ConstantValue.PREFIX, "")));
            ((TextView) row.findViewById(R.id.tv_wording)).setText(request.getValue());
            row.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accept(identify);
                }
            });
            ll_requests.addView(row);
        }
    }

    /**
     * 同意申请：加回对方，双方即成为好友
     */
    private void accept(String identify) {
        // A request for the requester alone is sent. On success the lists are read again, and on
        // failure a toast shows the SDK's description.
        TIMFriendshipManagerExt.getInstance().addFriend(Collections.singletonList(new TIMAddFriendRequest(identify)),
                new TIMValueCallBack<List<TIMFriendResult>>() {
                    @Override
                    public void onError(int code, String desc) {
                        Toast.makeText(getActivity(), "同意失败：" + desc, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(List<TIMFriendResult> results) {
                        refresh();
                    }
                });
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing, so either one returns otherwise.
     */
    private static String nick(String identify, String otherwise) {
        String nick = LocalUserInfoManager.getInstance().findUserNick(identify);
        return TextUtils.isEmpty(nick) ? otherwise : nick;
    }

    /**
     * Reads the fragment's friends list directly, so notifyDataSetChanged must follow every change
     * to it.
     */
    private class FriendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; every field below is set again so no old data is
            // left showing.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_friend, parent, false);
            }
            FriendProfile friend = friends.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(nick(friend.getIdentify(), friend.getName()));
            ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            // A stored avatar URL wins; without one the profile's own drawable resource is shown.
            String avatar = LocalUserInfoManager.getInstance().findUserAvatar(friend.getIdentify());
            if (TextUtils.isEmpty(avatar)) {
                iv_avatar.setImageResource(friend.getAvatarRes());
            } else {
                x.image().bind(iv_avatar, avatar, options);
            }
            return convertView;
        }
    }
}
