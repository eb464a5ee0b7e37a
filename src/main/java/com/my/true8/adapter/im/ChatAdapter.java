/*
 * Renders the chat message list from one row layout that holds both sides. The left side is for
 * received messages, with avatar, name and bubble, and the right side for sent ones, with bubble,
 * sending progress, failure text and avatar, plus time, notice and description lines. getView only
 * inflates rows and caches their views in a ViewHolder. Which views are visible and what they show
 * is decided by each Message's showMessage, given the holder and the context. Because rows are
 * recycled, showMessage has to set the state of every view it relies on, or a row keeps the
 * previous message's content.
 */
package com.my.true8.adapter.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.my.true8.R;
import com.my.true8.model.im.Message;

import java.util.List;

/**
 * 聊天界面的消息列表：每条消息自己决定怎么显示（Message.showMessage）
 */
public class ChatAdapter extends ArrayAdapter<Message> {

    /**
     * The layout resource given to the constructor. Every new row is inflated from it, so it must
     * contain all the ids looked up below.
     */
    private int resourceId;

    public ChatAdapter(Context context, int resource, List<Message> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The holder is attached as the view's tag once, so recycled rows skip all the
        // findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_notice = (TextView) convertView.findViewById(R.id.tv_notice);
            viewHolder.ll_left = (LinearLayout) convertView.findViewById(R.id.ll_left);
            viewHolder.iv_left_avatar = (ImageView) convertView.findViewById(R.id.iv_left_avatar);
            viewHolder.tv_left_name = (TextView) convertView.findViewById(R.id.tv_left_name);
            viewHolder.fl_left_bubble = (FrameLayout) convertView.findViewById(R.id.fl_left_bubble);
            viewHolder.tv_left_msg = (TextView) convertView.findViewById(R.id.tv_left_msg);
            viewHolder.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right);
            viewHolder.fl_right_bubble = (FrameLayout) convertView.findViewById(R.id.fl_right_bubble);
            viewHolder.tv_right_msg = (TextView) convertView.findViewById(R.id.tv_right_msg);
            viewHolder.pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
            viewHolder.tv_send_fail = (TextView) convertView.findViewById(R.id.tv_send_fail);
            viewHolder.iv_right_avatar = (ImageView) convertView.findViewById(R.id.iv_right_avatar);
            viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getItem returns the Message at this position of the list given to the constructor. That
        // message fills the shared holder.
        getItem(position).showMessage(viewHolder, getContext());
        return convertView;
    }

    /**
     * A plain set of fields handed to Message.showMessage. Each field holds the view with the
     * matching id from the row layout.
     */
    public class ViewHolder {
        public TextView tv_time;
        public TextView tv_notice;
        public LinearLayout ll_left;
        public ImageView iv_left_avatar;
        public TextView tv_left_name;
        public FrameLayout fl_left_bubble;
        public TextView tv_left_msg;
        public LinearLayout ll_right;
        public FrameLayout fl_right_bubble;
        public TextView tv_right_msg;
        public ProgressBar pb_sending;
        public TextView tv_send_fail;
        public ImageView iv_right_avatar;
        public TextView tv_desc;
    }
}
