package com.my.true8.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.my.true8.R;
import com.my.true8.coom.BaseFragmentActivity;

public class CommunityActivity extends BaseFragmentActivity {
	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);
		
		mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
		mTintManager.setStatusBarTintResource(R.color.color_purple);
		
		mFragmentManager = getSupportFragmentManager();
		// The fragment is created just above and is not yet added, so it goes into fl_content on
		// this commit, unless the activity is recreated and fl_content already holds the restored one.
		Fragment fragment = new CommunityFragment();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if(fragment.isAdded()){
            fragment.onResume();
        }else if(savedInstanceState == null){
            transaction.add(R.id.fl_content, fragment);
        }
        transaction.commit();
	}

}
