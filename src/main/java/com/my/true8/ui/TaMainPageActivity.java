/*
 * Shows another user's profile and lets the signed-in user befriend, unfriend or message them
 * through the Tencent IM SDK. The target user id (spaceuid) comes from the intent. getTaData
 * fetches the profile over HTTP, fills the text and image views, and keeps the result in userInfo
 * for the click handlers. checkContactRelation sets the friend button's first state from the local
 * FriendshipInfo cache; after that, the button's label serves as the state, and onClick compares
 * it with contactRelations to choose between adding and deleting. IM callbacks update the buttons
 * either directly or by posting to myHandler, which switches between the friend and non-friend
 * layouts. Every IM identifier here is ConstantValue.PREFIX followed by the app's user id.
 */
package com.my.true8.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.coom.BaseActivity;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.TaMainPageData;
import com.my.true8.model.UserDetailPlus;
import com.my.true8.model.im.FriendshipInfo;
import com.my.true8.ui.im.ChatActivity;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.SPUtils;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.imsdk.ext.sns.TIMAddFriendRequest;
import com.tencent.imsdk.ext.sns.TIMDelFriendType;
import com.tencent.imsdk.ext.sns.TIMFriendResult;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Ta的主页
 */
public class TaMainPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Id of the profile being viewed, taken from the spaceuid extra; it stays null if no extras
     * were passed.
     */
    private String spaceuid;
    private TextView tv_title;
    private TextView tv_username;
    private ImageView iv_realicon;
    private TextView tv_last_login;
    private TextView tv_intro;
    private TextView tv_post_num;
    private TextView tv_popularity;
    private TextView tv_rank;
    private TextView tv_praise_num;
    private TextView tv_despise_num;
    private TextView tv_escape_num;
    private Button btn_send_msg;
    /**
     * Null until getTaData gets a successful response; the post-count click checks for that before
     * using it.
     */
    private UserDetailPlus userInfo;
    private LinearLayout ll_button_container;
    private Button btn_change_friend_state;
    /**
     * These paging values are sent with the profile request, but only the info part of the
     * response is read here.
     */
    private int mPageIndex = 1;
    private int mPerPageCount = 3;
    /**
     * onClick reads the button's current text to choose the action. These strings must match those
     * set in checkContactRelation and myHandler.
     */
    private String[] contactRelations = new String[]{"加好友", "发消息", "等待对方通过", "删除好友"};
    private Handler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ta_main_page_new);
        mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
        mTintManager.setStatusBarTintResource(R.color.color_purple);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            spaceuid = bundle.getString("spaceuid");
        }
        // Created on the UI thread in onCreate, so the handler runs on that thread. arg1 == 1
        // shows the friend layout (the delete label and a visible message button); any other value
        // shows the add label and hides the message button. This class posts only arg1 = 0, after
        // a successful delete.
        myHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                if (msg.arg1 == 1) {
                    btn_change_friend_state.setText("删除好友");
                    btn_change_friend_state.setVisibility(View.VISIBLE);
                    btn_send_msg.setVisibility(View.VISIBLE);
                } else {
                    btn_change_friend_state.setText("加好友");
                    btn_change_friend_state.setVisibility(View.VISIBLE);
                    btn_send_msg.setVisibility(View.GONE);
                }
            }
        };
        initView();
        getTaData();
        // Runs after initView because it writes to the two buttons that initView finds.
        checkContactRelation(spaceuid);
    }

    private void checkContactRelation(String uid) {
        // Checks the locally cached friend list, not the server, using the IM form of the id.
        if (FriendshipInfo.getInstance().isFriend(ConstantValue.PREFIX + uid)) {
            btn_change_friend_state.setText("删除好友");
            btn_change_friend_state.setVisibility(View.VISIBLE);
            btn_send_msg.setVisibility(View.VISIBLE);
        } else {
            btn_change_friend_state.setText("加好友");
            btn_change_friend_state.setVisibility(View.VISIBLE);
            btn_send_msg.setVisibility(View.GONE);
        }
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("TA的主页");
        tv_title.setOnClickListener(this);
        iv_realicon = (ImageView) findViewById(R.id.iv_realicon);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_last_login = (TextView) findViewById(R.id.tv_last_login);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_post_num = (TextView) findViewById(R.id.tv_post_num);
        tv_post_num.setOnClickListener(this);
        tv_popularity = (TextView) findViewById(R.id.tv_popularity);
        tv_rank = (TextView) findViewById(R.id.tv_rank);
        tv_praise_num = (TextView) findViewById(R.id.tv_praise_num);
        tv_despise_num = (TextView) findViewById(R.id.tv_despise_num);
        tv_escape_num = (TextView) findViewById(R.id.tv_escape_num);
        ll_button_container = (LinearLayout) findViewById(R.id.ll_button_container);
        btn_change_friend_state = (Button) findViewById(R.id.btn_change_friend_state);
        btn_change_friend_state.setOnClickListener(this);
        btn_send_msg = (Button) findViewById(R.id.btn_send_msg);
        btn_send_msg.setOnClickListener(this);
    }

    public void getTaData() {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("spaceuid", spaceuid));
        params.add(new KeyValue("page", mPageIndex));
        params.add(new KeyValue("perpage", mPerPageCount));
        params.add(new KeyValue("uid", ConstantValue.uid));
        // The token is built from the same controller and action pair (u, run) as the request
        // path.
        params.add(new KeyValue("token", ConstantValue.getToken("u", "run")));
        HttpWrapper.getData("&c=u&a=run", params, new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                TaMainPageData retData = GsonUtil.parseJsonString(result, TaMainPageData.class);
                if (retData.getError_code() == 0) {//成功
                    userInfo = retData.getInfo();
                    // The button row becomes visible only after a successful profile load.
                    ll_button_container.setVisibility(View.VISIBLE);
                    // A null avatar uses the default icon directly. Otherwise xUtils loads the
                    // avatar as a circle, with the same default icon while loading or on failure,
                    // and with the memory cache turned off.
                    if (userInfo.getAvatar() != null) {
                        String avatarUri = userInfo.getAvatar();
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setLoadingDrawableId(R.mipmap.defultico)
                                .setCircular(true)
                                .setFailureDrawableId(R.mipmap.defultico)
                                .setUseMemCache(false)
                                .build();
                        x.image().bind(iv_realicon, avatarUri, imageOptions);
                    } else iv_realicon.setImageResource(R.mipmap.defultico);
                    tv_username.setText(userInfo.getUsername());
                    // Any gender other than "男" gets the woman icon.
                    if (userInfo.getGender().equals("男")) {
                        Drawable drawable = getApplicationContext().getResources().getDrawable(R.mipmap.ic_man);
                        // setCompoundDrawables uses the drawable's bounds, so they are set first.
                        // The icon is enlarged by 5/4: for example, a 40x40 minimum size becomes
                        // 50x50, using integer division.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth() * 5 / 4, drawable.getMinimumHeight() * 5 / 4);//设置边界
                        tv_username.setCompoundDrawables(null, null, drawable, null);
                    } else {
                        Drawable drawable = getApplicationContext().getResources().getDrawable(R.mipmap.ic_woman);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth() * 5 / 4, drawable.getMinimumHeight() * 5 / 4);
                        tv_username.setCompoundDrawables(null, null, drawable, null);
                    }
                    tv_last_login.setText(userInfo.getLastvisit());
                    tv_intro.setText(userInfo.getProfile());
                    // The post count gets a "条" suffix, so 12 becomes "12条".
                    tv_post_num.setText(userInfo.getPostnum() + "条");
                    tv_popularity.setText(userInfo.getPopularity());
                    tv_rank.setText(userInfo.getUserlv());
                    tv_praise_num.setText(userInfo.getPraisednum());
                    tv_despise_num.setText(userInfo.getDespisenum());
                    tv_escape_num.setText(userInfo.getEscapenum());
                } else {//失败
                    Toast.makeText(mContext, retData.getError_msg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_post_num:
                // Ignored until the profile has loaded. Gender is passed as "0" for "男" and "1"
                // otherwise, which is the code TaCardsActivity stamps onto the cards.
                if (userInfo != null) {
                    Intent intent = new Intent(mContext, TaCardsActivity.class);
                    intent.putExtra("spaceuid", spaceuid);
                    intent.putExtra("gender", userInfo.getGender().equals("男") ? "0" : "1");
                    startActivity(intent);
                }
                break;
            case R.id.btn_change_friend_state:
                // Signed-out users are sent to the login screen instead.
                if (!ConstantValue.isLogin()) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                    return;
                }
                if (!TextUtils.isEmpty(userInfo.getUid())) {
                    final String id = ConstantValue.PREFIX + userInfo.getUid();
                    // Only the exact label "加好友" triggers an add. Any other label, including the
                    // waiting label set after a request, takes the delete branch.
                    if (((Button) v).getText().toString().equals(contactRelations[0])) {
                        // Compares the raw app ids, so the user cannot send a friend request to
                        // themselves.
                        if (spaceuid.equals(ConstantValue.uid)) {
                            Toast.makeText(mContext, "不能添加自己为好友", Toast.LENGTH_LONG).show();
                            return;
                        }
                        List<TIMAddFriendRequest> reqList = new ArrayList<TIMAddFriendRequest>();
                        TIMAddFriendRequest req = new TIMAddFriendRequest(id);
                        // The request message is "我是" followed by the username stored in shared
                        // preferences, or by an empty string if none is stored.
                        req.setAddWording("我是" + SPUtils.get(mContext, "username", ""));
                        reqList.add(req);
                        TIMFriendshipManagerExt.getInstance().addFriend(reqList,
                                new TIMValueCallBack<List<TIMFriendResult>>() {
                                    @Override
                                    public void onError(int code, String msg) {
                                        Toast.makeText(mContext, "onError code" + code + " msg " + msg, Toast.LENGTH_SHORT).show();
                                    }
                                    @Override
                                    public void onSuccess(List<TIMFriendResult> timFRs) {
                                        // Only the result for this user's id changes the label,
                                        // and it changes to the waiting text.
                                        for (TIMFriendResult result : timFRs) {
                                            if (result.getIdentifer().equals(id)) {
                                                ((Button) v).setText(contactRelations[2]);
                                            }
                                        }
                                    }
                                });
                    } else {
                        TIMFriendshipManagerExt.DeleteFriendParam param = new TIMFriendshipManagerExt.DeleteFriendParam();
                        // Removes the friend relation on both sides.
                        param.setType(TIMDelFriendType.TIM_FRIEND_DEL_BOTH);//双向删除
                        param.setUsers(Collections.singletonList(id));//User标识的账号id
                        TIMFriendshipManagerExt.getInstance().delFriend(param,
                                new TIMValueCallBack<List<TIMFriendResult>>() {
                                    @Override
                                    public void onError(int code, String desc) {
                                        Toast.makeText(mContext, "onError code" + code + " msg " + desc, Toast.LENGTH_SHORT).show();
                                    }
                                    @Override
                                    public void onSuccess(List<TIMFriendResult> result) {
                                        for (TIMFriendResult r : result) {
                                            if (r.getIdentifer().equals(id)) {
                                                //删除会话及所有内存和缓存中的消息
                                                TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, id);
                                                Message message = myHandler.obtainMessage();
                                                message.arg1 = 0;
                                                message.sendToTarget();
                                            }
                                        }
                                    }
                                });
                    }
                }
                break;
            case R.id.btn_send_msg:
                // The chat is keyed by the IM form of spaceuid and opened as a one-to-one (C2C)
                // conversation.
                Intent chatIntent = new Intent(mContext, ChatActivity.class);
                chatIntent.putExtra("nick", userInfo.getUsername());
                chatIntent.putExtra("avatar", userInfo.getAvatar());
                chatIntent.putExtra("identify", ConstantValue.PREFIX + spaceuid);
                chatIntent.putExtra("type", TIMConversationType.C2C);
                startActivity(chatIntent);
                break;
            case R.id.tv_title:
                // The title also works as a back control.
                finish();
                break;
        }
    }
}
