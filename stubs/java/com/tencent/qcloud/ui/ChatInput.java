// Stands in for the Tencent IM demo UI's ChatInput: the chat input bar, built in code (no resources). Text with a
// send button; a hold-to-talk voice button; a face panel that inserts the app's face codes; a "+" panel with
// picture, photo, file and video actions. Every action calls the ChatView set on it.
package com.tencent.qcloud.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.true8.util.im.EmoticonUtil;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;

import java.util.function.Consumer;

public class ChatInput extends LinearLayout implements TextWatcher {
    public enum InputMode {
        NONE, TEXT, VOICE, EMOTICON, MORE
    }

    private ChatView chatView;
    private InputMode mode = InputMode.NONE;
    private final EditText editText;
    private final Button talkButton;
    private final Button voiceButton;
    private final View facePanel;
    private final View morePanel;

    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        voiceButton = button(bar, "语音", v -> setInputMode(mode == InputMode.VOICE ? InputMode.TEXT : InputMode.VOICE));
        editText = new EditText(context);
        editText.setMaxLines(4);
        editText.addTextChangedListener(this);
        editText.setOnClickListener(v -> setInputMode(InputMode.TEXT));
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        talkButton = new Button(context);
        talkButton.setText("按住 说话");
        talkButton.setVisibility(GONE);
        talkButton.setOnTouchListener(this::onTalk);
        bar.addView(talkButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        button(bar, "表情", v -> setInputMode(mode == InputMode.EMOTICON ? InputMode.NONE : InputMode.EMOTICON));
        button(bar, "+", v -> setInputMode(mode == InputMode.MORE ? InputMode.NONE : InputMode.MORE));
        button(bar, "发送", v -> {
            if (editText.getText().length() > 0) call(ChatView::sendText);
        });
        addView(bar);

        LinearLayout faces = new LinearLayout(context);
        for (final String code : EmoticonUtil.emoticonData) {
            TextView face = new TextView(context);
            face.setText(code);
            face.setPadding(16, 16, 16, 16);
            face.setOnClickListener(v -> editText.getText().insert(Math.max(editText.getSelectionStart(), 0), code));
            faces.addView(face);
        }
        HorizontalScrollView faceScroll = new HorizontalScrollView(context);
        faceScroll.addView(faces);
        facePanel = faceScroll;
        addView(facePanel);

        LinearLayout more = new LinearLayout(context);
        button(more, "图片", v -> call(ChatView::sendImage));
        button(more, "拍照", v -> call(ChatView::sendPhoto));
        button(more, "文件", v -> call(ChatView::sendFile));
        button(more, "视频", v -> call(ChatView::videoAction));
        morePanel = more;
        addView(morePanel);
        setInputMode(InputMode.NONE);
    }

    private Button button(LinearLayout parent, String text, OnClickListener listener) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(listener);
        parent.addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return b;
    }

    private void call(Consumer<ChatView> action) {
        if (chatView != null) action.accept(chatView);
    }

    /** Down starts a voice note; up inside the button sends it, up outside or a cancel drops it. */
    private boolean onTalk(View v, MotionEvent event) {
        if (chatView == null) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                chatView.startSendVoice();
                return true;
            case MotionEvent.ACTION_UP:
                boolean inside = event.getX() >= 0 && event.getY() >= 0
                        && event.getX() <= v.getWidth() && event.getY() <= v.getHeight();
                if (inside) chatView.endSendVoice();
                else chatView.cancelSendVoice();
                return true;
            case MotionEvent.ACTION_CANCEL:
                chatView.cancelSendVoice();
                return true;
            default:
                return true;
        }
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    /** NONE hides the keyboard and both panels. */
    public void setInputMode(InputMode mode) {
        this.mode = mode;
        boolean voice = mode == InputMode.VOICE;
        editText.setVisibility(voice ? GONE : VISIBLE);
        talkButton.setVisibility(voice ? VISIBLE : GONE);
        voiceButton.setText(voice ? "键盘" : "语音");
        facePanel.setVisibility(mode == InputMode.EMOTICON ? VISIBLE : GONE);
        morePanel.setVisibility(mode == InputMode.MORE ? VISIBLE : GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        if (mode == InputMode.TEXT) {
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (chatView != null && s.length() > 0) chatView.sending();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
