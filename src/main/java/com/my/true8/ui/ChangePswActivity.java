/*
 * Password change screen. The confirm button checks the fields locally, then posts the old and new
 * passwords with the uid and a token, and handles the reply. Tapping the title closes the screen,
 * and the saved "password" preference changes only after a successful reply.
 */
package com.my.true8.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.coom.BaseActivity;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.LoginData;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;

/**
 * 修改密码
 *
 */
public class ChangePswActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private EditText et_old_psw;
	private EditText et_new_psw;
	private EditText et_repeat_psw;
	private Button btn_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_psw);

		mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
		mTintManager.setStatusBarTintResource(R.color.color_purple);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改密码");
		tv_title.setOnClickListener(this);
		et_old_psw = (EditText) findViewById(R.id.et_old_psw);
		et_new_psw = (EditText) findViewById(R.id.et_new_psw);
		et_repeat_psw = (EditText) findViewById(R.id.et_repeat_psw);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_confirm:
			// Only the old and new fields must be non-empty. An empty repeat field fails the
			// equality check instead and shows the mismatch message.
			if (TextUtils.isEmpty(et_old_psw.getText()) || TextUtils.isEmpty(et_new_psw.getText())) {
				Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!et_new_psw.getText().toString().equals(et_repeat_psw.getText().toString())) {
				Toast.makeText(mContext, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				changePsw();
			}
			break;
		case R.id.tv_title:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * On error_code 0 the server's new password value replaces the saved one (auto-login sends
	 * it) and the screen closes; any other code shows the server's error_msg.
	 */
	private void changePsw() {
		List<KeyValue> params = new ArrayList<KeyValue>();
		params.add(new KeyValue("oldpwd", et_old_psw.getText().toString()));
		params.add(new KeyValue("pwd", et_new_psw.getText().toString()));
		params.add(new KeyValue("uid", ConstantValue.uid));
		// The token is derived by ConstantValue.getToken from the same controller and action names
		// that appear in the request path below.
		params.add(new KeyValue("token", ConstantValue.getToken("my", "password")));
		HttpWrapper.postData(mContext, "&c=my&a=password", params, new HttpWrapper.HttpCallBack() {

			@Override
			public void onSuccess(String result) {
				// Only error_code 0 counts as success. Any other code shows the server's message
				// and keeps the screen open.
				LoginData data = GsonUtil.parseJsonString(result, LoginData.class);
				if (data.getError_code() == 0) {
					SPUtils.put(mContext, "password", data.getUinfo().getPassword());
					Toast.makeText(mContext, "密码修改成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(mContext, data.getError_msg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
