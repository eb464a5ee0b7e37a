/*
 * Screen for the conversation given by the intent's identify and type. A ChatPresenter loads
 * history and sends and receives messages, calling back through ChatView. This activity turns each
 * TIMMessage into a Message with MessageFactory, keeps them oldest-first in messageList, and
 * redraws the ChatAdapter. The ChatInput panel calls the send methods. Pictures and files go
 * through system pickers and onActivityResult, and pictures pass an ImagePreviewActivity step
 * before sending.
 */
package com.my.true8.ui.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.adapter.im.ChatAdapter;
import com.my.true8.coom.BaseFragmentActivity;
import com.my.true8.coom.LocalUserInfoManager;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.UserBaseInfo;
import com.my.true8.model.im.CustomMessage;
import com.my.true8.model.im.FileMessage;
import com.my.true8.model.im.ImageMessage;
import com.my.true8.model.im.Message;
import com.my.true8.model.im.MessageFactory;
import com.my.true8.model.im.TextMessage;
import com.my.true8.model.im.VideoMessage;
import com.my.true8.model.im.VoiceMessage;
import com.my.true8.util.im.FileUtil;
import com.my.true8.util.im.MediaUtil;
import com.my.true8.util.im.RecorderUtil;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.qcloud.presentation.presenter.ChatPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;
import com.tencent.qcloud.ui.ChatInput;
import com.tencent.qcloud.ui.TemplateTitle;
import com.tencent.qcloud.ui.VoiceSendingView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 单聊界面：与 ChatRoomActivity 的聊天部分相同，标题为对方昵称，对方输入时标题显示“正在输入”
 */
public class ChatActivity extends BaseFragmentActivity implements ChatView {

    private String identify;//会话方id
    private TIMConversationType type;
    private String titleStr;
    /**
     * Oldest first, and the same list the adapter reads. Index 0 is the oldest loaded message,
     * which paging uses as its anchor.
     */
    private List<Message> messageList = new ArrayList<>();
    private ChatAdapter adapter;
    private ListView listView;
    private VoiceSendingView voiceSendingView;
    private RecorderUtil recorder = new RecorderUtil();
    private ChatInput input;
    private ChatPresenter presenter;

    /**
     * Where the camera writes the photo. It is set in sendPhoto and read back when the capture
     * result arrives.
     */
    private Uri fileUri;
    /**
     * Request codes that onActivityResult tells apart. IMAGE_PREVIEW is the second step after
     * either picture source.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int IMAGE_STORE = 200;
    private static final int FILE_CODE = 300;
    private static final int IMAGE_PREVIEW = 400;

    private Handler handler = new Handler();

    /**
     * Restores the nickname after a typing notice. It is posted on handler and removed in
     * onDestroy so it cannot run after the activity is gone.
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
        setContentView(R.layout.activity_chat);
        mTintManager.setStatusBarTintColor(Color.TRANSPARENT); // 设置状态栏颜色
        mTintManager.setStatusBarTintResource(R.color.color_purple);//通知栏所需颜色
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //默认隐藏键盘

        // identify, type and nick come from the caller's intent. The user info cached below uses
        // identify with ConstantValue.PREFIX removed, together with the nick and avatar extras.
        identify = getIntent().getStringExtra("identify");
        type = (TIMConversationType) getIntent().getSerializableExtra("type");
        titleStr = getIntent().getStringExtra("nick");
        //对方的昵称、头像，消息列表从这里取
        LocalUserInfoManager.getInstance().saveSingleUserInfo(new UserBaseInfo(identify.replace(ConstantValue.PREFIX, ""),
                titleStr, getIntent().getStringExtra("avatar")));

        presenter = new ChatPresenter(this, identify, type);
        input = (ChatInput) findViewById(R.id.input_panel);
        input.setChatView(this);
        adapter = new ChatAdapter(this, R.layout.im_item_message, messageList);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        // Normal transcript mode scrolls to the bottom on new data only when the bottom is already
        // visible.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the list closes the input panel. Returning false lets the list still
                // scroll and handle long presses.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    input.setInputMode(ChatInput.InputMode.NONE);
                }
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // The first visible position from the latest onScroll, read when scrolling stops.
            private int firstItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //如果拉到顶端读取更多消息
                if (scrollState == SCROLL_STATE_IDLE && firstItem == 0) {
                    // Asks for the page before the oldest loaded message, or passes null when the
                    // list is empty. The page arrives in showMessage(List).
                    presenter.getMessage(messageList.size() > 0 ? messageList.get(0).getMessage() : null);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
            }
        });
        // A long press opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        TemplateTitle title = (TemplateTitle) findViewById(R.id.chat_title);
        title.setTitleText(titleStr);
        title.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        voiceSendingView = (VoiceSendingView) findViewById(R.id.voice_sending);
        // Started last, once the adapter and list that its callbacks use exist.
        presenter.start();
    }

    /**
     * 输入框有内容时存为草稿，退出时标记已读
     */
    @Override
    protected void onPause() {
        super.onPause();
        // TextMessage(CharSequence) stores one text element, so face codes typed in the input are
        // saved in the draft as plain text. An empty input passes null instead of an empty
        // message.
        if (input.getText().length() > 0) {
            TextMessage message = new TextMessage(input.getText());
            presenter.saveDraft(message.getMessage());
        } else {
            presenter.saveDraft(null);
        }
        presenter.readMessages();
        MediaUtil.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending title reset before the presenter stops.
        handler.removeCallbacks(resetTitle);
        presenter.stop();
    }

