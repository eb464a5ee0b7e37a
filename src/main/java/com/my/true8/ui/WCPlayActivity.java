/*
 * Lets the user copy one of three fixed group strings to the clipboard and then hands off to
 * another installed app. A row click in onClick copies its entry via clipContentToClipBoard, which
 * shows the copy hint and calls openWX. openWX checks that the package com.tencent.mm is installed
 * and, if it is, starts that app's launcher activity after a short delay. The delayed hide and
 * launch tasks share mTimer, and onPause cancels it and hides the hint.
 */
package com.my.true8.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.coom.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class WCPlayActivity extends BaseActivity {

	/**
	 * Delay in milliseconds before the copy hint is hidden again.
	 */
	private static final long SCHEDULED_TIME = 5000;
	/**
	 * Delay in milliseconds before openWX starts the other app.
	 */
	private static final long SCHEDULED_TIME_WX = 2000;
	/**
	 * onClick indexes this array 0 to 2, one entry per row id.
	 */
	private String[] groupNum = new String[]{"wxgroup0001","1234567890","wxgroup0003"};
	private ImageView iv_copy_hint;
	private Timer mTimer;
	private Timer mTimer2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wcplay);
		
		mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
		mTintManager.setStatusBarTintResource(R.color.color_purple);
		iv_copy_hint = (ImageView)findViewById(R.id.iv_copy_hint);
	}
	
	/**
	 * Maps each of the three row ids to its groupNum entry; any other id falls through and does
	 * nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_open_wx_group1:
			clipContentToClipBoard(groupNum[0]);
			break;
		case R.id.ll_open_wx_group2:
			clipContentToClipBoard(groupNum[1]);
			break;
		case R.id.ll_open_wx_group3:
			clipContentToClipBoard(groupNum[2]);
			break;
		}
	}
	
	/**
	 * Returns true only when the package manager resolves the name. A null or empty name returns
	 * false without a lookup, and NameNotFoundException is turned into false.
	 */
	public boolean checkApkExist(Context context, String packageName) {  
	    if (packageName == null || "".equals(packageName))  
	    return false;  
	    try {  
	    context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);  
	    return true;  
	    } catch (PackageManager.NameNotFoundException e) {  
	    return false;  
	    }  
	} 
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling drops any pending hide or launch task, so leaving the screen before the delay
		// ends stops the other app from opening. Setting the field to null lets the next copy
		// create a fresh timer, since a cancelled Timer cannot be scheduled again.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(iv_copy_hint != null){
			if(iv_copy_hint.getVisibility() == View.VISIBLE){
				iv_copy_hint.setVisibility(View.GONE);
			}
		}
	}

	/** 
     * * 实现文本复制功能 * @param content 
     * * 复制的文本 
     */ 
	private void clipContentToClipBoard(String content) {
         // 得到剪贴板管理器
         ClipboardManager cm = (ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
         ClipData mClipData = ClipData.newPlainText("Article", content);
         cm.setPrimaryClip(mClipData);
         iv_copy_hint.setVisibility(View.VISIBLE);
         
         // openWX runs before this null check, so when the app is installed it has already created
         // mTimer and the 5000 ms hide task is not scheduled. mTimer is only cleared in onPause,
         // so later copies before a pause schedule neither task.
         openWX();
         if(mTimer == null){
        	 mTimer = new Timer();
        	 mTimer.schedule(new TimerTask() {
        		 @Override
        		 public void run() {
        			 // TimerTask runs on the timer's own thread, so the view change is posted to
        			 // the UI thread.
        			 runOnUiThread(new Runnable() {

        				 @Override
        				 public void run() {
        					 if(iv_copy_hint != null){
                 				iv_copy_hint.setVisibility(View.GONE);
                 			}
        				 }
        			 });
        		 }
        	 }, SCHEDULED_TIME);
         }
	}
	
	private void openWX() {
		if (checkApkExist(this, "com.tencent.mm")) {
			if(mTimer == null){
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Intent intent = new Intent();
								// An explicit component with MAIN and LAUNCHER opens the other app
								// at its start screen. NEW_TASK starts it in its own task.
								ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
								intent.setAction(Intent.ACTION_MAIN);
								 intent.addCategory(Intent.CATEGORY_LAUNCHER);           
								 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								 intent.setComponent(cmp);
								startActivity(intent);
							}
						});
					}
				}, SCHEDULED_TIME_WX);
			}
		}else{
    		// Without the app, the hint is hidden at once and a not-installed toast is shown.
    		// mTimer stays null here, so the caller then schedules its hide task.
    		iv_copy_hint.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "本机未安装微信应用", Toast.LENGTH_SHORT).show();
		} 
	}
}
