/*
 * Shows four tabs, each a CardsBriefFragment given its tab title as the "type" argument, in a
 * ViewPager under a scrollable row of radio buttons with a sliding indicator. Tapping a tab moves
 * the pager, and swiping a page moves the tab selection, indicator and scroll position through
 * changeIndex. The write icon opens CardsAddActivity for the current tab's type, or LoginActivity
 * when not logged in. When the fragment is shown again, each page implementing IUpdateUi is asked
 * to refresh.
 */
package com.my.true8.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.my.true8.model.ConstantValue;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 社区页面
 */
@ContentView(R.layout.fragment_community)
public class CommunityFragment extends BaseFragment {
	public String tag=getClass().getSimpleName();

	@ViewInject(R.id.hsv_subject)
	HorizontalScrollView hsv_subject;
	@ViewInject(R.id.iv_nav_indicator)
	ImageView iv_nav_indicator;
	@ViewInject(R.id.rg_nav)
	RadioGroup rg_nav;
	@ViewInject(R.id.vp_content)
	ViewPager vp_content;
	@ViewInject(R.id.iv_search)
	ImageView iv_search;
	@ViewInject(R.id.iv_write)
    ImageView iv_write;
	@ViewInject(R.id.v_hearder)
    View v_hearder;
	private int indicatorWidth;// 指示器的宽度
	private LayoutInflater mInflater;
	private View myView;
	private int currentIndicatorLeft= 0;  //选中tab的左坐标
	private Integer mCurrentTab = 0;
	//tab标题
	public static String[] mTabTitle = new String[] { "最新","真心话","大冒险", "无节操"};

	private ArrayList<Fragment> fmsArrayList ;
	
	/**数据刷新回调接口**/
    public interface IUpdateUi{
		void onUpdateUi();
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        // xUtils inflates the @ContentView layout and fills the @ViewInject fields here; initView
        // reads those fields, so it must run after this call.
        myView = x.view().inject(CommunityFragment.this, inflater, container);
        initView();
		return myView;
	}

	/**
	 * 初始化视图并设置监听器
	 */
	public void initView() {

		//搜索
		iv_search.setVisibility(View.VISIBLE);
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SearchActivity.class);
				startActivity(intent);
			}
		});
		//写卡片
		iv_write.setVisibility(View.VISIBLE);
		iv_write.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ConstantValue.isLogin()){
					Intent intent = new Intent(getActivity(),CardsAddActivity.class);
					// The type sent is the title at the pager's current index, the same string
					// that page received as its "type" argument in initFragments.
					intent.putExtra("type",mTabTitle[vp_content.getCurrentItem()]);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}			}
		});

		

		fmsArrayList = new ArrayList<Fragment>();
		initFragments(fmsArrayList);
		TabFragmentPagerAdapter mAdapter  = new TabFragmentPagerAdapter(getChildFragmentManager(),
				fmsArrayList);
		// 给ViewPager设置适配器
		vp_content.setAdapter(mAdapter);
		// A limit of 4 covers the other three pages, so no tab's fragment is torn down when it is
		// far from the current page.
		vp_content.setOffscreenPageLimit(4);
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
		// On a 1080-pixel-wide screen with four titles, the indicator and each tab are 270 pixels
		// wide.
		cursor_Params.width = indicatorWidth;
		iv_nav_indicator.setLayoutParams(cursor_Params);
		
		// 默认选中第一个tab
		mInflater = getActivity().getLayoutInflater();
		// Builds the tab buttons, which must exist before the first one is checked on the next
		// line; checking it before the change listener below is attached causes no page change.
		initNavigationHSV();
		((RadioButton) rg_nav.getChildAt(mCurrentTab)).setChecked(true);
		vp_content.setCurrentItem(0);
		rg_nav.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab's id equals its index, so checkedId is also the page index. When
				// changeIndex checks a button after a swipe, that page is already current, so the
				// pager raises no new change and the round trip stops.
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
	
	/**
	 * 页面显示的时候更新UI
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if( !hidden){
			if (fmsArrayList != null && fmsArrayList.size()>0) {
				for(Fragment fragment : fmsArrayList){
					if(fragment instanceof IUpdateUi){
						((IUpdateUi) fragment).onUpdateUi();
					}
				}
			}
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * 添加fragment
	 * @param fmsArrayList
	 */
	private void initFragments(ArrayList<Fragment> fmsArrayList) {
		for (int i = 0; i < mTabTitle.length; i++) {
			Fragment fragment = new CardsBriefFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type",mTabTitle[i]);
			fragment.setArguments(bundle);
			fmsArrayList.add(fragment);
		}
	}
	
	/**
	 * 初始化顶部导航条
	 */
	private void initNavigationHSV() {
		rg_nav.removeAllViews();
		for (int i = 0; i < mTabTitle.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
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
			// The indicator slides from its last recorded left edge to the selected tab's;
			// setFillAfter keeps it drawn there, because the view's layout position never changes.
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
			// Tabs 0 and 1 get a negative target, which scrolls to the start. Later tabs scroll so
			// the selected tab sits where tab 1 sits: with 270-pixel tabs laid edge to edge, tab
			// 3's left is 810 and tab 1's is 270, so the target is 540.
			hsv_subject.smoothScrollTo(leftWidth - ((RadioButton) group.getChildAt(1)).getLeft(), 0);

		}
		
	}

	
}
