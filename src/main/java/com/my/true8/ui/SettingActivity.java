/*
 * Settings screen: the title closes it, the clear-cache and update rows only show fixed toasts,
 * and the about-us row opens AboutUsActivity. No other work happens here.
 */
package com.my.true8.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.coom.BaseActivity;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private TextView tv_clear_cache, tv_update, tv_suggest, tv_aboutus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mTintManager.setStatusBarTintColor(Color.parseColor("#00000000"));
		mTintManager.setStatusBarTintResource(R.color.color_purple);
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置");
		tv_title.setOnClickListener(this);
		tv_clear_cache = (TextView) findViewById(R.id.tv_clear_cache);
		tv_clear_cache.setOnClickListener(this);
		tv_update = (TextView) findViewById(R.id.tv_update);
		tv_update.setOnClickListener(this);
		tv_suggest = (TextView) findViewById(R.id.tv_suggest);
		tv_suggest.setOnClickListener(this);
		tv_aboutus = (TextView) findViewById(R.id.tv_aboutus);
		tv_aboutus.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title view serves as the back control; tapping it finishes the activity.
		case R.id.tv_title:
			finish();
			break;
		case R.id.tv_clear_cache:
			Toast.makeText(this, "清理缓存完成", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_update:
			Toast.makeText(this, "已是最近版本", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_aboutus:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;

		default:
			break;
		}
	}

}
