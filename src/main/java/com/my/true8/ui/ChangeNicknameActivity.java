/*
 * Lets the user type a new nickname and posts it to the server with the user id and a token. On an
 * error code of 0 it returns the nickname to the calling screen as the "username" extra with
 * RESULT_OK and closes. Any other error code leaves the screen open and shows the server's error
 * message in a toast.
 */
package com.my.true8.ui;

import android.app.Activity;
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
import com.my.true8.model.LoginData;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;

/**
 * 修改昵称
 *
 */
public class ChangeNicknameActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private EditText et_new_nickname;
	private Button btn_confirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_nickname);
		
		mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
		mTintManager.setStatusBarTintResource(R.color.color_purple);
		
		initView();
	}
	
	private void initView(){
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改昵称");
		tv_title.setOnClickListener(this);
		et_new_nickname = (EditText) findViewById(R.id.et_new_nickname);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_confirm:
			// TextUtils.isEmpty only rejects zero-length text, so a nickname made only of spaces
			// passes and is sent as typed.
			if(!TextUtils.isEmpty(et_new_nickname.getText())){
				changeNickname();
			}else{
				Toast.makeText(mContext, "昵称不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		// Tapping the back arrow or the title closes the screen without setting a result.
		case R.id.iv_back:
		case R.id.tv_title:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	private void changeNickname(){
		// The text is read once into a final local so the anonymous callback below can use it.
		final String username = et_new_nickname.getText().toString();
		List<KeyValue> params = new ArrayList<KeyValue>();
		params.add(new KeyValue("username", username));
		params.add(new KeyValue("uid", ConstantValue.uid));
		// The token is requested for the pair "my"/"username", the same controller and action
		// named in the request path below, so a changed path needs a matching change here.
		params.add(new KeyValue("token", ConstantValue.getToken("my", "username")));
		HttpWrapper.postData(mContext, "&c=my&a=username", params, new HttpWrapper.HttpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				// The response is read into LoginData only for its error code and message; 0 is
				// the only code treated as success.
				LoginData data = GsonUtil.parseJsonString(result, LoginData.class);
				if(data.getError_code()==0){
					Intent intent = new Intent();
					// The nickname sent is returned, whatever was typed while waiting.
					intent.putExtra("username", username);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}else{
					Toast.makeText(mContext, data.getError_msg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
