package com.my.true8.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.coom.BaseApplication;
import com.my.true8.coom.BaseFragmentActivity;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.NotifyNumData;
import com.my.true8.runtimepermissions.PermissionsManager;
import com.my.true8.runtimepermissions.PermissionsResultAction;
import com.my.true8.update.UpdateManager;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.SPUtils;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;

/**
 *
 * @description 主界面
 *
 */
public class MainTabbarActivity extends BaseFragmentActivity implements
		RadioGroup.OnCheckedChangeListener {

	private TextView tv_unread_flag ;
	private TextView tv_new_msg_flag;

	private FragmentManager mFragmentManager; // Fragment 管理器

	/** 底部按钮 */
	private RadioGroup radioGroup;
	private RadioButton rb_aboutme;

	private int tabId = 0;
	private List<Fragment> mFragmentList;// fragment 列表
	private Integer mCurrentTab = 0; // 当前Fragment VIEW

	public boolean isConflict = false;// 是否在冲突对话框中
	public boolean isCurrentAccountRemoved = false;// 是否在账号被移除对话框中

	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver broadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			String packageName = getPackageName();
			PowerManager pm =(PowerManager)  getSystemService(POWER_SERVICE);
			if (!pm.isIgnoringBatteryOptimizations(packageName)) {
				try {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					intent.setData(Uri.parse("package:" + packageName));
					startActivity(intent);
				}catch (Exception e){

				}
			}
		}

		setContentView(R.layout.activity_main_tabbar);


		requestPermissions();

		// 使颜色能够和title融合
		mTintManager.setStatusBarTintColor(Color.TRANSPARENT);

		mTintManager.setStatusBarTintResource(R.color.color_purple);

		mFragmentManager = getSupportFragmentManager();

		tv_unread_flag = (TextView)findViewById(R.id.tv_unread_flag);
		tv_new_msg_flag = (TextView)findViewById(R.id.tv_new_msg_flag);

		radioGroup = (RadioGroup) findViewById(R.id.rg_main);


		rb_aboutme = (RadioButton)findViewById( R.id.rb_aboutme );





			if ( tabId < radioGroup.getChildCount()) {
				( (RadioButton)radioGroup.getChildAt( tabId ) ).setChecked( true );

			}

		radioGroup.setOnCheckedChangeListener(this);

		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(new CommunityFragment());
		mFragmentList.add(new FriendsFragment());
		mFragmentList.add(new AboutMeFragment());

		onCheckedChanged(0);// 初始显示讨论区fragment

		// 检测App是否有更新
		UpdateManager manager = new UpdateManager(this);
		manager.checkUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();

		getNewMsg();


		setUnreadFlagOn(getUnReadMsgNum() >= 1);
	}


	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (checkedId) {
		case R.id.rb_game:
			startActivityForResult(new Intent( mContext, GameSelectorActivity.class ), 1 );
			break;
		case R.id.rb_community:
			onCheckedChanged(0);
			break;
		case R.id.rb_aboutme:
			onCheckedChanged(2);
			break;
		case R.id.rb_friend:
			onCheckedChanged(1);
			break;
		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data );
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
					break;
				default:
					break;
			}
		}
	}


	/** 切换到指定下标的Fragment **/
	public void onCheckedChanged(int checkedId) {

		for (int i = 0; i < mFragmentList.size(); i++) {
			if (i == checkedId) {
				Fragment fragment = mFragmentList.get(i);
				FragmentTransaction ft = mFragmentManager.beginTransaction();
				mFragmentList.get(mCurrentTab).onPause(); // 旧的fragment生命周期

				if (fragment.isAdded()) {
					fragment.onResume(); // 已加入到 FragmentManager 管理唤醒Fragment

				} else {
					ft.add(R.id.fl_content, fragment); // 加入到 FragmentManager 管理
				}

				showTab(ft, i);
				ft.commit();
			}
		}
	}

	/**
	 * 切换Tab
	 */
	private void showTab(FragmentTransaction ft, int idx) {

		for (int i = 0; i < mFragmentList.size(); i++) {
			Fragment fragment = mFragmentList.get(i);
			if (idx == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
		}
		mCurrentTab = idx;
	}

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					if((System.currentTimeMillis()-exitTime) > 2000){
						Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					} else {
						BaseApplication.getInstance().finishAll();
						finish();
					}
					return true;
				}
				break;
		}

		return super.onKeyDown(keyCode, event);
	}


	public interface NotifyListener {
		void onReceiveNotify(String notifyNums);
	}

	public interface RefreshListener {
	    void onRefreshData(int tabId);
	    void onRefreshUI(int tabId, boolean isfoot);
	}



	// 从服务器更新消息
	public void getNewMsg(){

		if(!TextUtils.isEmpty((String)SPUtils.get(getApplicationContext(), "uid", ""))) {
			List<KeyValue> params = new ArrayList<KeyValue>();
			params.add(new KeyValue("uid", SPUtils.get(getApplicationContext(), "uid", "")));
			params.add(new KeyValue("token", ConstantValue.getToken("notice", "unreads")));

			HttpWrapper.getData("&c=notice&a=unreads", params,
					new HttpWrapper.HttpCallBack() {
						@Override
						public void onSuccess(String result) {
							NotifyNumData udata = GsonUtil.parseJsonString(result, NotifyNumData.class);

							if(!udata.getNums().equals("0")){
								tv_new_msg_flag.setVisibility(View.VISIBLE);
							}else{
								tv_new_msg_flag.setVisibility(View.GONE);
							}

							for (Fragment fragment : mFragmentList) {
								if (fragment instanceof NotifyListener ) {
									((NotifyListener) fragment).onReceiveNotify(udata.getNums());
								}
							}
						}
					});
		}
	}


	/**
	 * 获取未读消息数
	 */
	private Long getUnReadMsgNum() {
		Long unreadMsgCount = 0L;

		List<TIMConversation> list = TIMManagerExt.getInstance().getConversationList();
		TIMConversation tmpconversation = null;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); ++i) {
				tmpconversation = list.get(i);
				if (tmpconversation.getType() == TIMConversationType.C2C){
					TIMConversationExt conExt = new TIMConversationExt(tmpconversation);
					unreadMsgCount = unreadMsgCount + conExt.getUnreadMessageNum();
				}

			}
		}
		return unreadMsgCount;
	}

	/**
	 *
	 * 添加Flag标点
	 */
	public void setUnreadFlagOn(boolean isShow) {
		if (isShow) {
			tv_unread_flag.setVisibility(View.VISIBLE);
		} else {
			tv_unread_flag.setVisibility(View.INVISIBLE);
		}
	}

	public boolean getUnreadFlag(){
		boolean isShow;
		if( tv_unread_flag.getVisibility() == View.VISIBLE){
			isShow = true;
		}else{
			isShow = false;
		}

		return isShow;
	}

	/**
	 * Android 6.0 动态权限申请
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermissions() {
		PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
			@Override
			public void onGranted() {

			}
			@Override
			public void onDenied(String permission) {

			}
		});
	}

}
