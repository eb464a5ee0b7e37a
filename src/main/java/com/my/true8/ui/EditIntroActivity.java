/*
 * Pre-fills the field from the "intro" extra and posts the edited text with the user id and a
 * token. On an error code of 0 it returns the text as the "profile" extra with RESULT_OK and
 * closes; otherwise it shows the server's error message.
 */
package com.my.true8.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

public class EditIntroActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_back;
	private TextView tv_title;
	private Button btn_confirm;
	private EditText et_intro;
	/**
	 * Stays empty when the activity starts without extras or without an "intro" string.
	 */
	private String originalIntro = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_intro);
		
		mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
		mTintManager.setStatusBarTintResource(R.color.color_purple);
		
		initView();
	}
	
	private void initView(){
		if(getIntent().getExtras()!=null){
			originalIntro = getIntent().getExtras().getString("intro", "");
		}
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("修改简介");
		// The title serves as the back control here; it closes the screen without setting a
		// result.
		tv_title.setOnClickListener(this);
		et_intro = (EditText)findViewById(R.id.et_intro);
		et_intro.setText(originalIntro);
		btn_confirm = (Button)findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// There is no emptiness check, so an empty intro is sent as it is.
			changeIntro();
			break;
		case R.id.tv_title:
			finish();
			break;
		default:
			break;
		}
	}

	private void changeIntro(){
		List<KeyValue> params = new ArrayList<KeyValue>();
		params.add(new KeyValue("profile", et_intro.getText().toString()));
		params.add(new KeyValue("uid", ConstantValue.uid));
		params.add(new KeyValue("token", ConstantValue.getToken("my", "profile")));
		HttpWrapper.postData(mContext, "&c=my&a=profile", params, new HttpWrapper.HttpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				LoginData data = GsonUtil.parseJsonString(result, LoginData.class);
				if(data.getError_code()==0){
					Intent intent = new Intent();
					// The field is read again when the reply arrives, so the result holds its text
					// at that moment, which may differ from what was posted if it was edited while
					// waiting.
					intent.putExtra("profile", et_intro.getText().toString());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}else{
					Toast.makeText(mContext, data.getError_msg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
