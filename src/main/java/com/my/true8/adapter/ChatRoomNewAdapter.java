/*
 * Shows the chat room list, giving each row the owner name, room name, member count and a circular
 * room avatar, plus a label picked at random from two entries with a matching pink background. The
 * join button starts ChatRoomActivity with the room's id, owner id and name, but only when the
 * adapter's context is a ChatRoomListNewActivity.
 */
package com.my.true8.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.true8.R;
import com.my.true8.model.ChatRoomDetailInfo;
import com.my.true8.ui.im.ChatRoomActivity;
import com.my.true8.ui.im.ChatRoomListNewActivity;

import java.util.List;
import java.util.Random;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 聊天室列表
 */
public class ChatRoomNewAdapter extends BaseAdapter {
	private Context context;
	private List<ChatRoomDetailInfo> chatRoomList;//聊天室列表
	private LayoutInflater inflater;
	/**
	 * One Random shared by all rows; labels has exactly two entries to match the 0 or 1 index
	 * drawn in getView.
	 */
	private Random random;
	private String[] labels = new String[]{"小清新", "无节操"};

	public ChatRoomNewAdapter(List<ChatRoomDetailInfo> chatRoomList, Context context) {
		this.chatRoomList = chatRoomList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		random = new Random();
	}

	@Override
	public int getCount() {
		return chatRoomList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatRoomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_chat_room, null);
			viewHolder.tv_owner = (TextView) convertView.findViewById(R.id.tv_owner);
			viewHolder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
			viewHolder.tv_room_name = (TextView) convertView.findViewById(R.id.tv_room_name);
			viewHolder.tv_member_count = (TextView) convertView.findViewById(R.id.tv_member_count);
			viewHolder.tv_add_room = (TextView) convertView.findViewById(R.id.tv_add_room);
			viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_owner.setText(chatRoomList.get(position).getOwnerName());
		viewHolder.tv_room_name.setText(chatRoomList.get(position).getName());
		if (!TextUtils.isEmpty(String.valueOf(chatRoomList.get(position).getAffiliations_count()))) {
			viewHolder.tv_member_count.setText(String.valueOf(chatRoomList.get(position).getAffiliations_count()));
		}

		if (!TextUtils.isEmpty(chatRoomList.get(position).getAvatar())) {
			ImageOptions options = new ImageOptions.Builder().
					setCircular(true).build();
			x.image().bind(viewHolder.iv_avatar, chatRoomList.get(position).getAvatar(), options);
		} else {
			// Clears the image so a recycled row does not keep the previous room's avatar.
			viewHolder.iv_avatar.setImageDrawable(null);
		}
		// nextInt(128) gives 0 to 127 and % 2 reduces it to 0 or 1, so 37 gives 1, the second
		// label and the dark pink background. The draw happens on every bind, so a row's label can
		// change when it is scrolled away and back.
		int index = random.nextInt(128) % 2;
		viewHolder.tv_label.setText(labels[index]);
		if (index == 0) {
			viewHolder.tv_label.setBackgroundResource(R.drawable.shape_crec_pink);
		} else {
			viewHolder.tv_label.setBackgroundResource(R.drawable.shape_crec_dark_pink);
		}
		viewHolder.tv_add_room.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any other context type makes the tap do nothing.
				if (context instanceof ChatRoomListNewActivity) {
					context.startActivity(new Intent(context, ChatRoomActivity.class).
							putExtra("id", chatRoomList.get(position).getId()).putExtra("ownerId", chatRoomList.get(position).getOwner()).
							putExtra("name", chatRoomList.get(position).getName())
					);

				}
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's views as its convertView tag; every inflated row gets one, so reuse reads it
	 * back directly.
	 */
	public static class ViewHolder {
		public TextView tv_owner;
		public TextView tv_label;
		public TextView tv_room_name;
		public TextView tv_member_count;
		public TextView tv_add_room;
		public ImageView iv_avatar;
	}

}
