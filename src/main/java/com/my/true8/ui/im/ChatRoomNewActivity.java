/*
 * Collects a room name and introduction and creates a group through the IM SDK's TIMGroupManager.
 * The confirm button calls createChatRoom. It rejects an empty name, shows a progress dialog that
 * an outside touch cannot close, and submits the request. The SDK callback dismisses the dialog,
 * then either shows an error toast or opens ChatRoomActivity for the new group and finishes this
 * screen.
 */
package com.my.true8.ui.im;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.coom.BaseActivity;
import com.my.true8.model.ConstantValue;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomNewActivity extends BaseActivity {
    private EditText chatRoomNameEditText,introductionEditText;
    /**
     * Member cap passed to setMaxMemberNum for every room created here.
     */
    private static final int MAX_NUM = 6;
    private ProgressDialog progressDialog;

    private ImageView iv_back;
    private TextView tv_title;
    private Button btn_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_new_chat_room);
		mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
		mTintManager.setStatusBarTintResource(R.color.color_purple);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("创建房间");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChatRoomNewActivity.this.finish();
			}
		});
		chatRoomNameEditText = (EditText) findViewById(R.id.edit_chat_room_name);
		introductionEditText = (EditText) findViewById(R.id.edit_chat_room_introduction);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createChatRoom();
			}
		});
	}
	
    public void createChatRoom() {
		String name = chatRoomNameEditText.getText().toString();
        // An empty name stops here with a toast, and no dialog or request follows.
        if(TextUtils.isEmpty(name)){
            Toast.makeText(mContext, "房间名称不能为空", Toast.LENGTH_SHORT).show();
        }else{
        	// A new dialog is created for each attempt, and the callbacks dismiss whichever one
        	// the field holds when they run.
        	progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("新建房间");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            String chatRoomName = chatRoomNameEditText.getText().toString().trim();
            String introduction = introductionEditText.getText().toString();
            // The member list is empty, so no initial members are passed with the request.
            List<TIMGroupMemberInfo> memberinfos = new ArrayList<>();

            // Passes the group type string "ChatRoom" and the trimmed name; the introduction is
            // sent as typed, possibly empty.
            TIMGroupManager.CreateGroupParam groupGroupParam = new TIMGroupManager.CreateGroupParam("ChatRoom",chatRoomName);
            groupGroupParam.setMembers(memberinfos);
            groupGroupParam.setMaxMemberNum(MAX_NUM);
            groupGroupParam.setIntroduction(introduction);

            TIMGroupManager.getInstance().createGroup(groupGroupParam, new TIMValueCallBack<String>() {
                /**
                 * 失败回调
                 */
                @Override
                public void onError(int i, String s) {
                    progressDialog.dismiss();
                    // Code 80001 gets its own message resource; every other failure code shares
                    // the generic one.
                    if(i == 80001){
                        Toast.makeText(mContext, getString(R.string.create_group_fail_because_wording), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext, getString(R.string.create_group_fail), Toast.LENGTH_SHORT).show();
                    }
                }

                /**
                 * 成功回调
                 * @param s   建群成功后，会回到创建群的groupID
                 */
                @Override
                public void onSuccess(String s) {
                    // The group id returned by the SDK becomes the room id. The owner id is built
                    // as ConstantValue.PREFIX plus the current uid, the same form the room list
                    // strips the prefix from when it looks up names. The name is read again from
                    // the field, so it is the untrimmed text.
                    progressDialog.dismiss();
                    Intent intent = new Intent(mContext, ChatRoomActivity.class);
                    intent.putExtra("id",s);
                    intent.putExtra("ownerId", ConstantValue.PREFIX+ConstantValue.uid);
                    intent.putExtra("name", chatRoomNameEditText.getText().toString());
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so leaving the room
                    // returns to whichever screen launched this one.
                    finish();
                }
            });
        }
    }
}
