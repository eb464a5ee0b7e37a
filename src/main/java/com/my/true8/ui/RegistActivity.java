/*
 * Registration screen. It checks that the nickname, password and confirmation are filled in and
 * match, then posts the username and password to the server. When the reply has error code zero,
 * it stores the returned uid, hash and password and logs into the IM service under PREFIX plus the
 * uid. Only after that IM login succeeds does it drop the activity registered as "LoginActivity",
 * open AccountManageActivity with type 1 and finish itself. Any failure just shows a toast, and
 * the user stays on the form.
 */
package com.my.true8.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.coom.BaseActivity;
import com.my.true8.coom.BaseApplication;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.LoginData;
import com.my.true8.model.im.UserInfo;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.SPUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.presentation.business.LoginBusiness;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;

/**
 * 注册界面
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "RegistActivity";

	private TextView tv_title,tv_regist;
	private EditText et_username, et_psw, et_confirm_psw;

	private ImageView iv_back;
	/**
	 * Indexed by checkData's codes 0 to 2 to name the empty field in the toast; code 3 has no
	 * entry here and gets its own message.
	 */
	private String[] errHints = { "昵称", "密码", "确认密码" };
	private boolean progressShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		mTintManager.setStatusBarTintColor(Color.parseColor("#00000000"));
		mTintManager.setStatusBarTintResource(R.color.color_purple);
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("注册");
		tv_title.setOnClickListener(this);
		
		et_username = (EditText) findViewById(R.id.et_username);
		et_psw = (EditText) findViewById(R.id.et_psw);
		et_confirm_psw = (EditText) findViewById(R.id.et_confirm_psw);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		tv_regist.setOnClickListener(this);
	}
	
	/**
	 * Returns -1 when all fields pass. Otherwise it returns the first failing check in this order:
	 * 0 for an empty nickname, 1 for an empty password, 2 for an empty confirmation, 3 for a
	 * mismatch. A filled nickname with both password fields empty yields 1.
	 */
	private int checkData() {
		int result = -1;
		if (TextUtils.isEmpty(et_username.getText())) {
			result = 0;
		} else if (TextUtils.isEmpty(et_psw.getText())) {
			result = 1;
		} else if (TextUtils.isEmpty(et_confirm_psw.getText()))
			result = 2;
		else if (!et_confirm_psw.getText().toString()
				.equals(et_psw.getText().toString())) {
			result = 3;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_regist:
			int index = checkData();
			if (index == -1) {
				regist();
			} else {
				// Codes below 3 index errHints; code 3 means the two passwords differ.
				if (index < 3)
					Toast.makeText(RegistActivity.this,
							"请输入" + errHints[index] + "后,再点击注册", Toast.LENGTH_SHORT)
							.show();
				else
					Toast.makeText(RegistActivity.this, "两次密码不同，请检查后,再点击注册",
							Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_title:
			finish();
			break;
		default:
			break;
		}
	}

	private void regist() {
		// Only the username and the first password are sent; the confirmation is checked only on
		// the device.
		List<KeyValue> params = new ArrayList<KeyValue>();
		params.add(new KeyValue("username", et_username.getText().toString()));
		params.add(new KeyValue("password", et_psw.getText().toString()));
		HttpWrapper.postData(this, "&c=user&a=doreg", params,
				new HttpWrapper.HttpCallBack() {

					@Override
					public void onSuccess(final String result) {
						LoginData data = GsonUtil.parseJsonString(result,
								LoginData.class);
						// Any non-zero code shows the server's message and saves nothing.
						if (data.getError_code() == 0) {
							ConstantValue.uid = data.getUinfo().getUid();
							final String password = data.getUinfo()
									.getPassword();
							SPUtils.put(mContext, "username", et_username
									.getText().toString());
							SPUtils.put(mContext, "password", et_psw.getText()
									.toString());
							SPUtils.put(mContext, "uhash", data.getUhash());
							SPUtils.put(mContext, "uid", data.getUinfo()
									.getUid());
							// This second write under "password" replaces the typed password saved
							// just above, so the stored value is the one from the server's user
							// info.
							SPUtils.put(mContext, "password", password);

							ConstantValue.uhash = data.getUhash();// 保存用户信息校验哈希
							// The IM identity is the prefix followed by the uid: a uid of 42 gives
							// PREFIX + "42".
							final String currentUsername = ConstantValue.PREFIX
									+ ConstantValue.uid;
							UserInfo.getInstance().setId(currentUsername);// 保存IM登陆信息
							UserInfo.getInstance().setUserSig(
									data.getUinfo().getUsersig());

							loginIm(currentUsername, data.getUinfo()
									.getUsersig());
						} else {
							Toast.makeText(mContext, data.getError_msg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	public void loginIm(String currentUsername, String usersig) {
		// The progress dialog opened here is closed in both callbacks, before either toast or
		// navigation.
		dialogShowUi("");
		LoginBusiness.loginIm(currentUsername, usersig, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				dialogDismissUi();
				Toast.makeText(mContext, "登录失败：" + desc, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess() {
				dialogDismissUi();
				// The usersig is persisted only after the IM login succeeds; the other values were
				// saved before the attempt.
				SPUtils.put(mContext, "usersig", UserInfo.getInstance()
						.getUserSig());
				BaseApplication.getInstance().dropActivity("LoginActivity");
				
				Intent intent=new Intent(RegistActivity.this,AccountManageActivity.class).putExtra("type", 1);
				startActivity(intent);
				finish();
			}
		});
	}
}
