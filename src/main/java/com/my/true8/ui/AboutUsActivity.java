/*
 * Shows the about screen. Tapping the title closes it, and the version line joins the app name
 * with the installed versionName.
 */
package com.my.true8.ui;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.my.true8.R;
import com.my.true8.coom.BaseActivity;

/**
 * 关于我们：应用名称和版本
 *
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
		mTintManager.setStatusBarTintResource(R.color.color_purple);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("关于我们");
		tv_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Stays empty if the package lookup fails, which leaves just the app name followed by a
		// space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + " " + version);
	}
}
