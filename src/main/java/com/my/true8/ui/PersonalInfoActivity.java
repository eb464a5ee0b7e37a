/*
 * Shows the personal info layout and sets the status bar tint, first to transparent and then to
 * the purple color resource, which replaces it.
 */
package com.my.true8.ui;

import android.graphics.Color;
import android.os.Bundle;

import com.my.true8.R;
import com.my.true8.coom.BaseActivity;

public class PersonalInfoActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personnal);
		mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
		mTintManager.setStatusBarTintResource(R.color.color_purple);
	}
}
