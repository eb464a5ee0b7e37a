/*
 * Binds a list of CardBrief posts to recycled list rows, showing avatar, name, gender icon, time,
 * subject, text, first attachment and reply count, plus an optional banner ad and an optional
 * header strip. getView reuses rows through a ViewHolder kept in the view tag, then initCard fills
 * the post fields and getView toggles the ad and header parts from the item's isAd and isHeader
 * flags. Because rows are recycled, every branch sets a view's content or visibility both ways, so
 * no row keeps state from an earlier item. Click handlers open profile pages or WCPlayActivity
 * through the stored activity.
 */
package com.my.true8.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.true8.R;
import com.my.true8.model.CardBrief;
import com.my.true8.ui.MainPageActivity;
import com.my.true8.ui.TaMainPageActivity;
import com.my.true8.ui.WCPlayActivity;
import com.my.true8.util.ExpressionUtil;
import com.my.true8.util.LinkfyUtil;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.error.AdError;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CardAdapter extends BaseAdapter {
	/**
	 * Read in place, not copied; getCount treats a null list as zero rows.
	 */
	private List<CardBrief> datas;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Set only by the Activity constructor; starting pages from clicks goes through it.
	 */
	private Activity activity;

	/**
	 * With this constructor activity stays null, so the header click below does nothing.
	 */
	public CardAdapter(Context context, List<CardBrief> datas) {
		this.context = context;
		this.datas = datas;
		this.inflater = LayoutInflater.from(context);
	}

	public CardAdapter(Activity activity, List<CardBrief> datas) {
		this.activity=activity;
		// Inflation and the expression text use the activity's base context.
		this.context = activity.getBaseContext();
		this.datas = datas;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with no parent, so the root's layout params come from the ListView when it
			// is attached.
			convertView = inflater.inflate(R.layout.item_lv_card, null);
			viewHolder = new ViewHolder();
			viewHolder.ll_card_container = (LinearLayout) convertView.findViewById(R.id.ll_card_container);
			viewHolder.fl_bannerContainer = (FrameLayout) convertView.findViewById(R.id.fl_bannerContainer);
			viewHolder.v_hearder = convertView.findViewById(R.id.v_hearder);
			viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.iv_gender = (ImageView) convertView.findViewById(R.id.iv_gender);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
			viewHolder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Fills the post fields first; the ad and header parts are then shown or hidden over it.
		initCard(position, viewHolder);
		// 初始化banner 实例
		if (datas.get(position).isAd()) {
			viewHolder.fl_bannerContainer.setVisibility(View.VISIBLE);
			viewHolder.fl_bannerContainer.removeAllViews();	//移除所有改View下的子view,再添加广告,避免重复
			initBanner(viewHolder.fl_bannerContainer);
		} else {
			viewHolder.fl_bannerContainer.setVisibility(View.GONE);
		}

		// -------------广告模块--------------
		if (datas.get(position).isAd()) {
			viewHolder.fl_bannerContainer.setVisibility(View.VISIBLE);
			viewHolder.fl_bannerContainer.removeAllViews();
			initBanner(viewHolder.fl_bannerContainer);

		} else {
			viewHolder.fl_bannerContainer.setVisibility(View.GONE);
		}

		// 头部视图，点击进入WCPlayActivity
		if (datas.get(position).isHeader()) {
			viewHolder.v_hearder.setVisibility(View.VISIBLE);
			viewHolder.v_hearder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (activity != null) {
						activity.startActivity(new Intent(activity,WCPlayActivity.class));
					}
				}
			});
		} else {
			viewHolder.v_hearder.setVisibility(View.GONE);
		}
		return convertView;

	}
	/**
	 * Creates a new BannerAD inside the given container and starts loading at once; the listener
	 * only logs, except when an ad appears.
	 */
	private void initBanner(final ViewGroup vp) {
		BannerAD bv = new BannerAD(activity, vp, "YOUR_APP_ID",	"YOUR_POS_ID", new BannerADListener() {
			@Override
			public void onNoAD(AdError adError) {
				Log.i("AD_DEMO", "BannerNoAD，eCode=" + adError);
			}

			@Override
			public void onADPresent() {
				Log.i("AD_DEMO", "ONBannerReceive");
				vp.setVisibility(View.VISIBLE); // 必须要设置adContainer为可见
			}

			@Override
			public void onADClicked() {
			}

			@Override
			public void onADClose() {
			}
		});
		bv.loadAD();

	}



	/**
	 * Reads the item at position on each access, and each click listener looks up datas at click
	 * time using the captured position.
	 */
	private void initCard(final int position, ViewHolder viewHolder) {
		// A null avatar gets the default icon directly, so a recycled row does not keep the last
		// user's picture; loaded avatars are cropped circular and skip the memory cache.
		if (datas.get(position).getCreated_useravatar() != null) {
			String avatarUri = datas.get(position).getCreated_useravatar();
			org.xutils.image.ImageOptions options = new org.xutils.image.ImageOptions.Builder()
					.setLoadingDrawableId(R.mipmap.defultico).setCircular(true).setFailureDrawableId(R.mipmap.defultico)
					.setUseMemCache(false).build();
			x.image().bind(viewHolder.iv_avatar, avatarUri, options);
		} else {
			viewHolder.iv_avatar.setImageResource(R.mipmap.defultico);
		}

		viewHolder.iv_avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// The caller's class name picks the target: inside MyCardsActivity the avatar
				// opens MainPageActivity, elsewhere TaMainPageActivity, both with the author id as
				// "spaceuid".
				if (activity.getClass().getSimpleName().contains("MyCardsActivity")) {
					intent = new Intent(activity, MainPageActivity.class);
				} else {
					intent = new Intent(activity, TaMainPageActivity.class);
				}
				intent.putExtra("spaceuid", datas.get(position).getCreated_userid());
				activity.startActivity(intent);
			}
		});
		viewHolder.tv_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (activity.getClass().getSimpleName().contains("MyCardsActivity")) {
					intent = new Intent(activity, MainPageActivity.class);
				} else {
					intent = new Intent(activity, TaMainPageActivity.class);
				}
				intent.putExtra("spaceuid", datas.get(position).getCreated_userid());
				activity.startActivity(intent);
			}
		});

		viewHolder.tv_name.setText(datas.get(position).getCreated_username());
		// Reset to the man icon on every bind; only a gender of exactly "1" switches it to the
		// woman icon.
		viewHolder.iv_gender.setImageResource(R.mipmap.ic_man);
		if (datas.get(position).getCreated_usergender() != null) {
			if (datas.get(position).getCreated_usergender().equals("1")) {
				viewHolder.iv_gender.setImageResource(R.mipmap.ic_woman);
			}
		}

		viewHolder.tv_time.setText(datas.get(position).getCreated_time());

		String subject = datas.get(position).getSubject();
		if (!TextUtils.isEmpty(subject)) {
			viewHolder.tv_subject.setVisibility(View.VISIBLE);

			// Any topped value other than "0" paints the subject red.
			if (!datas.get(position).getTopped().equals("0")) {
				viewHolder.tv_subject.setTextColor(Color.RED); // 字体为红色
			} else {
				viewHolder.tv_subject.setTextColor(Color.BLACK); // 字体为黑色
			}

			// Strips <em> highlight tags, so "<em>cat</em> pics" shows as "cat pics".
			viewHolder.tv_subject.setText(subject.replace("<em>", "").replace("</em>", ""));
		} else {
			viewHolder.tv_subject.setVisibility(View.GONE);
		}

		viewHolder.tv_comment_count.setText(formatCommentString(datas.get(position).getReplies()));
		if (!TextUtils.isEmpty(datas.get(position).getContent())) {
			// Pattern handed to ExpressionUtil for expression codes such as "i_f07": the letters
			// i_f followed by two digits.
			String zhengze = "i_f[0-9]{2}";
			String content = datas.get(position).getContent();
			SpannableString spannableString = null;
			try {
				// If one of the caught exceptions is thrown, spannableString stays null and the
				// text view is set to null, which shows empty text.
				spannableString = ExpressionUtil.getExpressionString(context, content, zhengze);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			viewHolder.tv_content.setText(spannableString);
			viewHolder.tv_content.setVisibility(View.VISIBLE);
			// Runs after setText so URLs in the already styled text become links.
			LinkfyUtil.extractUrl2Link(viewHolder.tv_content);

		} else {
			viewHolder.tv_content.setVisibility(View.GONE);
		}
		if (datas.get(position).getAttaches() != null && !datas.get(position).getAttaches().isEmpty()) {
			viewHolder.iv_image.setVisibility(View.VISIBLE);
			// Only the first attachment is shown, even when the list holds several.
			x.image().bind(viewHolder.iv_image, datas.get(position).getAttaches().get(0));

		} else {
			viewHolder.iv_image.setVisibility(View.GONE);
		}

	}

	private String formatCommentString(String count) {
		// Puts the raw reply count after the label, so "12" becomes "评论:12"; a null count prints
		// as "null".
		return String.format("评论:%s", count);
	}

	/**
	 * Caches the row's child views once per inflated row so rebinding skips findViewById.
	 */
	static class ViewHolder {
		public LinearLayout ll_card_container;
		public FrameLayout fl_bannerContainer;
		public View v_hearder;
		public ImageView iv_avatar;
		public TextView tv_name;
		public ImageView iv_gender;
		public TextView tv_time;
		public TextView tv_comment_count;
		public TextView tv_subject;
		public TextView tv_content;
		public ImageView iv_image;

	}
}
