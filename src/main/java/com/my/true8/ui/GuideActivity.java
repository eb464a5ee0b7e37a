/*
 * Runs a first-run guide of full-screen images in a ViewPager with one indicator dot per page.
 * initView fills localPics, then builds the dots and the pager from it. The page change listener
 * keeps the highlighted dot in step with the selected page and watches scroll states to detect a
 * drag on the last page.
 */
package com.my.true8.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.my.true8.R;
import com.my.true8.coom.BaseActivity;
import com.my.true8.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Three-page first-run guide. Swiping past the last page stores firstGuide = false and opens
 * MainTabbarActivity; it and a tap on the last page close the guide.
 */
public class GuideActivity extends BaseActivity {

	private ViewPager vp_content;
	private LinearLayout ll_indicators;
	private ImageView[] indicator_imgs;
	private int currentPage;
	/**
	 * Cleared when a drag starts and set when the pager settles or goes idle; false at idle means
	 * the drag ended without a settle phase.
	 */
	private boolean misScrolled;
	
	private List<Integer> localPics = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
	}



	public void initView() {
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		ll_indicators = (LinearLayout) findViewById(R.id.ll_indicators);

		// These ids must be added before createViewpager, because PicLocalAdapter sizes its view
		// array from localPics when it is constructed.
		localPics.add(R.mipmap.guide0);
		localPics.add(R.mipmap.guide1);
		localPics.add(R.mipmap.guide2);

		initIndicator(localPics.size());
		createViewpager();
	}
	
	private void initIndicator(int count) {
		indicator_imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {
			ImageView imgView = new ImageView(mContext);
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
				// Both margins are 5dp converted to pixels, e.g. 10px at a density of 2.0, so
				// every dot gets the same spacing whichever branch it takes.
				int margin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
								.getDisplayMetrics());
				int marginBig = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
								.getDisplayMetrics());
				indicator_imgs[i] = imgView;
				// Page 0 is current when the pager opens, so only the first dot starts with the
				// selected drawable.
				if (i == 0) {
					params_linear.setMargins(margin, margin, marginBig, margin);
					indicator_imgs[i].setLayoutParams(params_linear);
					indicator_imgs[i]
							.setBackgroundResource(R.drawable.shape_round_indicator_p);
				} else {
					params_linear.setMargins(marginBig, margin, margin, margin);
					indicator_imgs[i].setLayoutParams(params_linear);
					indicator_imgs[i]
							.setBackgroundResource(R.drawable.shape_round_indicator_un);

				}
				ll_indicators.addView(imgView);

		}
	}
	
	/**
	 * Gives the dot at index the selected drawable and all others the unselected one; an index
	 * past the array leaves every dot unselected.
	 */
	private void setImageSelected(int index) {
		for (int i = 0; i < indicator_imgs.length; i++) {
			if (i == index) {
				indicator_imgs[index]
						.setBackgroundResource(R.drawable.shape_round_indicator_p);

			} else {
				indicator_imgs[i]
						.setBackgroundResource(R.drawable.shape_round_indicator_un);

			}
		}
	}

	private void createViewpager() {
		PicLocalAdapter mAdapter = new PicLocalAdapter();
		vp_content.setAdapter(mAdapter);
		vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				setImageSelected(position);

			}

			// state表示：1，正在拖动，2，自动滑动中，0，空闲
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
					case ViewPager.SCROLL_STATE_IDLE:
						// 在最后一页拖动后未发生滑动时，结束引导
						if ((vp_content.getCurrentItem() == vp_content.getAdapter()
								.getCount() - 1) && !misScrolled) {

							SPUtils.put(mContext,"firstGuide",false);
							startActivity(new Intent(mContext, MainTabbarActivity.class));
							finish();

						}

						// Set at every idle so that a later idle, without a new drag, does not
						// repeat the exit.
						misScrolled = true;

						break;

					case ViewPager.SCROLL_STATE_DRAGGING:

						misScrolled = false;
						break;
					case ViewPager.SCROLL_STATE_SETTLING:

						misScrolled = true;
						break;
				}

			}
		});

		mAdapter.notifyDataSetChanged();


	}

	public class PicLocalAdapter extends PagerAdapter {
		/**
		 * Keeps the view created for each position so destroyItem can remove that same view from
		 * the container.
		 */
		private ImageView[] imageViews = new ImageView[localPics.size()];

		@Override
		public int getCount() {

			return localPics.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(mContext);
			imageViews[position] = imageView;

			imageView.setImageResource(localPics.get(position));
			
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on the last page opens MainTabbarActivity and finishes but does not
					// write firstGuide, unlike the swipe exit.
					if (position == localPics.size() - 1) {
						startActivity(new Intent(mContext, MainTabbarActivity.class));
						finish();

					}
				}
			});
			container.addView(imageView);
			return imageView;
		}



		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViews[position]);
		}

	}


}
