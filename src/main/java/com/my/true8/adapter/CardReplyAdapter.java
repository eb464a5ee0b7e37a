/*
 * Renders one row per reply to a floor: avatar, name, time and content, with the content run
 * through ExpressionUtil using the i_f two-digit pattern. Tapping the avatar or name opens
 * TaMainPageActivity for that reply's author, and tapping the reply button hands the reply's
 * CardBase to the OnDataExchange listener, which the owner sets through setOnDataExchange before
 * the list is shown.
 */
package com.my.true8.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.true8.R;
import com.my.true8.model.CardBase;
import com.my.true8.ui.TaMainPageActivity;
import com.my.true8.util.ExpressionUtil;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 卡片回复 adapter
 */
public class CardReplyAdapter extends BaseAdapter {
	private Context context;
	private List<CardBase> datas;
	private LayoutInflater inflater;
	private int type = 0;

	/**
	 * The list is kept by reference, and a null list gives zero rows through getCount.
	 */
	public CardReplyAdapter(Context context, List<CardBase> datas) {
		this.context = context;
		this.datas = datas;
		this.inflater = LayoutInflater.from(context);
	}

	public void setOnDataExchange(OnDataExchange onDataExchange) {
		this.onDataExchange = onDataExchange;
	}

	public void setType(int type) {
		this.type = type;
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
		// Every view this adapter inflates gets a ViewHolder tag, so any non-null convertView is
		// read back as one.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_reply, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
			viewHolder.tv_reply_content = (TextView) convertView.findViewById(R.id.tv_reply_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Memory cache is disabled, and the default icon covers loading, failure and a null avatar
		// URL.
		if (datas.get(position).getCreated_useravatar() != null) {
			String avatarUri = datas.get(position).getCreated_useravatar();
			ImageOptions options = new ImageOptions.Builder().
					setLoadingDrawableId(R.mipmap.defultico).
					setCircular(true).
					setFailureDrawableId(R.mipmap.defultico).setUseMemCache(false).build();
			x.image().bind(viewHolder.iv_avatar, avatarUri, options);
		} else {
			viewHolder.iv_avatar.setImageResource(R.mipmap.defultico);
		}
		viewHolder.tv_name.setText(datas.get(position).getCreated_username());
		viewHolder.tv_time.setText(datas.get(position).getCreated_time());
		viewHolder.iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TaMainPageActivity.class);
				intent.putExtra("spaceuid", datas.get(position).getCreated_userid());
				context.startActivity(intent);
			}
		});
		viewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TaMainPageActivity.class);
				intent.putExtra("spaceuid", datas.get(position).getCreated_userid());
				context.startActivity(intent);
			}
		});
		String zhengze = "i_f[0-9]{2}";
		SpannableString spannableString = null;
		String content = datas.get(position).getContent();
		// Empty content or a caught exception leaves spannableString null, which clears leftover
		// text in a recycled row.
		if (!TextUtils.isEmpty(content)) {
			try {
				spannableString = ExpressionUtil.getExpressionString(context, content, zhengze);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		viewHolder.tv_reply_content.setText(spannableString);
		viewHolder.tv_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the tap is ignored; the reply passed is the one at this row's
				// position.
				if (onDataExchange != null) {
					onDataExchange.onReplyClick(datas.get(position));
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public ImageView iv_avatar;
		public TextView tv_name;
		public TextView tv_time;
		public TextView tv_reply_content;
		public TextView tv_reply;
	}

	/**
	 * 格式化回复: 用户名(蓝色): 内容  时间(灰色)
	 */
	private SpannableStringBuilder formatReplyString(CardBase data) {
		// Builds the name in blue with a colon, then the content, then the time in gray. For name
		// Ann, content hi and time 12:30 the text is "Ann: hi  12:30": the blue span covers 0 to 4
		// ("Ann:"), the length is 7 after " hi", and the gray span covers 7 to 14, the two spaces
		// and the time.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(data.getCreated_username() + ":");
		builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLightBlue)), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(" " + data.getContent());
		int length = builder.length();
		builder.append("  " + data.getCreated_time());
		builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_dark_gray)), length, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return builder;
	}

	/**
	 * Null until setOnDataExchange is called; CardDetailNewAdapter sets it on each floor bind to
	 * open the reply screen.
	 */
	private OnDataExchange onDataExchange = null;

	/**
	 * Callback for the reply button, receiving the tapped reply.
	 */
	public interface OnDataExchange {
		public void onReplyClick(CardBase data);
	}

}
