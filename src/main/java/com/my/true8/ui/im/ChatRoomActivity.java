/*
 * Runs a group chat room in which the room owner drives a multiplayer spin-the-plate truth game
 * over the same IM group that carries the chat. onCreate wires the message list and input panel to
 * a ChatPresenter, joins the group, loads the member grid and, for non-owners, asks the owner
 * which players are already ready. Ordinary messages flow through showMessage into messageList,
 * while game commands arrive as custom messages that isSentBy checks and dealWithGameInfo handles.
 * Game progress lives in the shared fields gameState, roomMemberDatas, gameReadyMembers,
 * selectedUserId and isSelected, and each change is pushed to the two bottom-bar buttons through
 * changeGameTopViewState. The owner sends the start and result commands and picks the question,
 * other players send ready, cancel, finish, appraisal and escape commands, and two main-thread
 * handlers run the countdown, the plate spin and the result. Leaving dissolves the group for the
 * owner and quits it for everyone else.
 */
package com.my.true8.ui.im;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.adapter.im.ChatAdapter;
import com.my.true8.adapter.im.RoomMemberGvAdapter;
import com.my.true8.coom.BaseFragmentActivity;
import com.my.true8.coom.LocalUserInfoManager;
import com.my.true8.dao.TruthDao;
import com.my.true8.model.BaseRetData;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.QuestionData;
import com.my.true8.model.RomMemberData;
import com.my.true8.model.UserBaseInfo;
import com.my.true8.model.UserInfoListRetData;
import com.my.true8.model.im.CustomMessage;
import com.my.true8.model.im.FileMessage;
import com.my.true8.model.im.GameActionParamAppraisal;
import com.my.true8.model.im.GameActionParamBase;
import com.my.true8.model.im.GameActionParamCancel;
import com.my.true8.model.im.GameActionParamFetchMemStatus;
import com.my.true8.model.im.GameActionParamResult;
import com.my.true8.model.im.GameActionParamStart;
import com.my.true8.model.im.GameInfo;
import com.my.true8.model.im.ImageMessage;
import com.my.true8.model.im.Message;
import com.my.true8.model.im.MessageFactory;
import com.my.true8.model.im.TextMessage;
import com.my.true8.model.im.UGCMessage;
import com.my.true8.model.im.VideoMessage;
import com.my.true8.model.im.VoiceMessage;
import com.my.true8.ui.MainPageActivity;
import com.my.true8.ui.TaMainPageActivity;
import com.my.true8.util.ChatInfoUtil;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.SPUtils;
import com.my.true8.util.SoundPlayerUtil;
import com.my.true8.util.im.FileUtil;
import com.my.true8.util.im.GameInfoGenerator;
import com.my.true8.util.im.GameInfoParser;
import com.my.true8.util.im.MediaUtil;
import com.my.true8.util.im.RecorderUtil;
import com.my.true8.view.LuckyPlateOnLine;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.qcloud.presentation.event.GroupEvent;
import com.tencent.qcloud.presentation.presenter.ChatPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;
import com.tencent.qcloud.ui.ChatInput;
import com.tencent.qcloud.ui.TemplateTitle;
import com.tencent.qcloud.ui.VoiceSendingView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.KeyValue;

/**
 * Implements ChatView so the presenter can push received, loaded, sent and failed messages back
 * into this screen; the same callbacks also carry the game commands.
 */
public class ChatRoomActivity extends BaseFragmentActivity implements ChatView {
    private final static String TAG = "ChatRoomActivity";

    private String identify;//会话方id
    private String ownerId;//群主id
    private String roomName;
    private String titleStr;
    /**
     * Messages shown in the list, oldest first; the adapter renders this list directly, so each
     * change here must be followed by notifyDataSetChanged.
     */
    private List<Message> messageList = new ArrayList<>();
    private ChatAdapter adapter;
    private ListView listView;
    private VoiceSendingView voiceSendingView;
    /**
     * One recorder is reused for every voice message, so startSendVoice and endSendVoice must come
     * in pairs.
     */
    private RecorderUtil recorder = new RecorderUtil();
    private ChatInput input;

    /**
     * Output file for the camera capture; set in sendPhoto and read back when
     * CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE returns to onActivityResult.
     */
    private Uri fileUri;
    /**
     * Request codes for startActivityForResult, matched one by one in onActivityResult.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int IMAGE_STORE = 200;
    private static final int FILE_CODE = 300;
    private static final int IMAGE_PREVIEW = 400;
    private static final int VIDEO_RECORD = 500;
    /**
     * Set to a group conversation and not reassigned in this class; it is passed to the presenter
     * and checked by sending().
     */
    private TIMConversationType type = TIMConversationType.Group;
    private ChatPresenter presenter;

    /**
     * Main-thread handler used only to post and cancel the title reset after a typing notice.
     */
    private Handler handler = new Handler();

    /**
     * Question-type popup; a new one is built each time showSelectedPopupWindow runs.
     */
    private PopupWindow popupWindow;

    private TruthDao mDao;

    /**
     * Sender and receiver block reused for most outgoing game commands. initUserInfo sets the room
     * id as receiver, but the owner overwrites the receiver when answering a single player
     * (already-start or member-status reply), so later commands built from it carry that player as
     * receiver.
     */
    private GameActionParamBase userInfo;
    private Observer groupObserver;//房间成员变化的监听，退出时移除
    //群成员数据列表
    private List<RomMemberData> roomMemberDatas = new ArrayList<>();
    private GridView gv_member_icon;
    /**
     * Grid adapter bound to roomMemberDatas; that list is edited in place and the adapter
     * notified, never reassigned, so the binding stays valid.
     */
    private RoomMemberGvAdapter memberGvAdapter;
    private TextView tv_left;
    private TextView tv_right;
    private RelativeLayout rl_game_container;
    //是否是群主
    private boolean isOwner = false;
    //游戏状态
    private int gameState = 0;
    /**
     * Game states. A round runs DEFAULT, READY (non-owners only), START, RESULT, FINISH for the
     * picked player and APPRAISAL for the rest; checks rely on the numbers, for example gameState
     * >= STATE_START means a round is under way.
     */
    private final int STATE_DEFAULT = 0;
    private final int STATE_PREPARE = 1;
    private final int STATE_READY = 2;
    private final int STATE_START = 3;
    private final int STATE_RESULT = 4;
    private final int STATE_FINISH = 6;
    private final int STATE_APPRAISAL = 5;
    private final int STATE_APPRAISALED = 6;

    //取消游戏，离开游戏
    private static final int STATE_CANCEL = -1;
    /**
     * Negative codes for one-off commands and handler steps; they compare below STATE_START, so a
     * device left in one of them counts as not playing.
     */
    private static final int STATE_ESCAPE = -3;

    private static final int STATE_STOP_PLATE_ROTATE = -4;//结果返回时候预备状态，停止旋转时用

    /**
     * Passed unchanged to getRandomQuestionOnline when the owner picks the question.
     */
    private String questionType = "1";//题目类型 1接草 0清心
    /**
     * Countdown counter. The timer thread decrements it before each tick, so from 6 the images
     * big6 down to big0 are shown and the plate starts on the tick that takes it to -1, where it
     * is set back to 6.
     */
    private int recLen = 6;
    /**
     * Countdown timer; resetState cancels and clears it so countDown creates a fresh one next
     * round.
     */
    private Timer timer = null;
    private ImageView iv_count_down;//倒计时
    private LuckyPlateOnLine lp_luckypan;//九宫格游戏界面
    private RelativeLayout rl_plate_container;
    /**
     * Held in hundredths so it fits the int start command: a speed of 1.234 is sent as 123 and
     * every device spins the plate at 1.23.
     */
    private int startSpeed = 0;//转盘开始速度
    /**
     * Tick counter for the centre flash; its parity picks which centre image is shown.
     */
    private int count = 0;

    private boolean isSelected = false;//自己是否被选中
    /**
     * Plate avatars, kept in the same order as gameReadyMembers so plate slot i is member i.
     */
    private ArrayList<Bitmap> userIcons = new ArrayList<>();
    //盘子中央icon可见状态变化的定时器
    private Timer mBgChangeTimer;
    private ImageView mBg;//圆盘中间背景
    //记录当前盘子是否旋转
    private boolean isRotating = false;
    /**
     * Filled only when a result arrives while the plate is still marked rotating; the STATE_RESULT
     * handler step replays it through dealWithGameInfo and clears it.
     */
    private GameActionParamResult resultMessage;//保存游戏结果

    //定义应该参加游戏准备的玩家
    private ArrayList<RomMemberData> gameReadyMembers;
    private String selectedName = "";//获取被选择人姓名
    /**
     * IM id of the player picked this round, empty outside a round; resetState empties it again.
     */
    private String selectedUserId = "";
    private static final int PLAY_GAME_THRESHOLD = 3;
    private static final int PERIOD = 150;//盘子闪烁时间
    /**
     * Shared leaving dialog, created on first use by either exit path and dismissed by
     * destroyChatRoom or a failed quit.
     */
    private ProgressDialog progressDialog;