    /**
     * null 只刷新列表；对方正在输入时标题变为“正在输入”，3 秒后恢复
     */
    @Override
    public void showMessage(TIMMessage message) {
        if (message == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        Message mMessage = MessageFactory.getMessage(message);
        if (mMessage == null) return;
        // Custom messages never enter the list, and only TYPING has any effect. Each TYPING
        // restarts the 3-second timer, so the title returns 3 seconds after the last typing
        // notice.
        if (mMessage instanceof CustomMessage) {
            if (((CustomMessage) mMessage).getType() == CustomMessage.Type.TYPING) {
                TemplateTitle title = (TemplateTitle) findViewById(R.id.chat_title);
                title.setTitleText(getString(R.string.chat_typing));
                handler.removeCallbacks(resetTitle);
                handler.postDelayed(resetTitle, 3000);
            }
            return;
        }
        // The time header is judged against the current last message before appending. For
        // example, a message 6 minutes after the previous one shows the time.
        mMessage.setHasTime(messageList.size() == 0 ? null : messageList.get(messageList.size() - 1).getMessage());
        messageList.add(mMessage);
        adapter.notifyDataSetChanged();
        // Always jumps to the newest row, even if older messages were being read.
        listView.setSelection(adapter.getCount() - 1);
    }

    /**
     * 一页更早的消息，新的在前：逐条插到最前面
     */
    @Override
    public void showMessage(List<TIMMessage> messages) {
        // Counts only what was actually inserted, for the scroll position below.
        int newMsgNum = 0;
        for (int i = 0; i < messages.size(); ++i) {
            Message mMessage = MessageFactory.getMessage(messages.get(i));
            if (mMessage == null || messages.get(i).status() == TIMMessageStatus.HasDeleted
                    || mMessage instanceof CustomMessage) {
                continue;
            }
            newMsgNum++;
            // Newest first means messages[i + 1] is the older neighbour shown above. The last and
            // oldest message of the page gets null and always shows the time. For a page [t=900,
            // t=500], the 900 message shows a time because 900 − 500 > 300. The neighbour can be a
            // message that is skipped.
            mMessage.setHasTime(i != messages.size() - 1 ? messages.get(i + 1) : null);
            // Each older message goes in front of the newer one before it, so after the loop the
            // page sits oldest-first at the top of the list.
            messageList.add(0, mMessage);
        }
        adapter.notifyDataSetChanged();
        // Selecting the number of inserted rows keeps the message that was first before loading at
        // the top of the view. For example, after 15 inserts it is at row 15.
        listView.setSelection(newMsgNum);
    }

    @Override
    public void showRevokeMessage(TIMMessageLocator timMessageLocator) {
        // The list entries stay as they are. Redrawing lets Message.showMessage check each
        // message's status again.
        for (Message msg : messageList) {
            if (new TIMMessageExt(msg.getMessage()).checkEquals(timMessageLocator)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void clearAllMessage() {
        messageList.clear();
    }

    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        // A sent message is appended the same way as a received one.
        showMessage(message);
    }

    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        long id = message.getMsgUniqueId();
        for (Message msg : messageList) {
            // Only for code 80001, every list entry with the failed message's unique id gets the
            // chat_content_bad note. Any other code just redraws.
            if (msg.getMessage().getMsgUniqueId() == id && code == 80001) {
                msg.setDesc(getString(R.string.chat_content_bad));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void sendImage() {
        // The pick returns as IMAGE_STORE and then goes through the preview.
        Intent intent_album = new Intent("android.intent.action.GET_CONTENT");
        intent_album.setType("image/*");
        startActivityForResult(intent_album, IMAGE_STORE);
    }

    @Override
    public void sendPhoto() {
        Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Runs only when some camera app can handle the intent. The photo goes to a new temp file,
        // and its Uri is kept for the result.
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
        // The list gets the message only through onSendMessageSuccess. The input is cleared as
        // soon as the message is handed over.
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
        // Intervals below 1 or above 60 are refused with a toast (0 is too short, 61 too long).
        // From 1 through 60 inclusive, the recording is sent as a voice message.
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
        voiceSendingView.release();
        voiceSendingView.setVisibility(View.GONE);
        // Stops the recorder without sending anything.
        recorder.stopRecording();
    }

    /**
     * 正在输入：告诉对方（只发给在线的对方，不保存）
     */
    @Override
    public void sending() {
        // Group conversations get no typing notice.
        if (type == TIMConversationType.C2C) {
            Message message = new CustomMessage(CustomMessage.Type.TYPING);
            presenter.sendOnlineMessage(message.getMessage());
        }
    }

    @Override
    public void showDraft(TIMMessageDraft draft) {
        // The draft is appended to whatever is already in the input, with faces turned back into
        // their codes by getString.
        input.getText().append(TextMessage.getString(draft.getElems(), this));
    }

    @Override
    public void videoAction() {
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 菜单：1 删除，2 重发（发送失败的），3 保存（图片、文件），4 撤回（自己发的）
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Positions match messageList because the adapter reads that list. Item ids 1 to 4 are
        // handled in onContextItemSelected.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Message message = messageList.get(info.position);
        menu.add(Menu.NONE, 1, 0, getString(R.string.chat_del));
        // Resend and revoke are never offered together. A failed message offers resend, and any
        // other message you sent offers revoke.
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
                // Removed from local storage first, then from the list by the same position.
                message.remove();
                messageList.remove(info.position);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                // The failed entry is removed before resending, so the list does not hold it twice
                // once onSendMessageSuccess appends it again.
                messageList.remove(message);
                adapter.notifyDataSetChanged();
                presenter.sendMessage(message.getMessage());
                break;
            case 3:
                message.save();
                break;
            case 4:
                // The list entry stays. The presenter is only asked to revoke.
                presenter.revokeMessage(message.getMessage());
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && fileUri != null) {
                // A camera result carries no data, so the photo is read from the fileUri set in
                // sendPhoto.
                showImagePreview(fileUri.getPath());
            }
        } else if (requestCode == IMAGE_STORE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A picked item gives a Uri that FileUtil turns into a path. showImagePreview and
                // sendFile ignore a null path.
                showImagePreview(FileUtil.getFilePath(this, data.getData()));
            }
        } else if (requestCode == FILE_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                sendFile(FileUtil.getFilePath(this, data.getData()));
            }
        } else if (requestCode == IMAGE_PREVIEW) {
            if (resultCode == Activity.RESULT_OK) {
                // The preview returns the path and whether the original should be sent.
                boolean isOri = data.getBooleanExtra("isOri", false);
                String path = data.getStringExtra("path");
                File file = new File(path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // && binds before ||. The picture is refused when the file is missing, or when it
                // is empty and no width could be decoded. Otherwise it must be at most 10 MiB
                // (10,485,760 bytes).
                if (!file.exists() || file.length() == 0 && options.outWidth == 0) {
                    Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                } else if (file.length() > 10 * 1024 * 1024) {
                    Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
                } else {
                    Message message = new ImageMessage(path, isOri);
                    presenter.sendMessage(message.getMessage());
                }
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
        if (path == null) return;
        File file = new File(path);
        // Same 10 MiB limit as pictures, checked only after the file is found to exist.
        if (!file.exists()) {
            Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
        } else if (file.length() > 10 * 1024 * 1024) {
            Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
        } else {
            Message message = new FileMessage(path);
            presenter.sendMessage(message.getMessage());
        }
    }
}
