/*
 * Builds the rows of a card's detail list: position 0 renders the opening post with its subject,
 * reply count, pictures and a favour button, and every later position renders one numbered floor
 * with its own replies and pictures. getView routes by position to getTopicView or getFloorView,
 * and both read from the shared datas list and open TaMainPageActivity with the author's id when
 * the avatar or name is tapped. Each floor nests a CardReplyAdapter whose reply callback, like the
 * floor's reply and more buttons, opens CardsReplyActivity with that floor's CardDetail and
 * position. The favour request in doLike always uses the card id of the element at index 0.
 */
package com.my.true8.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.model.BaseRetData;
import com.my.true8.model.CardBase;
import com.my.true8.model.CardDetail;
import com.my.true8.model.ConstantValue;
import com.my.true8.ui.CardsReplyActivity;
import com.my.true8.ui.TaMainPageActivity;
import com.my.true8.util.ExpressionUtil;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.LinkfyUtil;
import com.my.true8.view.ChildListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 卡片详情
 */
public class CardDetailNewAdapter extends BaseAdapter {
	private Context context;
	private List<CardDetail> datas;
	private LayoutInflater inflater;

	/**
	 * The list is kept by reference, so rows reflect its contents whenever views are next built;
	 * element 0 is always drawn as the topic post.
	 */
	public CardDetailNewAdapter(Context context, List<CardDetail> datas) {
		this.context = context;
		this.datas = datas;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing on size().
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
		// Only position 0 takes the topic layout; the recycled convertView is passed on only for
		// floors, since getTopicView inflates a fresh view every time.
		return position == 0 ? getTopicView(position) : getFloorView(position, convertView);
	}

