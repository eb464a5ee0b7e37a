/*
 * Shows two tabs, a ConversationFragment and a ContactFragment, in a ViewPager under a row of
 * TipButton tabs with a sliding indicator. Views are looked up by id in initView rather than
 * injected. Tapping a tab moves the pager, and swiping a page calls changeIndex, which checks the
 * tab, slides the indicator and scrolls the row, so both end on the same index.
 */
package com.my.true8.ui;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.my.true8.R;
import com.my.true8.adapter.TabFragmentPagerAdapter;
import com.my.true8.coom.BaseFragment;
import com.my.true8.ui.im.ContactFragment;
import com.my.true8.ui.im.ConversationFragment;
import com.my.true8.view.TipButton;

import java.util.ArrayList;

public class FriendsFragment extends BaseFragment {
	public String tag=getClass().getSimpleName();

	HorizontalScrollView hsv_subject;
	ImageView iv_nav_indicator;
	RadioGroup rg_nav;
	ViewPager vp_content;
	private int indicatorWidth;// 指示器的宽度
	private LayoutInflater mInflater;
	private int currentIndicatorLeft= 0;  //选中tab的左坐标
	private Integer mCurrentTab = 0;
	//tab标题
	public static String[] mTabTitle = new String[] {"消息","好友"};
	private BroadcastReceiver broadcastReceiver;
	private LocalBroadcastManager broadcastManager;

	private ArrayList<Fragment> fmsArrayList ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_friends, container, false);
		
		initView(view);

		return view;
	}

	/**
	 * 初始化视图并设置监听器
	 */
	public void initView(View view) {
		hsv_subject = (HorizontalScrollView) view.findViewById(R.id.hsv_subject);
		iv_nav_indicator = (ImageView) view.findViewById(R.id.iv_nav_indicator);
		rg_nav = (RadioGroup) view.findViewById(R.id.rg_nav);
		vp_content = (ViewPager) view.findViewById(R.id.vp_content);
		
		fmsArrayList = new ArrayList<Fragment>();
		initFragments(fmsArrayList);
		TabFragmentPagerAdapter mAdapter  = new TabFragmentPagerAdapter(getChildFragmentManager(),
				fmsArrayList);
		// 给ViewPager设置适配器
		vp_content.setAdapter(mAdapter);
		// With only two pages, a limit of 3 already keeps both fragments created.
		vp_content.setOffscreenPageLimit(3);
		vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				changeIndex(rg_nav, position);

			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 指示器的宽
		indicatorWidth = dm.widthPixels / mTabTitle.length;
		// 设置指示器的宽
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
		// On a 1080-pixel-wide screen this is 540 pixels, half the width, one per tab.
		cursor_Params.width = indicatorWidth;
		iv_nav_indicator.setLayoutParams(cursor_Params);
		
		// 默认选中第一个tab
		mInflater = getActivity().getLayoutInflater();
		// The item layout's root is cast to TipButton here and on the next line, and to
		// RadioButton in changeIndex. Checking the first tab before the listener below is attached
		// causes no page change.
		initNavigationHSV();
		((TipButton)rg_nav.getChildAt(mCurrentTab)).setChecked(true);
		vp_content.setCurrentItem(0);
		rg_nav.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button's id equals its index, so checkedId is also the page index. If the
				// page is already current, the pager raises no change and the loop with
				// changeIndex ends.
				vp_content.setCurrentItem(checkedId);
				mCurrentTab = checkedId;

			}
		});
		// Runs on a later pass of the main loop rather than inside onCreateView, where no tab has
		// been laid out yet and every getLeft is 0.
		hsv_subject.postDelayed(new Runnable() {
			@Override
			public void run() {
				changeIndex(rg_nav, mCurrentTab);
			}
		}, 0L); 
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 添加fragment
	 * @param fmsArrayList
	 */
	private void initFragments(ArrayList<Fragment> fmsArrayList) {
		
		// The order sets the page indices: conversations at 0 under "消息" and contacts at 1 under
		// "好友".
		fmsArrayList.add(new ConversationFragment());
		fmsArrayList.add(new ContactFragment());
		
	}
	
	/**
	 * 初始化顶部导航条
	 */
	private void initNavigationHSV() {
		rg_nav.removeAllViews();
		for (int i = 0; i < mTabTitle.length; i++) {
			TipButton rb = (TipButton) mInflater.inflate(
					R.layout.item_radiogroup_nav, null);
			rb.setId(i);
			rb.setText(mTabTitle[i]);
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			rb.setGravity(Gravity.CENTER);
			rg_nav.addView(rb);
		}

	}
	
	/**
	 * 改变导航索引
	 * @param group
	 * @param checkedId
     */
	private void changeIndex(RadioGroup group, int checkedId) {
		if(group.getChildAt(checkedId)!=null){
			//指示器选中
			((RadioButton) group.getChildAt(checkedId)).setChecked(true);
			// The indicator slides from its last recorded left edge to the chosen tab's, and
			// setFillAfter keeps it there because its layout position is unchanged.
			TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft,
					((RadioButton) group.getChildAt(checkedId)).getLeft(), 0f, 0f);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(100);
			animation.setFillAfter(true);
			// 执行位移动画
			iv_nav_indicator.startAnimation(animation);

			currentIndicatorLeft = ((RadioButton) group.getChildAt(checkedId)).getLeft();
			// 前两个tab不滚动，其余tab滚动到第二个tab的位置
			int leftWidth = checkedId > 1 ? ((RadioButton) group.getChildAt(checkedId)).getLeft() : 0;
			// With two tabs, checkedId is never above 1, so leftWidth is 0 and the target is minus
			// tab 1's left edge, which scrolls the row to its start.
			hsv_subject.smoothScrollTo(leftWidth - ((RadioButton) group.getChildAt(1)).getLeft(), 0);

		}
		
	}
	
}