    //当前登录用户id
    private String currentUserId = ConstantValue.PREFIX + ConstantValue.uid;

    /**
     * Puts titleStr back in the title bar; showMessage removes and reposts it, so repeated typing
     * notices keep the notice up until 3 s after the last one.
     */
    private Runnable resetTitle = new Runnable() {
        @Override
        public void run() {
            TemplateTitle title = (TemplateTitle) findViewById(R.id.chat_title);
            title.setTitleText(titleStr);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        mTintManager.setStatusBarTintColor(Color.TRANSPARENT); // 设置状态栏颜色
        mTintManager.setStatusBarTintResource(R.color.color_purple);//通知栏所需颜色
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //默认隐藏键盘

        identify = getIntent().getStringExtra("id");//会话id
        ownerId = getIntent().getStringExtra("ownerId");//群主id
        roomName = getIntent().getStringExtra("name");

        // Owner status is decided once, by comparing the owner id extra with this user's IM id
        // (prefix plus uid); it selects which buttons and commands this user gets.
        if (ownerId.equals(ConstantValue.PREFIX + ConstantValue.uid))
            isOwner = true;
        else
            isOwner = false;

        // The presenter loads history and delivers incoming messages through the ChatView
        // callbacks of this activity.
        presenter = new ChatPresenter(this, identify, type);
        input = (ChatInput) findViewById(R.id.input_panel);
        input.setChatView(this);
        adapter = new ChatAdapter(this, R.layout.im_item_message, messageList);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        // Normal transcript mode scrolls to new rows only when the list is already showing its
        // last row.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // Touching the list collapses the input panel; returning false lets the list still scroll
        // and take clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        input.setInputMode(ChatInput.InputMode.NONE);
                        break;
                }

                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Remembers the first visible row from onScroll so the idle check can tell whether the
            // top was reached.
            private int firstItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops at the top, older history is requested with the oldest
                // loaded message as the anchor, or null when nothing is loaded yet.
                if (scrollState == SCROLL_STATE_IDLE && firstItem == 0) {
                    //如果拉到顶端读取更多消息
                    presenter.getMessage(messageList.size() > 0 ? messageList.get(0).getMessage() : null);
                }


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
            }
        });

        // Long-press on a message opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        TemplateTitle title = (TemplateTitle) findViewById(R.id.chat_title);
        title.setTitleText(roomName);

        title.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        voiceSendingView = (VoiceSendingView) findViewById(R.id.voice_sending);
        presenter.start();

        // Order matters: userInfo and the member grid adapter must exist before joinChatRoom,
        // whose callbacks send commands built from userInfo and refresh memberGvAdapter.
        initUserInfo();

        //初始化游戏选项
        initGameView();

        //加入聊天房间
        joinChatRoom();
    }

    /**
     * Applies to join the room group under a cancelable progress dialog. Success, or error code
     * 10013, continues with joinSuccessOperation; any other error shows its code and desc in a
     * toast and closes the screen.
     */
    private void joinChatRoom() {
        final ProgressDialog pd = ProgressDialog.show(ChatRoomActivity.this, "", "加入中......");
        pd.setCancelable(true);
        TIMGroupManager.getInstance().applyJoinGroup(identify, "", new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "join room failure : " + i + s);
                pd.dismiss();
                if (i == 10013) {//若已经在此群中，则不提示加群失败
                    joinSuccessOperation();

                } else {
                    Toast.makeText(getApplicationContext(), "加入房间失败 : " + i + "  " + s, Toast.LENGTH_LONG).show();
                    ChatRoomActivity.this.finish();
                }

            }

            @Override
            public void onSuccess() {
                pd.dismiss();
                joinSuccessOperation();
            }
        });
    }

    /**
     * After joining, loads the member list and then, for non-owners only, asks the owner which
     * players are ready; the request waits for the list because the reply marks entries in
     * roomMemberDatas. It also registers the group observer, kept in groupObserver so onDestroy
     * can remove it.
     */
    private void joinSuccessOperation() {
        //获取聊天室成员信息
        getUserInfos(new TIMCallBack() {
            @Override
            public void onSuccess() {


                //发送抓取房间成员准备情况事件
                if (!isOwner) {
                    CustomMessage customMessage = GameInfoGenerator.generateCoomInfo(userInfo, "my_fetch_member_status");
                    presenter.sendGameInfoMessage(customMessage.getMessage());
                }

            }

            @Override
            public void onError(int i, String s) {

            }
        });
        // Only events for this room's group id are acted on: a join reloads the members, a quit
        // goes to dealWithMemberQuit with the departed member infos, and deletion of the group
        // closes the screen unless it is already finishing.
        GroupEvent.getInstance().addObserver(groupObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (observable instanceof GroupEvent) {
                    GroupEvent.NotifyCmd cmd = (GroupEvent.NotifyCmd) data;
                    switch (cmd.type) {
                        //有新成员入群
                        case MEMBERJOIN:
                            String id = (String) cmd.data;
                            if (id.equals(identify)) {
                                //更新房间用户信息
                                getUserInfos();
                            }
                            break;
                        case MEMBERQUIT:
                            String quitGroupId = (String) cmd.data;
                            if (quitGroupId.equals(identify)) {
                                dealWithMemberQuit(cmd.data2);
                            }
                            break;
                        case DEL:
                            String groupId = (String) cmd.data;
                            if (groupId.equals(identify)) {
                                if (!isFinishing())
                                    ChatRoomActivity.this.finish();
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Handles members reported as gone by the group event. The owner's own departure is skipped.
     * Each other member is dropped from the grid list and, if in this round, from
     * gameReadyMembers; the round resets when that member was the picked one during RESULT, or
     * when isAllAppraisaled then holds for the remaining players.
     */
    private void dealWithMemberQuit(Object data2) {
        List<TIMGroupMemberInfo> list = (List<TIMGroupMemberInfo>) data2;
        for (TIMGroupMemberInfo memberInfo : list) {

            if (!memberInfo.getUser().equals(ownerId)) {

                if (roomMemberDatas != null && roomMemberDatas.size() > 0) {
                    for (int i = 0; i < roomMemberDatas.size(); i++) {
                        if (roomMemberDatas.get(i).getImId().equals(memberInfo.getUser())) {
                            roomMemberDatas.remove(i);
                        }
                    }
                    if (gameReadyMembers != null && gameReadyMembers.size() > 0) {
                        for (int i = 0; i < gameReadyMembers.size(); i++) {
                            if (gameReadyMembers.get(i).getImId().equals(memberInfo.getUser())) {
                                //等待结果阶段被选中了,则重新开始
                                gameReadyMembers.remove(i);
                                if (gameState == STATE_RESULT && memberInfo.getUser().equals(selectedUserId)) {
                                    resetState();
                                    changeGameTopViewState(gameState);
                                } else if (isAllAppraisaled()) {//评价阶段所有人都已经评价，则重新开始
                                    resetState();
                                    changeGameTopViewState(gameState);
                                }
                                // Only the first match in the round list is handled.
                                break;
                            }
                        }


                    }
                    // Grid refresh after both lists are updated for this member.
                    memberGvAdapter.notifyDataSetChanged();

                }
            }
        }
    }

    /**
     * 处理通过点击退出按钮，离开群的消息处理
     *
     * @param memberId
     */
    private void dealWithMemberQuit(String memberId) {

        // Same cleanup as the list overload, for one IM id; used when a player announces an escape
        // rather than the group reporting a quit.
        if (!memberId.equals(ownerId)) {

            if (roomMemberDatas != null && roomMemberDatas.size() > 0) {
                for (int i = 0; i < roomMemberDatas.size(); i++) {
                    if (roomMemberDatas.get(i).getImId().equals(memberId)) {
                        roomMemberDatas.remove(i);
                    }
                }
                if (gameReadyMembers != null && gameReadyMembers.size() > 0) {
                    for (int i = 0; i < gameReadyMembers.size(); i++) {
                        if (gameReadyMembers.get(i).getImId().equals(memberId)) {
                            //等待结果阶段被选中了,则重新开始
                            gameReadyMembers.remove(i);
                            if (gameState == STATE_RESULT && memberId.equals(selectedUserId)) {
                                resetState();
                                changeGameTopViewState(gameState);
                            } else if (isAllAppraisaled()) {//评价阶段所有人都已经评价，则重新开始
                                resetState();
                                changeGameTopViewState(gameState);
                            }
                            break;
                        }
                    }


                }
                memberGvAdapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Binds the member grid, the two bar buttons and the plate. The buttons have no fixed meaning:
     * each click switches on gameState, and changeGameTopViewState relabels them to match, so a
     * label and its click branch must change together. Game views start hidden, and the plate's
     * stop listener feeds the stop position into gameCMDHandler.
     */
    private void initGameView() {
        gv_member_icon = (GridView) findViewById(R.id.gv_member_icon);
        memberGvAdapter = new RoomMemberGvAdapter(ChatRoomActivity.this.getApplicationContext(), roomMemberDatas);
        gv_member_icon.setAdapter(memberGvAdapter);
        //群组成员列表点击查看个人资料
        gv_member_icon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping your own avatar opens your own page; any other avatar opens that
                // member's page by uid.
                if (roomMemberDatas.get(position).getUid().equals(ConstantValue.uid))
                    startActivity(new Intent(mContext, MainPageActivity.class));
                else
                    startActivity(new Intent(mContext, TaMainPageActivity.class).putExtra("spaceuid", roomMemberDatas.get(position).getUid()));
            }
        });
        //群主，踢人
        gv_member_icon.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                //踢人
                if (isOwner && position != 0) {

                    // Only the owner can kick, and grid position 0 is never offered.
                    kickMemberPopup(position);
                }
                return true;
            }
        });
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (gameState) {
                    case STATE_DEFAULT:

                        if (isOwner) {

                            //判断是否所有人都准备好
                            int errorCode = isAllReady();
                            // -1 opens the question-type popup, whose buttons send the start
                            // command; 0 means too few members and 1 means someone is not ready,
                            // each explained by a toast.
                            if (errorCode == -1) {
                                showSelectedPopupWindow();
                            } else if (errorCode == 0) {
                                Toast.makeText(mContext, "前方高能，英雄，凑够了人手再来吧", Toast.LENGTH_LONG).show();
                            } else if (errorCode == 1) {
                                Toast.makeText(mContext, "还有人没准备好，等等TA吧", Toast.LENGTH_LONG).show();
                            }


                        } else {                               //准备

                            // A non-owner marks themself ready locally first, then broadcasts
                            // my_game_ready so other devices mark the same grid entry.
                            gameState = STATE_READY;
                            changeGameTopViewState(gameState);
                            //更新群成员准备状态
                            setUserReady(currentUserId);
                            sendCmd(gameState);
                        }
                        break;
                    case STATE_READY://取消准备
                        if (!isOwner) {
                            // The cancel is sent and shown while gameState is STATE_CANCEL, then
                            // the state drops straight back to DEFAULT so the next click means
                            // ready again.
                            gameState = STATE_CANCEL;
                            sendCmd(gameState);
                            changeGameTopViewState(gameState);
                            gameState = STATE_DEFAULT;
                            setUserUnReady(ConstantValue.PREFIX + ConstantValue.uid);
                        }
                        break;
                    case STATE_START:
                        break;
                    // Only the picked player can report the penalty done; for others this click
                    // does nothing.
                    case STATE_RESULT:
                        if (isSelected) {
                            gameState = STATE_FINISH;
                            changeGameTopViewState(gameState);
                            sendCmd(gameState);
                        }
                        break;
                    case STATE_APPRAISAL:
                        //只有没被选中的人才能评价
                        if (!isSelected) {
                            // Liking: the bar returns to its default labels, this user's appraisal
                            // is recorded, the server counter is called with type 0, then the
                            // appraisal command is sent, which also resets local game state.
                            changeGameTopViewState(STATE_DEFAULT);
                            setMyAppraisal();
                            appraiseOther(0);
                            sendCmd(gameState, 0);
                        }
                        break;
                    case STATE_FINISH:
                        // In FINISH the picked player can click again to resend the finish
                        // command.
                        if (isSelected) {
                            changeGameTopViewState(gameState);
                            sendCmd(gameState);
                        }
                        break;
                }
            }
        });
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (gameState) {
                    // In the default state this button leaves the room: the owner dissolves it
                    // directly, anyone else goes through onBackPressed, which announces the escape
                    // and quits.
                    case STATE_DEFAULT:

                        if (isOwner) {//群主，点击退出群聊
                            // The dialog is shared with onBackPressed and built on first use;
                            // destroyChatRoom dismisses it.
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(mContext);
                                progressDialog.setMessage("退出中");
                                progressDialog.setCanceledOnTouchOutside(false);
                            }
                            progressDialog.show();
                            destroyChatRoom();
                        } else
                            onBackPressed();                                                        //退出群聊


                        break;
                    case STATE_READY:
                        break;
                    case STATE_START:
                        break;
                    case STATE_RESULT:
                        break;
                    // Disliking mirrors the like branch with type 1; afterwards local state is
                    // reset even for the picked player, to whom this button is also shown in
                    // APPRAISAL.
                    case STATE_APPRAISAL:
                        //只有没被选中的人才能评价
                        if (!isSelected) {
                            changeGameTopViewState(gameState);
                            setMyAppraisal();
                            appraiseOther(1);
                            sendCmd(gameState, 1);
                        }
                        resetState();
                        changeGameTopViewState(gameState);
                        break;
                    case STATE_FINISH:

                        break;
                }
            }
        });
        // Game views start hidden; countDown reveals the container and countdown, and timerHandler
        // reveals the plate when the countdown ends.
        rl_game_container = (RelativeLayout) findViewById(R.id.rl_game_container);
        iv_count_down = (ImageView) findViewById(R.id.iv_count_down);
        lp_luckypan = (LuckyPlateOnLine) findViewById(R.id.lp_luckypan);
        rl_plate_container = (RelativeLayout) findViewById(R.id.rl_plate_container);
        mBg = (ImageView) findViewById(R.id.iv_littleplate);

        rl_game_container.setVisibility(View.GONE);
        iv_count_down.setVisibility(View.GONE);
        rl_plate_container.setVisibility(View.GONE);
        //初始化九宫格界面监听
        lp_luckypan.setStateListener(new LuckyPlateOnLine.LuckPlateStateListener() {
            @Override
            public void onStop(int position, Rect r) {

                // On stop the centre flash is cancelled and rotation cleared, then the stop
                // position goes to gameCMDHandler as STATE_RESULT. The owner waits 1 s before
                // picking; others handle it at once, which only replays a stored result.
                if (mBgChangeTimer != null) {
                    mBgChangeTimer.cancel();
                    mBgChangeTimer = null;
                }
                isRotating = false;
                android.os.Message msg = gameCMDHandler.obtainMessage();
                msg.what = STATE_RESULT;
                msg.arg1 = position;
                if (isOwner)
                    gameCMDHandler.sendMessageDelayed(msg, 1000);
                else
                    gameCMDHandler.sendMessageDelayed(msg, 0);

            }
        });
        // Labels the bar for the starting default state.
        changeGameTopViewState(gameState);
        mDao = TruthDao.getInstance(getApplicationContext());
    }


    /**
     * Game notices are never sent to the group: they are saved into the local conversation as a
     * text message with the notice prefix, so each device writes its own wording.
     */
    private void showGameMsg(String msg) {
        showGameMsg(msg, identify);
    }

    private void showGameMsg(String msg, String fromUser) {
        Message message = new TextMessage(TextMessage.NOTICE_PREFIX + msg);
        presenter.saveMessage(message.getMessage(), "");
    }

    /**
     * Keeps unsent input as a draft, or clears the draft when the input is empty, marks messages
     * read, and stops media and music.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (input.getText().length() > 0) {
            TextMessage message = new TextMessage(input.getText());
            presenter.saveDraft(message.getMessage());
        } else {
            presenter.saveDraft(null);
        }
        presenter.readMessages();
        MediaUtil.getInstance().stop();
        SoundPlayerUtil.pauseMusic();
    }


    @Override
    protected void onDestroy() {
        // Runs when the screen is destroyed: the presenter stops and the observer is removed, then
        // the owner deletes the group and its local conversation while others quit the group.
        super.onDestroy();
        presenter.stop();
        GroupEvent.getInstance().deleteObserver(groupObserver);
        if (isOwner) {
            TIMGroupManager.getInstance().deleteGroup(identify, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    Log.d("deleteGroup", "deleteGroup failed. code: " + code + " errmsg: " + desc);
                }

                @Override
                public void onSuccess() {
                    TIMManagerExt.getInstance().deleteConversation(TIMConversationType.Group, identify);
                }
            });

        } else {

            quitGroup();
        }



    }

    /**
     * Leaves the group; the local conversation is deleted only when the quit succeeds, and a
     * failure is only logged.
     */
    public void quitGroup() {
        TIMGroupManager.getInstance().quitGroup(identify, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.d("quitGroup", "quitGroup failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess() {
                TIMManagerExt.getInstance().deleteConversation(TIMConversationType.Group, identify);
            }
        });
    }

    /**
     * Entry point for each live or sent message. Null only refreshes the list. Typing notices
     * change the title for 3 s. Game-info messages are parsed, passed to dealWithGameInfo only
     * when isSentBy accepts them, and removed from local storage either way, so they never show in
     * the chat. Other messages are appended with hasTime worked out against the current last
     * message, and the list scrolls to the bottom.
     */
    @Override
    public void showMessage(TIMMessage message) {
        if (message == null) {
            adapter.notifyDataSetChanged();
        } else {
            Message mMessage = MessageFactory.getMessage(message);
            if (mMessage != null) {
                if (mMessage instanceof CustomMessage) {
                    CustomMessage.Type messageType = ((CustomMessage) mMessage).getType();
                    switch (messageType) {
                        case TYPING:
                            TemplateTitle title = (TemplateTitle) findViewById(R.id.chat_title);
                            title.setTitleText(getString(R.string.chat_typing));
                            handler.removeCallbacks(resetTitle);
                            handler.postDelayed(resetTitle, 3000);
                            break;
                        case GAMEINFO:

                            if (!TextUtils.isEmpty(mMessage.getSummary())) {
                                GameInfo gameInfo = GameInfoParser.parseGameInfo(mMessage.getSummary());

                                if (isSentBy(gameInfo, message.getSender()))
                                    dealWithGameInfo(gameInfo);
                                //消息已读后删除消息
                                new TIMMessageExt(message).remove();

                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    if (messageList.size() == 0) {
                        mMessage.setHasTime(null);
                    } else {
                        mMessage.setHasTime(messageList.get(messageList.size() - 1).getMessage());
                    }

                    messageList.add(mMessage);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        }
    }

    /**
     * 游戏指令中的发送者与消息实际发送者一致，群主指令只接受群主发出的
     */
    private boolean isSentBy(GameInfo gameInfo, String sender) {
        // Null info or sender is rejected. A command whose params carry a sender id must match the
        // real IM sender. Start, result, already-start, member-status replies and owner cancels
        // are also taken only from ownerId; for example a my_game_start sent by a regular member
        // returns false and is dropped.
        if (gameInfo == null || sender == null)
            return false;
        Object params = gameInfo.getActionParam();
        if (params instanceof GameActionParamBase && !sender.equals(((GameActionParamBase) params).getSenderId()))
            return false;
        String action = gameInfo.getGameActionType();
        boolean ownerAction = "my_game_start".equals(action) || "my_game_result".equals(action)
                || "my_game_already_start".equals(action) || "my_fetch_member_status_rsp".equals(action)
                || (params instanceof GameActionParamCancel && ((GameActionParamCancel) params).isOwner());
        return !ownerAction || sender.equals(ownerId);
    }

    /**
     * 处理游戏指令
     */
    private void dealWithGameInfo(GameInfo gameInfo) {
        // One handler message is prepared up front; most branches only change state, and the
        // message sent at the end makes gameCMDHandler relabel the bar. A what of 0 matches no
        // handler case and only relabels; STATE_START also begins the countdown.
        android.os.Message msg = gameCMDHandler.obtainMessage();
        String action = gameInfo.getGameActionType();
        Object params = gameInfo.getActionParam();
        // A ready arriving during a round (START or later) gets an already-started reply from the
        // owner, addressed to that player; before that, the sender is marked ready and a notice is
        // written.
        if (action.equals("my_game_ready")) {
            String from = ((GameActionParamBase) params).getSenderId();
            //是否是游戏阶段
            if (gameState >= STATE_START) {
                //群主返回游戏已开始
                if (isOwner) {
                    // Overwrites the shared receiver so the reply reaches the late player.
                    userInfo.setReceiverId(from);
                    CustomMessage customMessage = GameInfoGenerator.generateCoomInfo(userInfo, "my_game_already_start");
                    presenter.sendGameInfoMessage(customMessage.getMessage());

                }
            } else {
                setUserReady(from);
                showGameMsg(((GameActionParamBase) params).getSenderName() + "准备完毕");
            }
        } else if (action.equals("my_game_start")) {
            //开始倒计时
            msg.what = STATE_START;
            // Non-owners enter START, take the owner's speed and build their own plate from their
            // own member grid.
            gameState = STATE_START;
            startSpeed = ((GameActionParamStart) gameInfo.getActionParam()).getStartSpeed();
            setPlateIcon();
        } else if (action.equals("my_game_result")) {


            // Every device records the picked id, including one that did not play this round.
            String selectedId = ((GameActionParamResult) params).getSelectedUserId();
            selectedUserId = selectedId;
            String selectedUserName = ((GameActionParamResult) params).getSelectedUserName();
            //未开始游戏，直接返回结果
            if (gameState == STATE_DEFAULT) {
                // A device still in DEFAULT only writes the notice and returns here, before msg is
                // sent.
                msg.what = STATE_STOP_PLATE_ROTATE;
                showGameMsg(selectedId.equals(currentUserId) ?
                        "你被选中了呦！！！\n题目是：" + ((GameActionParamResult) params).getResultContent()
                        : selectedUserName + "被选中了呦！！！\n题目是：" + ((GameActionParamResult) params).getResultContent(), identify);
                return;
            } else {
                // While the plate is still spinning, the result is stored in resultMessage and
                // applied when the plate stops.
                if (!isRotating) {
                    // Applied at once when the plate is not marked rotating: enter RESULT and note
                    // whether this user was picked.
                    gameState = STATE_RESULT;
                    isSelected = selectedId.equals(currentUserId);
                    showGameMsg(isSelected ?
                            "你被选中了呦！！！\n题目是：" + ((GameActionParamResult) params).getResultContent()
                            : selectedUserName + "被选中了呦！！！\n题目是：" + ((GameActionParamResult) params).getResultContent(), identify);
                } else {
                    //保存游戏结果
                    resultMessage = (GameActionParamResult) params;
                }
            }


        } else if (action.equals("my_game_finish")) {
            // Finish moves a playing device into APPRAISAL; a device in DEFAULT only writes the
            // notice.
            if (gameState > STATE_DEFAULT)
                gameState = STATE_APPRAISAL;

            showGameMsg(((GameActionParamBase) params).getSenderName() + "已完成惩罚", userInfo.getReceiverId());
        } else if (action.equals("my_game_appraisa")) {
            // The notice wording depends on whether this user was picked; the sender is then
            // marked appraised, and the round ends locally once isAllAppraisaled holds.
            GameActionParamAppraisal gameActionParamAppraisal = (GameActionParamAppraisal) params;
            if (isSelected) {
                showGameMsg(gameActionParamAppraisal.getType() == 0 ?
                        gameActionParamAppraisal.getSenderName() + "点赞了你,你的人气+1" :
                        gameActionParamAppraisal.getSenderName() + "鄙视了你,你的人气-1", identify);

            } else {
                showGameMsg(gameActionParamAppraisal.getType() == 0 ?
                        gameActionParamAppraisal.getSenderName() + "点赞了" + gameActionParamAppraisal.getReceiverName()
                                + "," + gameActionParamAppraisal.getReceiverName() + "的人气+1"
                        : gameActionParamAppraisal.getSenderName() + "鄙视了" + gameActionParamAppraisal.getReceiverName() + "," + gameActionParamAppraisal.getReceiverName() + "的人气-1", identify);
            }
            setUserAppraisaled(gameActionParamAppraisal.getSenderId());
            //需要评价的人是否已经空了
            if (isAllAppraisaled()) {
                resetState();
            }
        } else if (action.equals("my_game_cancel")) {
            // An owner cancel resets the round on every device; a player cancel only clears that
            // player's ready flag.
            boolean isOwnerSend = ((GameActionParamCancel) params).isOwner();
            String msgContent = "你取消了准备";
            if (!isOwnerSend) {
                msgContent = ((GameActionParamCancel) params).getSenderName() + "取消了游戏";
                setUserUnReady(((GameActionParamCancel) params).getSenderId());
            } else {
                resetState();
            }
            showGameMsg(msgContent, identify);
        } else if (action.equals("my_game_escape")) {
            // If the leaving player was the picked one the round resets; otherwise they are
            // removed from the lists as if they had quit the group.
            if (selectedUserId.equals(((GameActionParamBase) params).getSenderId())) {
                resetState();
            } else {
                dealWithMemberQuit(((GameActionParamBase) params).getSenderId());
            }

            showGameMsg(((GameActionParamBase) params).getSenderName() + "离开了游戏", identify);
        } else if (action.equals("my_game_already_start")) {
            // Only the addressed player acts on this reply: they are reset and told to wait for
            // the next round.
            String toUserId = ((GameActionParamBase) params).getReceiverId();
            if (currentUserId.equals(toUserId)) {
                resetState();
                showGameMsg("本局游戏已经开始，不要着急，休息一下，下局就可以玩了", identify);
            }
        } else if (action.equals("my_fetch_member_status")) {

            //更新房间用户信息
            getUserInfos();
            // The owner answers only before a round starts, addressing the reply to the asking
            // player, and only when getReadyMemberIds returns a non-empty list.
            if (isOwner && gameState < STATE_START) {
                String fromUserId = ((GameActionParamBase) params).getSenderId();
                userInfo.setReceiverId(fromUserId);
                List<String> readyMemberIds = getReadyMemberIds();
                if (readyMemberIds != null && readyMemberIds.size() > 0) {
                    presenter.sendGameInfoMessage(GameInfoGenerator.generateFetchMemStatusInfo(userInfo, readyMemberIds).getMessage());
                }
            }

        } else if (action.equals("my_fetch_member_status_rsp")) {
            // Only the player that asked applies the reply, marking each listed non-owner member
            // ready in its grid.
            if (currentUserId.equals(((GameActionParamFetchMemStatus) params).getReceiverId())) {
                List<String> readyMemberIds = ((GameActionParamFetchMemStatus) params).getReadyMemberIds();
                if (readyMemberIds != null && roomMemberDatas != null && roomMemberDatas.size() > 0) {
                    for (int i = 0; i < readyMemberIds.size(); i++) {
                        for (RomMemberData data : roomMemberDatas) {
                            if (data.getImId().equals(readyMemberIds.get(i))) {

                                if (data.isOwner())
                                    continue;
                                else {
                                    data.setReady(true);
                                }
                            }
                        }
                    }
                    memberGvAdapter.notifyDataSetChanged();
                }
            }
        }
        // Sent for each branch that does not return early.
        msg.sendToTarget();

    }


    /**
     * Adds a loaded batch of history above the current messages. Null, deleted, typing, invalid
     * and game-info messages are skipped. Each kept message is inserted at index 0, so a later
     * batch element is shown above an earlier one; hasTime is worked out against the next batch
     * element, and the last element gets null. setSelection(newMsgNum) keeps the row that was on
     * top before the load in view.
     */
    @Override
    public void showMessage(List<TIMMessage> messages) {
        int newMsgNum = 0;
        for (int i = 0; i < messages.size(); ++i) {

            Message mMessage = MessageFactory.getMessage(messages.get(i));
            if (mMessage == null || messages.get(i).status() == TIMMessageStatus.HasDeleted) {

                continue;
            }
            if (mMessage instanceof CustomMessage &&
                    (((CustomMessage) mMessage).getType() == CustomMessage.Type.TYPING
                            || ((CustomMessage) mMessage).getType() == CustomMessage.Type.INVALID
                            || ((CustomMessage) mMessage).getType() == CustomMessage.Type.GAMEINFO)) {

                continue;
            }
            newMsgNum++;
            if (i != messages.size() - 1) {
                mMessage.setHasTime(messages.get(i + 1));
                messageList.add(0, mMessage);
            } else {
                mMessage.setHasTime(null);
                messageList.add(0, mMessage);
            }
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(newMsgNum);

    }

    @Override
    public void showRevokeMessage(TIMMessageLocator timMessageLocator) {
        // Only refreshes the list when a loaded message matches the revoked one; the message
        // objects are not changed here.
        for (Message msg : messageList) {
            TIMMessageExt ext = new TIMMessageExt(msg.getMessage());
            if (ext.checkEquals(timMessageLocator)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void clearAllMessage() {
        // Clears only the backing list; no adapter refresh is done here.
        messageList.clear();
    }

    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        // Own sent messages are shown through the same path as received ones.
        showMessage(message);
    }

    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        // Finds the failed message by unique id; for code 80001 its description becomes
        // R.string.chat_content_bad, and the list is refreshed in every case.
        long id = message.getMsgUniqueId();
        for (Message msg : messageList) {
            if (msg.getMessage().getMsgUniqueId() == id) {
                switch (code) {
                    case 80001:
                        msg.setDesc(getString(R.string.chat_content_bad));
                        adapter.notifyDataSetChanged();
                        continue;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void sendImage() {
        Intent intent_album = new Intent("android.intent.action.GET_CONTENT");
        intent_album.setType("image/*");
        startActivityForResult(intent_album, IMAGE_STORE);
    }

    @Override
    public void sendPhoto() {
        // Capture starts only if some app can handle it; output goes to a temp image file, and
        // when no temp file can be made, fileUri keeps its previous value.
        Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent_photo.resolveActivity(getPackageManager()) != null) {
            File tempFile = FileUtil.getTempFile(FileUtil.FileType.IMG);
            if (tempFile != null) {
                fileUri = Uri.fromFile(tempFile);
            }
            intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent_photo, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    @Override
    public void sendText() {
        Message message = new TextMessage(input.getText());
        presenter.sendMessage(message.getMessage());
        input.setText("");
    }

    @Override
    public void sendFile() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("*/*");
        startActivityForResult(intent, FILE_CODE);
    }

    @Override
    public void startSendVoice() {
        voiceSendingView.setVisibility(View.VISIBLE);
        voiceSendingView.showRecording();
        recorder.startRecording();
    }

    @Override
    public void endSendVoice() {
        voiceSendingView.release();
        voiceSendingView.setVisibility(View.GONE);
        recorder.stopRecording();
        if (recorder.getTimeInterval() < 1) {
            Toast.makeText(this, getResources().getString(R.string.chat_audio_too_short), Toast.LENGTH_SHORT).show();
        } else if (recorder.getTimeInterval() > 60) {
            Toast.makeText(this, getResources().getString(R.string.chat_audio_too_long), Toast.LENGTH_SHORT).show();
        } else {
            Message message = new VoiceMessage(recorder.getTimeInterval(), recorder.getFilePath());
            presenter.sendMessage(message.getMessage());
        }
    }

    @Override
    public void sendVideo(String fileName) {
        Message message = new VideoMessage(fileName);
        presenter.sendMessage(message.getMessage());
    }

    @Override
    public void cancelSendVoice() {
    }

    @Override
    public void sending() {
        // Typing notices are sent online only, and only for one-to-one conversations.
        if (type == TIMConversationType.C2C) {
            Message message = new CustomMessage(CustomMessage.Type.TYPING);
            presenter.sendOnlineMessage(message.getMessage());
        }
    }

    @Override
    public void showDraft(TIMMessageDraft draft) {
        // Restores a saved draft by appending its text to the input.
        input.getText().append(TextMessage.getString(draft.getElems(), this));
    }

    @Override
    public void videoAction() {
    }


    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Message message = messageList.get(info.position);
        menu.add(Menu.NONE, 1, 0, getString(R.string.chat_del));
        if (message.isSendFail()) {
            menu.add(Menu.NONE, 2, 0, getString(R.string.chat_resend));
        } else if (message.getMessage().isSelf()) {
            menu.add(Menu.NONE, 4, 0, getString(R.string.chat_pullback));
        }
        if (message instanceof ImageMessage || message instanceof FileMessage) {
            menu.add(Menu.NONE, 3, 0, getString(R.string.chat_save));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Message message = messageList.get(info.position);
        switch (item.getItemId()) {
            case 1:
                // Delete removes the message through Message.remove and then drops its row.
                message.remove();
                messageList.remove(info.position);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                // Resend drops the failed row first; the message is appended again through
                // onSendMessageSuccess when the presenter reports success.
                messageList.remove(message);
                adapter.notifyDataSetChanged();
                presenter.sendMessage(message.getMessage());
                break;
            case 3:
                message.save();
                break;
            case 4:
                presenter.revokeMessage(message.getMessage());
                break;

        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery picks go through ImagePreviewActivity first; the IMAGE_PREVIEW result
        // is what actually sends the image.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && fileUri != null) {
                showImagePreview(fileUri.getPath());
            }
        } else if (requestCode == IMAGE_STORE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String path = FileUtil.getFilePath(this, data.getData());
                showImagePreview(path);
            }
        } else if (requestCode == FILE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String path = FileUtil.getFilePath(this, data.getData());
                sendFile(path);
            }
        } else if (requestCode == IMAGE_PREVIEW) {
            if (resultCode == Activity.RESULT_OK) {
                // isOri comes back from the preview screen and is passed through to ImageMessage.
                boolean isOri = data.getBooleanExtra("isOri", false);
                String path = data.getStringExtra("path");
                File file = new File(path);
                if (file.exists()) {
                    // Decodes bounds only, to tell an image from an empty or unreadable file
                    // without loading pixels; a file with zero length and zero width is rejected.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    if (file.length() == 0 && options.outWidth == 0) {
                        Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                    } else if (file.length() > 10 * 1024 * 1024) {
                        Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
                    } else {
                        Message message = new ImageMessage(path, isOri);
                        presenter.sendMessage(message.getMessage());
                    }
                } else {
                    Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == VIDEO_RECORD) {
            if (resultCode == RESULT_OK) {
                String videoPath = data.getStringExtra("videoPath");
                String coverPath = data.getStringExtra("coverPath");
                long duration = data.getLongExtra("duration", 0);
                Message message = new UGCMessage(videoPath, coverPath, duration);
                presenter.sendMessage(message.getMessage());
            }
        }
    }

    private void showImagePreview(String path) {
        if (path == null) return;
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, IMAGE_PREVIEW);
    }

    private void sendFile(String path) {
        // Sends an existing file of at most 10 MB; larger or missing files get a toast, and a null
        // path is ignored.
        if (path == null) return;
        File file = new File(path);
        if (file.exists()) {
            if (file.length() > 10 * 1024 * 1024) {
                Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
            } else {
                Message message = new FileMessage(path);
                presenter.sendMessage(message.getMessage());
            }
        } else {
            Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes the activity window fully transparent (alpha 0) behind the question-type popup; the
     * popup's dismiss listener sets alpha back to 1.
     */
    public void showSelectedPopupWindow() {
        //设置屏幕透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.0f;
        getWindow().setAttributes(lp);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        initSelectedPopupWindow(inflater);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void initSelectedPopupWindow(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.popup_online_question_type, null);

        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Full screen width and five sixths of the height: on a 1920-pixel-high screen the popup
        // is 1600 pixels high. It is created non-focusable.
        popupWindow = new PopupWindow(view, screenWidth, screenHeight * 5 / 6, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        Button btn_jiecao = (Button) view.findViewById(R.id.btn_jiecao);
        btn_jiecao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the popup and starts the round with its question type, "1"
                // or "0".
                popupWindow.dismiss();
                sendStartCmd("1");

            }
        });
        Button btn_qingxin = (Button) view.findViewById(R.id.btn_qingxin);
        btn_qingxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                sendStartCmd("0");
            }
        });

    }

    /**
     * Owner only: builds the plate from the current grid, stores the question type for the result
     * step, then enters START and broadcasts the start command; the owner's countdown begins only
     * when that send succeeds.
     */
    private void sendStartCmd(String type) {


        //此处为获取本地轮盘用户数据动作，而非存储全局变量，直接执行即可。
        setPlateIcon();

        questionType = type;
        gameState = STATE_START;
        sendCmd(gameState);

    }

    /**
     * Rebuilds gameReadyMembers and the plate avatars together from the owner and each ready
     * member, in grid order, so plate slot i and gameReadyMembers.get(i) are the same player. The
     * list holds the same RomMemberData objects as roomMemberDatas, so flags set on one are seen
     * on the other until getUserInfos refills the room list with new objects.
     */
    private void setPlateIcon() {
        userIcons.clear();
        if (gameReadyMembers != null) {
            gameReadyMembers.clear();
            gameReadyMembers = null;
        }
        gameReadyMembers = new ArrayList<>();
        for (int i = 0; i < roomMemberDatas.size(); i++) {
            if (roomMemberDatas.get(i).isOwner() || roomMemberDatas.get(i).isReady()) {
                // getChildAt only indexes the grid cells currently laid out, from the first
                // visible one. A member with no cell laid out gets the default avatar.
                View cell = gv_member_icon.getChildAt(i - gv_member_icon.getFirstVisiblePosition());
                if (cell != null) {
                    ImageView iv_member_icon = (ImageView) cell.findViewById(R.id.iv_member_icon);
                    // The drawing cache is rebuilt, then copied with createBitmap, so the plate
                    // keeps its own bitmap even if the view's cache is later cleared.
                    iv_member_icon.destroyDrawingCache();
                    iv_member_icon.setDrawingCacheEnabled(true);
                    userIcons.add(Bitmap.createBitmap(iv_member_icon.getDrawingCache()));
                } else {
                    userIcons.add(BitmapFactory.decodeResource(getResources(), R.drawable.a01));
                }
                gameReadyMembers.add(roomMemberDatas.get(i));
            }
        }

        // The plate gets the count and the icons in that same order.
        lp_luckypan.setUserCount(userIcons.size(), userIcons);
    }

    /**
     * Shows the game container and the countdown and marks the plate as rotating from now, so a
     * result that arrives during the countdown is also stored for later. The timer ticks every
     * second starting at once, and timerHandler handles each tick on the main thread.
     */
    private void countDown() {


        rl_game_container.setVisibility(View.VISIBLE);
        iv_count_down.setVisibility(View.VISIBLE);

        isRotating = true;
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            public void run() {
                recLen--;
                android.os.Message message = new android.os.Message();

                message.what = 1;
                timerHandler.sendMessage(message);
            }
        }, 0, 1000);
    }


    /**
     * 游戏状态改变对顶部bar改变
     *
     * @param gameState
     */
    private void changeGameTopViewState(int gameState) {

        // Relabels the two bar buttons for the given state; it reads isOwner and isSelected, so
        // those must be current before the call. START leaves the bar unchanged, and the default
        // state also refreshes the grid so cleared ready flags show.
        switch (gameState) {
            case STATE_CANCEL:
                if (isOwner) {
                    tv_left.setText("开始游戏");
                    tv_right.setText("退出游戏");
                    tv_right.setVisibility(View.VISIBLE);

                } else {
                    tv_left.setText("准备");
                    tv_right.setText("退出游戏");
                    tv_right.setVisibility(View.VISIBLE);
                }
                break;
            case STATE_DEFAULT:
                //重置盘子时，更改控制面板里盘子的状态
                if (isOwner) {
                    tv_left.setText("开始游戏");
                    tv_right.setText("退出游戏");
                    tv_right.setVisibility(View.VISIBLE);
                } else {
                    tv_left.setText("准备");
                    tv_right.setText("退出游戏");
                    tv_right.setVisibility(View.VISIBLE);
                }

                memberGvAdapter.notifyDataSetChanged();
                break;
            case STATE_READY:

                tv_left.setText("取消准备");
                tv_right.setVisibility(View.GONE);

                break;
            case STATE_START:


                break;
            case STATE_RESULT:


                if (isSelected) {

                    tv_left.setText("完成惩罚");
                    tv_right.setVisibility(View.GONE);
                } else {

                    tv_left.setText("等待完成惩罚");
                    tv_right.setVisibility(View.GONE);
                }
                break;
            case STATE_FINISH:
                if (isSelected) {
                    tv_left.setText("等待对方评价");
                    tv_right.setVisibility(View.GONE);
                }
                break;
            case STATE_APPRAISAL://只有其他人才能点赞,群众须知
                tv_left.setText("点赞");
                tv_right.setText("鄙视");
                tv_right.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 发送游戏命令
     * @param gameState
     */
    private void sendCmd(int gameState) {
        sendCmd(gameState, -1);
    }

    /**
     * 发送游戏命令
     *
     * @param gameState
     * @param type      评价状态 -1，不评价；0，点赞；1，鄙视
     */
    private void sendCmd(int gameState, int type) {


        // Each case builds and broadcasts one game command and writes the matching local notice.
        // Escape and appraisal build a fresh sender block instead of the shared userInfo, and both
        // reset local state.
        switch (gameState) {
            case STATE_ESCAPE: {
                resetState();
                GameActionParamBase userInfo = new GameActionParamBase();
                userInfo.setSenderId(currentUserId);
                userInfo.setSenderName((String) SPUtils.get(ChatRoomActivity.this, "username", ""));
                presenter.sendGameInfoMessage(GameInfoGenerator.generateCoomInfo(userInfo, "my_game_escape").getMessage());
                showGameMsg("你离开了游戏");
                break;
            }
            case STATE_CANCEL:
                presenter.sendGameInfoMessage(GameInfoGenerator.generateMultiCancelInfo(userInfo, isOwner).getMessage());
                String msgContent = "你取消了游戏";
                if (!isOwner)
                    msgContent = "你取消了准备";
                showGameMsg(msgContent);
                break;
            case STATE_READY:

                presenter.sendGameInfoMessage(GameInfoGenerator.generateCoomInfo(userInfo, "my_game_ready").getMessage());
                showGameMsg("你准备完毕");
                break;
            case STATE_START:
                //生成盘子初始化数据
                int randomSelect = (int) (Math.random() * 5);
                startSpeed = (int) (lp_luckypan.getSpeed(randomSelect) * 100);
                //发送游戏开始命令
                presenter.sendGameInfoMessage(GameInfoGenerator.generateStartInfo(userInfo, startSpeed).getMessage(), new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int i, String s) {
                        // No one got the start: back to the default state, so the owner can start again.
                        ChatRoomActivity.this.gameState = STATE_DEFAULT;
                        changeGameTopViewState(STATE_DEFAULT);
                        Toast.makeText(mContext, "开始游戏失败 : " + i + "  " + s, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(TIMMessage timMessage) {
                        // The owner's own countdown starts only after the start command is
                        // delivered.
                        android.os.Message msg = gameCMDHandler.obtainMessage();
                        msg.what = STATE_START;
                        msg.sendToTarget();

                    }
                });
                break;
            case STATE_FINISH:
                presenter.sendGameInfoMessage(GameInfoGenerator.generateCoomInfo(userInfo, "my_game_finish").getMessage());
                showGameMsg("惩罚已完成");

                break;
            case STATE_APPRAISAL: {
                // Receiver is the picked player; the name is looked up in the grid by id, and an
                // id not found there gives an empty name.
                String resultId = selectedUserId;
                selectedName = getSelectedName();
                GameActionParamBase userInfo = new GameActionParamBase();
                userInfo.setSenderId(currentUserId);
                userInfo.setSenderName((String) SPUtils.get(ChatRoomActivity.this, "username", ""));
                userInfo.setReceiverId(resultId);
                userInfo.setReceiverName(selectedName);
                presenter.sendGameInfoMessage(GameInfoGenerator.generateAppraisalInfo(userInfo, type).getMessage());
                showGameMsg(type == 0 ? "你点赞了" + selectedName + "," + selectedName + "人气+1" :
                        "你鄙视了" + selectedName + "," + selectedName + "人气-1");
                //重置游戏选项
                resetState();
                break;
            }
        }


    }


    /**
     * Returns the grid name for selectedUserId, or an empty string when the list is empty or has
     * no match.
     */
    private String getSelectedName() {
        if (roomMemberDatas != null && roomMemberDatas.size() > 0) {
            for (int i = 0; i < roomMemberDatas.size(); i++) {
                if (roomMemberDatas.get(i).getImId().equals(selectedUserId))
                    return roomMemberDatas.get(i).getUsername();
            }
        }
        return "";
    }

    /**
     * 初始化用户信息及发送者id，接收者id
     */
    private GameActionParamBase initUserInfo() {


        // Sender is this user's IM id and saved user name; receiver starts as the room id. Returns
        // the same object it stores in userInfo.
        userInfo = new GameActionParamBase();
        userInfo.setSenderId(ConstantValue.PREFIX + ConstantValue.uid);
        userInfo.setSenderName((String) SPUtils.get(ChatRoomActivity.this.getApplicationContext(), "username", ""));
        userInfo.setReceiverId(identify);
        return userInfo;
    }

    /**
     * 游戏完成后恢复预备状态
     */
    private void resetState() {
        // Back to DEFAULT: stops the countdown timer, restores recLen to 6, clears the picked
        // player and clears each member's ready and appraised flags. It neither hides the plate
        // nor relabels the bar; callers call changeGameTopViewState or rely on the next
        // gameCMDHandler message for that.
        gameState = STATE_DEFAULT;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        recLen = 6;
        selectedUserId = "";
        isSelected = false;
        //初始化成员准备状态
        for (int i = 0; i < roomMemberDatas.size(); i++) {
            roomMemberDatas.get(i).setReady(false);
            roomMemberDatas.get(i).setAppraisaled(false);
        }
        if (gameReadyMembers != null && gameReadyMembers.size() > 0) {
            gameReadyMembers.clear();
        }
    }

    public void getUserInfos() {
        getUserInfos(null);
    }

    /**
     * 获取群用户信息
     */
    public void getUserInfos(final TIMCallBack timCallBack) {
        // Fetches the group members, then their profiles in one batch, and rebuilds
        // roomMemberDatas. The callback runs only after that rebuild; a failure at either step, or
        // an empty member list, never reaches it.
        TIMGroupManagerExt.getInstance().getGroupMembers(identify, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int i, String s) {
                Log.d("ChatRommActivity", i + s);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {

                if (timGroupMemberInfos != null && timGroupMemberInfos.size() > 0) {
                    List<String> idList = new ArrayList<>();
                    // The owner id is put first in the request, followed by every other member id.
                    idList.add(ownerId);
                    for (TIMGroupMemberInfo item : timGroupMemberInfos) {
                        if (!item.getUser().equals(ownerId))
                            idList.add(item.getUser());
                    }
                    //批量获取成员信息
                    ChatInfoUtil.getUsersDetailInfoByHxId(idList, new ChatInfoUtil.OnCallBack() {
                        @Override
                        public void onSuccess(Object result) {

                            if (result instanceof UserInfoListRetData) {

                                LocalUserInfoManager.getInstance().saveUserInfo(((UserInfoListRetData) result).getUinfos());

                                // Ready flags carry over from the old list through getMemberReady,
                                // so this loop must run before the clear below; the owner's entry
                                // is flagged as owner.
                                List<RomMemberData> newRoomMemberDatas = new ArrayList<RomMemberData>();
                                for (UserBaseInfo infoItem : ((UserInfoListRetData) result).getUinfos()) {
                                    infoItem.setImId(ConstantValue.PREFIX + infoItem.getUid());
                                    if (infoItem.getImId().equals(ownerId))
                                        newRoomMemberDatas.add(new RomMemberData(infoItem, false, true));
                                    else
                                        newRoomMemberDatas.add(new RomMemberData(infoItem, getMemberReady(infoItem.getUid()), false));
                                }
                                // Cleared and refilled in place because the grid adapter holds
                                // this list.
                                roomMemberDatas.clear();
                                roomMemberDatas.addAll(newRoomMemberDatas);

                                if (roomMemberDatas.size() > 0)
                                    memberGvAdapter.notifyDataSetChanged();
                            }
                            if (timCallBack != null)
                                timCallBack.onSuccess();
                        }

                        @Override
                        public void onError(int code, String desc) {

                        }

                        @Override
                        public void onProgress(int progress, String desc) {

                        }
                    });
                }

            }
        });
    }

    /**
     * Looks up by uid, not IM id; false when the uid is absent or the list is empty.
     */
    private boolean getMemberReady(String uid) {
        if (roomMemberDatas != null && roomMemberDatas.size() > 0) {
            for (RomMemberData data : roomMemberDatas) {
                if (data.getUid().equals(uid))
                    return data.isReady();
            }
        }
        return false;
    }

    /**
     * Runs game steps on the main thread. It overrides dispatchMessage, so each message ends with
     * the bar relabelled for the current gameState, even when what matches no case.
     */
    private Handler gameCMDHandler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case STATE_CANCEL:
                    gameState = STATE_CANCEL;
                    break;
                case STATE_START:
                    // START begins the countdown on this device.
                    countDown();
                    break;
                case STATE_STOP_PLATE_ROTATE:
                    // Plays the selected sound and hides every plate view without changing state.
                    SoundPlayerUtil.pauseMusic();
                    SoundPlayerUtil.playSound(R.raw.music_player_selected);
                    lp_luckypan.setVisibility(View.GONE);
                    rl_game_container.setVisibility(View.GONE);
                    rl_plate_container.setVisibility(View.GONE);
                    break;
                case STATE_RESULT:
                    SoundPlayerUtil.pauseMusic();
                    SoundPlayerUtil.playSound(R.raw.music_player_selected);
                    // The owner picks the player: the stop position is wrapped onto
                    // gameReadyMembers, e.g. position 7 with 3 players gives index 1, a random
                    // question of the stored type is fetched, and the result is broadcast with the
                    // picked id and name. Other devices only replay a result that arrived while
                    // spinning.
                    if (isOwner) {
                        gameState = STATE_RESULT;
                        int selectedIndex = msg.arg1;

                        QuestionData data = mDao.getRandomQuestionOnline(questionType);
                        String content = data.getContent();
                        //取余避免越界
                        selectedIndex = selectedIndex % gameReadyMembers.size();

                        selectedUserId = gameReadyMembers.get(selectedIndex).getImId();
                        isSelected = selectedUserId.equals(currentUserId);

                        showGameMsg(isSelected ?
                                "你被选中了呦！！！\n题目是：" + content
                                : gameReadyMembers.get(selectedIndex).getUsername() + "被选中了呦！！！\n题目是：" + content);
                        presenter.sendGameInfoMessage(GameInfoGenerator.generateMultiResultInfo(userInfo, selectedUserId, gameReadyMembers.get(selectedIndex).getUsername(), content).getMessage());
                    } else if (resultMessage != null) {
                        dealWithGameInfo(new GameInfo("my_game_result", resultMessage));
                        resultMessage = null;
                    }
                    lp_luckypan.setVisibility(View.GONE);
                    rl_game_container.setVisibility(View.GONE);
                    rl_plate_container.setVisibility(View.GONE);
                    break;
                case STATE_APPRAISAL:
                    gameState = STATE_APPRAISAL;
                    break;
                case STATE_FINISH:
                    gameState = STATE_FINISH;
                    break;

            }
            changeGameTopViewState(gameState);
        }
    };


    /**
     * 倒计时及盘子中央背景闪烁处理
     */
    final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {


            switch (msg.what) {
                case 1:
                    // Image name is "big" plus recLen + 1: after the first decrement to 5 this
                    // shows big6, and recLen -1 shows big0 and ends the countdown.
                    iv_count_down.setImageResource(ChatRoomActivity.this.getResources().getIdentifier("big" + (recLen + 1), "mipmap", ChatRoomActivity.this.getPackageName()));
                    if (recLen < 0) {
                        recLen = 6;
                        timer.cancel();
                        iv_count_down.setVisibility(View.GONE);
                        lp_luckypan.setVisibility(View.VISIBLE);
                        rl_plate_container.setVisibility(View.VISIBLE);
                        // Starts the plate at the shared speed, turned from hundredths back into a
                        // float, then plays music and starts the centre flash.
                        lp_luckypan.luckyStart(startSpeed / 100f);
                        SoundPlayerUtil.startMusic();
                        startTimer();
                    }
                    break;
                case 2:
                    // Parity from startTimer: 0 shows one centre image, 1 the other.
                    int count = (int) msg.obj;
                    if (count == 0) {
                        mBg.setImageResource(R.drawable.little_plate_);
                    } else {
                        mBg.setImageResource(R.drawable.little_plate);
                    }
                    break;
                case 3:
                    isRotating = false;
                    //选择音效
                    SoundPlayerUtil.playSound(R.raw.music_player_selected);
                    try {
                        Thread.sleep(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 启动盘子中央背景闪烁定时器
     */
    public void startTimer() {
        // Cancels any running flash timer first so only one posts; ticks every PERIOD (150 ms)
        // after a first 150 ms delay and runs until the plate's stop listener or the next
        // startTimer cancels it.
        if (mBgChangeTimer != null) {
            mBgChangeTimer.cancel();
            mBgChangeTimer = null;
        }
        mBgChangeTimer = new Timer();
        mBgChangeTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                android.os.Message msg = timerHandler.obtainMessage();
                msg.what = 2;
                msg.obj = (count % 2);
                count++;
                msg.sendToTarget();
            }
        }, PERIOD, PERIOD);
    }

    @Override
    public void onBackPressed() {
        // Leaving from RESULT or later first posts a type-2 appraisal for this user, and the owner
        // also sends the escape here. Then the shared dialog shows; the owner dissolves the room,
        // anyone else sends the escape and quits the group 3 s later, finishing only when the quit
        // succeeds, while a failed quit just closes the dialog.
        SoundPlayerUtil.pauseMusic();
        if (gameState >= STATE_RESULT) {
            appraiseOther(2);
            // A non-owner sends the escape below.
            if (isOwner)
                sendCmd(STATE_ESCAPE);
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("退出中");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        if (isOwner) {
            destroyChatRoom();
        } else {
            sendCmd(STATE_ESCAPE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TIMGroupManager.getInstance().quitGroup(identify, new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                            Log.d(TAG, "退出失败 " + i + s);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onSuccess() {
                            //删除会话
                            TIMManagerExt.getInstance().deleteConversation(TIMConversationType.Group, identify);
                            ChatRoomActivity.this.finish();
                        }
                    });
                }
            }, 3000);
        }
    }

    /**
     * 踢人popwindow
     */
    private void kickMemberPopup(final int position) {
        //设置屏幕透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the window to 60% while the kick popup is up; tapping outside dismisses it and
        // restores full opacity.
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View view = inflater.inflate(R.layout.popup_kick_member, null);

        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        TextView tv_kick_member = (TextView) view.findViewById(R.id.tv_kick_member);
        tv_kick_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                kickMember(position);
            }
        });
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }

    /**
     * Removes the member at the long-pressed grid position from the group; on success the same
     * entry is dropped locally and, if in this round, cleaned up like a departed player.
     */
    private void kickMember(final int position) {
        List<String> userIds = new ArrayList<String>();
        userIds.add(roomMemberDatas.get(position).getImId());
        TIMGroupManagerExt.DeleteMemberParam param = new TIMGroupManagerExt.DeleteMemberParam(identify, userIds);
        param.setReason("some reason");
        TIMGroupManagerExt.getInstance().deleteGroupMember(param, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
            @Override
            public void onError(int i, String s) {
                Log.e("deleteGroupMember", "deleteGroupMember onErr. code: " + i + " errmsg: " + s);
                Toast.makeText(mContext, i + s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                String selectedId = roomMemberDatas.get(position).getImId();
                roomMemberDatas.remove(position);
                //从准备成员名单中移除相关数据
                if (gameReadyMembers != null && gameReadyMembers.size() > 0) {
                    for (int i = 0; i < gameReadyMembers.size(); i++) {
                        if (gameReadyMembers.get(i).getImId().equals(selectedId)) {
                            //等待结果阶段被选中了,则重新开始
                            gameReadyMembers.remove(i);
                            if (gameState == STATE_RESULT && selectedId.equals(selectedUserId)) {
                                resetState();
                                changeGameTopViewState(gameState);
                            } else if (isAllAppraisaled()) {//评价阶段所有人都已经评价，则重新开始
                                resetState();
                                changeGameTopViewState(gameState);
                            }
                            break;
                        }
                    }


                }


                memberGvAdapter.notifyDataSetChanged();
            }
        });


    }

    /**
     * 群主解散聊天室
     */
    private void destroyChatRoom() {
        // Deletes the room group; it needs progressDialog to exist, which both callers create
        // first. Success closes the screen, failure keeps it open with a toast.
        TIMGroupManager.getInstance().deleteGroup(identify, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {

                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "退出失败 code " + code + "desc" + desc, Toast.LENGTH_LONG).show();
                Log.d("deleteGroup", "deleteGroup failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                ChatRoomActivity.this.finish();
            }
        });
    }

    /**
     * 是否所有人都准备好了，-1，都准备好；0，只有群主，其余都是看热闹的吃瓜群众；1，还有人没准备好；
     */
    private int isAllReady() {
        // With fewer than two members returns 0. Otherwise any non-owner not ready gives 1, e.g.
        // the owner plus two players with one ready; all ready gives -1.
        if (roomMemberDatas != null && roomMemberDatas.size() >= 2) {
            for (int i = 0; i < roomMemberDatas.size(); i++) {
                if (!roomMemberDatas.get(i).isOwner() && !roomMemberDatas.get(i).isReady()) {
                    return 1;
                }
            }
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * 返回游戏结果，评价
     *
     * @param type
     */
    private void appraiseOther(int type) {
        // Types 0 and 1 credit the picked player, with the IM prefix stripped to get the uid; type
        // 2 names this user and is used when leaving mid-round. The context is passed only for 0
        // and 1, and a non-zero error_code in the reply is shown as a toast.
        List<KeyValue> params = new ArrayList<KeyValue>();
        if (type < 2)
            params.add(new KeyValue("spaceuid", selectedUserId.replace(ConstantValue.PREFIX, "")));
        else
            params.add(new KeyValue("spaceuid", ConstantValue.uid));
        params.add(new KeyValue("typeid", type));
        params.add(new KeyValue("uid", ConstantValue.uid));
        params.add(new KeyValue("token", ConstantValue.token));
        HttpWrapper.getData(type < 2 ? mContext : null, "&c=u&a=addOnenum", params, new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String result) {

                BaseRetData data = GsonUtil.parseJsonString(result, BaseRetData.class);
                if (data.getError_code() != 0) {
                    Toast.makeText(mContext, data.getError_msg(), Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    /**
     * 返回已经准备好的用户
     */
    private List<String> getReadyMemberIds() {
        // Null when the grid is empty, otherwise the IM ids of members with the ready flag,
        // possibly none.
        List<String> list = null;
        if (roomMemberDatas != null && roomMemberDatas.size() > 0) {
            list = new ArrayList<>();
            for (RomMemberData data : roomMemberDatas) {
                if (data.isReady())
                    list.add(data.getImId());
            }
        }
        return list;
    }

    /**
     * 设置群成员准备状态
     */
    private void setUserReady(String from) {

        // Marks each grid entry with that IM id and refreshes; an unknown id changes nothing.
        if (roomMemberDatas != null && roomMemberDatas.size() > 0) {
            for (int i = 0; i < roomMemberDatas.size(); i++) {
                if (roomMemberDatas.get(i).getImId().equals(from)) {
                    roomMemberDatas.get(i).setReady(true);
                }
            }
            memberGvAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置群成员未准备状态
     */
    private void setUserUnReady(String from) {

        // Clears the ready flag the same way setUserReady sets it.
        if (roomMemberDatas != null && roomMemberDatas.size() > 0) {
            for (int i = 0; i < roomMemberDatas.size(); i++) {
                if (roomMemberDatas.get(i).getImId().equals(from)) {
                    roomMemberDatas.get(i).setReady(false);
                }
            }
            memberGvAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks only the first matching player in this round's list.
     */
    private void setUserAppraisaled(String from) {

        if (gameReadyMembers != null && gameReadyMembers.size() > 0) {
            for (int i = 0; i < gameReadyMembers.size(); i++) {
                if (gameReadyMembers.get(i).getImId().equals(from)) {
                    gameReadyMembers.get(i).setAppraisaled(true);
                    break;
                }
            }
        }
    }

    /**
     * 自己评价放在缓存中
     */
    private void setMyAppraisal() {

        // Records this user's own appraisal, matched by uid, on the grid entry; gameReadyMembers
        // shares that object while the round's list is current.
        for (int i = 0; i < roomMemberDatas.size(); i++) {
            if (roomMemberDatas.get(i).getUid().equals(ConstantValue.uid)) {
                roomMemberDatas.get(i).setAppraisaled(true);
                break;
            }

        }

    }

    /**
     * 是否所有人都已经评价，或者退出了群聊
     */
    private boolean isAllAppraisaled() {

        // True when each player in this round, apart from the picked one, has appraised; e.g.
        // players A, B and C with B picked and A and C appraised gives true. A null or empty round
        // list gives false.
        boolean result = true;
        if (gameReadyMembers != null && gameReadyMembers.size() > 0) {
            for (int i = 0; i < gameReadyMembers.size(); i++) {
                //未评价情况排除
                if (!gameReadyMembers.get(i).isAppraisaled()) {
                    //已被选中情况，排除
                    if (!gameReadyMembers.get(i).getImId().equals(selectedUserId)) {
                        result = false;
                        break;
                    }
                }

            }
        } else
            result = false;


        return result;
    }
}