	private View getTopicView(final int position) {
		// Inflated without a parent and never given a tag, so if ListView later hands this view
		// back as a convertView for a floor, getFloorView sees the missing tag and inflates its
		// own layout.
		View convertView = inflater.inflate(R.layout.item_topic, null);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(datas.get(position).getCreated_username());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(datas.get(position).getCreated_time());
		((TextView) convertView.findViewById(R.id.tv_subject)).setText(datas.get(position).getSubject());

		((TextView) convertView.findViewById(R.id.tv_comment_count)).setText(datas.get(position).getReplies());
		TextView cardContent = (TextView) convertView.findViewById(R.id.tv_content);
		if (!TextUtils.isEmpty(datas.get(position).getContent())) {
			// The pattern matches tokens of the form i_f followed by exactly two digits, such as
			// i_f05, and ExpressionUtil receives it along with the content to build the
			// SpannableString.
			String zhengze = "i_f[0-9]{2}";
			SpannableString spannableString = null;
			String content = datas.get(position).getContent();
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
			cardContent.setText(spannableString);
			cardContent.setVisibility(View.VISIBLE);
			// Runs after setText so it works on the text already placed in the view.
			LinkfyUtil.extractUrl2Link(cardContent);
		} else {
			// Hidden entirely when there is no content, so an empty body takes no space in the
			// topic row.
			cardContent.setVisibility(View.GONE);
		}
		ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
		if (datas.get(position).getCreated_useravatar() != null) {
			String avatarUri = datas.get(position).getCreated_useravatar();
			ImageOptions options = new ImageOptions.Builder().
					setLoadingDrawableId(R.mipmap.defultico).
					setCircular(true).
					setFailureDrawableId(R.mipmap.defultico).setUseMemCache(false).build();
			x.image().bind(iv_avatar, avatarUri, options);
		} else {
			iv_avatar.setImageResource(R.mipmap.defultico);
		}
		iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TaMainPageActivity.class);
				intent.putExtra("spaceuid", datas.get(position).getCreated_userid());
				context.startActivity(intent);
			}
		});
		ImageView iv_gender = (ImageView) convertView.findViewById(R.id.iv_gender);
		// The man icon is the default; only a gender value of exactly "1" switches to the woman
		// icon, and null or any other value keeps the default.
		iv_gender.setImageResource(R.mipmap.ic_man);
		if (datas.get(position).getCreated_usergender() != null && datas.get(position).getCreated_usergender().equals("1")) {
			iv_gender.setImageResource(R.mipmap.ic_woman);
		}
		tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TaMainPageActivity.class);
				intent.putExtra("spaceuid", datas.get(position).getCreated_userid());
				context.startActivity(intent);
			}
		});
		TextView tv_favor = (TextView) convertView.findViewById(R.id.tv_favor);
		tv_favor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLike();
			}
		});
		ChildListView lv_pics = (ChildListView) convertView.findViewById(R.id.lv_pics);
		// The topic post's attachments go into a ChildListView nested inside the row.
		PicAdapter adapter = new PicAdapter(context, datas.get(position).getAttaches());
		lv_pics.setAdapter(adapter);
		return convertView;
	}

	private void doLike() {
		List<KeyValue> params = new ArrayList<>();
		// Always the card id from element 0, the topic, whichever view triggered the call.
		params.add(new KeyValue("fromid", datas.get(0).getTid()));
		// The token comes from ConstantValue for the like/dolike action, matching the c and a
		// values in the request path below.
		params.add(new KeyValue("token", ConstantValue.getToken("like", "dolike")));
		params.add(new KeyValue("uid", ConstantValue.uid));
		HttpWrapper.postData("&c=like&a=dolike", params, new HttpWrapper.HttpCallBack() {
			@Override
			public void onSuccess(String result) {
				BaseRetData data = GsonUtil.parseJsonString(result, BaseRetData.class);
				// Error code 0 means success; any other code shows the server's error_msg as the
				// toast.
				if (data.getError_code() == 0) {
					Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, data.getError_msg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private View getFloorView(final int position, View convertView) {
		ViewHolder viewHolder = null;
		// A missing tag means either there is no view to reuse or the recycled view is the topic
		// row, which carries no ViewHolder; both cases inflate the floor layout.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.item_lv_card_detail, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.iv_gender = (ImageView) convertView.findViewById(R.id.iv_gender);
			viewHolder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.clv_reply = (ChildListView) convertView.findViewById(R.id.clv_reply);
			viewHolder.clv_attaches = (ChildListView) convertView.findViewById(R.id.clv_attaches);
			viewHolder.ll_line_up = convertView.findViewById(R.id.ll_line_up);
			viewHolder.ll_line_down = convertView.findViewById(R.id.ll_line_down);
			viewHolder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (datas.get(position).getCreated_useravatar() != null) {
			// Appending the current time in milliseconds makes each bind request a URL different
			// from the last one for the same avatar, such as the avatar address followed by
			// ?random= and the millisecond count.
			String avatarUri = datas.get(position).getCreated_useravatar() + "?random=" + System.currentTimeMillis();
			ImageOptions options = new ImageOptions.Builder().
					setLoadingDrawableId(R.mipmap.defultico).
					setCircular(true).
					setFailureDrawableId(R.mipmap.defultico).setUseMemCache(false).build();
			x.image().bind(viewHolder.iv_avatar, avatarUri, options);
		} else {
			viewHolder.iv_avatar.setImageResource(R.mipmap.defultico);
		}
		viewHolder.iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TaMainPageActivity.class);
				intent.putExtra("spaceuid", datas.get(position).getCreated_userid());
				context.startActivity(intent);
			}
		});
		// Reset to the man icon before the check because a recycled holder may still show the
		// woman icon from a previously bound floor.
		viewHolder.iv_gender.setImageResource(R.mipmap.ic_man);
		if (datas.get(position).getCreated_usergender() != null && datas.get(position).getCreated_usergender().equals("1")) {
			viewHolder.iv_gender.setImageResource(R.mipmap.ic_woman);
		}
		String zhengze = "i_f[0-9]{2}";
		SpannableString spannableString = null;
		String content = datas.get(position).getContent();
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
		// A null result from the empty-content or exception paths also clears any text left from a
		// recycled row.
		viewHolder.tv_content.setText(spannableString);

		viewHolder.tv_name.setText(datas.get(position).getCreated_username());
		// Position doubles as the floor number because position 0 is the topic: position 3 shows
		// 3楼.
		viewHolder.tv_position.setText(position + "楼");
		viewHolder.tv_time.setText(datas.get(position).getCreated_time());
		viewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TaMainPageActivity.class);
				intent.putExtra("spaceuid", datas.get(position).getCreated_userid());
				context.startActivity(intent);
			}
		});

		// A new nested adapter is built on every bind over this floor's reply list, with type 1
		// passed through setType.
		CardReplyAdapter adapter = new CardReplyAdapter(context, datas.get(position).getReplylist());
		adapter.setType(1);
		adapter.setOnDataExchange(new CardReplyAdapter.OnDataExchange() {
			@Override
			public void onReplyClick(CardBase data) {
				// The reply screen gets "@name " with a trailing space to prefill, for example
				// "@Lee ", plus this floor's CardDetail and its position.
				String append = "@" + data.getCreated_username() + " ";
				Intent intent = new Intent(context, CardsReplyActivity.class);
				Bundle bundle = new Bundle();
				// CardDetail goes into the bundle as a Parcelable (CardBrief implements it).
				bundle.putParcelable("detail", datas.get(position));
				bundle.putString("append", append);
				bundle.putInt("position", position);

				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		viewHolder.clv_reply.setAdapter(adapter);
		PicAdapter picAdapter = new PicAdapter(context, datas.get(position).getAttaches());
		viewHolder.clv_attaches.setAdapter(picAdapter);
		// The upper divider shows when the floor has at least one reply, while the lower divider
		// and the more link need three or more; two replies show only the upper line, and a null
		// or empty list hides all three.
		if (datas.get(position).getReplylist() != null && datas.get(position).getReplylist().size() > 0) {
			viewHolder.ll_line_up.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ll_line_up.setVisibility(View.GONE);
		}
		if (datas.get(position).getReplylist() != null && datas.get(position).getReplylist().size() >= 3) {
			viewHolder.ll_line_down.setVisibility(View.VISIBLE);
			viewHolder.tv_more.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ll_line_down.setVisibility(View.GONE);
			viewHolder.tv_more.setVisibility(View.GONE);
		}
		// More and reply both open the reply screen with this floor and its position but no @
		// prefix.
		viewHolder.tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CardsReplyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("detail", datas.get(position));
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		viewHolder.tv_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CardsReplyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("detail", datas.get(position));
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}


	/**
	 * Caches the floor layout's child views and is stored as the tag, which lets getFloorView tell
	 * a reusable floor row from a topic row.
	 */
	static class ViewHolder {
		public ImageView iv_avatar;
		public TextView tv_name;
		public ImageView iv_gender;
		public TextView tv_position;
		public TextView tv_time;
		public TextView tv_reply;
		public TextView tv_content;
		public ChildListView clv_reply;
		public ChildListView clv_attaches;
		public View ll_line_up;
		public View ll_line_down;
		public TextView tv_more;
	}

}
