/*
 * Binds a list of NotifyData reply notifications to list rows, each showing who replied and the
 * title of the original thread or post. getView inflates item_lv_notify only for fresh rows and
 * caches its two TextViews in a ViewHolder stored in the row's tag. On each bind,
 * formatNotifyContent turns the reply users into one line. formatCardContent prefixes the chosen
 * title, and setEmojiContent passes the result through ExpressionUtil into a SpannableString.
 */
package com.my.true8.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.true8.R;
import com.my.true8.model.NotifyData;
import com.my.true8.model.UserBaseInfo;
import com.my.true8.util.ExpressionUtil;

import java.util.List;

public class NotifyAdapter extends BaseAdapter {
    /**
     * Backing list kept by reference from the caller, not copied, so changes appear only after the
     * caller calls notifyDataSetChanged.
     */
    private List<NotifyData> datas;
    private LayoutInflater inflater;
    private Context context;

    public NotifyAdapter(Context context, List<NotifyData> datas) {
        this.context = context;
        this.datas = datas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of throwing.
        return datas!=null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh row inflates the layout and looks up its views; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_notify, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_notify = (TextView) convertView.findViewById(R.id.tv_notify);
            viewHolder.tv_card_content = (TextView) convertView.findViewById(R.id.tv_card_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_notify.setText(formatNotifyContent(datas.get(position).getReply_user()));
        // Rows of type threadreply show the thread title; every other type shows the post title.
        if(datas.get(position).getType().equals("threadreply")){
            setEmojiContent(formatCardContent(datas.get(position).getThread_title()), viewHolder.tv_card_content);
        }else{
            setEmojiContent(formatCardContent(datas.get(position).getPost_title()), viewHolder.tv_card_content);
        }

        return convertView;
    }

    private void setEmojiContent(String content, TextView view) {
        // Emoji code pattern: i_f followed by exactly two digits, for example i_f07.
        String zhengze = "i_f[0-9]{2}";
        SpannableString spannableString = null;
        // If conversion is skipped or throws one of the caught exceptions, spannableString stays
        // null and the TextView is set to empty, so a recycled row never keeps the previous item's
        // text.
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
        view.setText(spannableString);
    }

    /**
     * Joins usernames with 、, deletes the trailing separator, then appends 等, the user count and
     * 人回复了您; users A and B give A、B等2人回复了您. A null or empty list gives an empty string.
     */
    public String formatNotifyContent(List<UserBaseInfo> users){
        StringBuilder formatedString = new StringBuilder("");
        if(users !=null && users.size() > 0){
            for(UserBaseInfo itemData : users){
                formatedString.append(itemData.getUsername());
                formatedString.append("、");
            }
            formatedString.deleteCharAt(formatedString.length() - 1);
            formatedString.append("等");
            formatedString.append(users.size());
            formatedString.append("人回复了您");

        }
        return formatedString.toString();
    }

    /**
     * Always adds the 原帖： prefix, so the result is never empty and a null title ends up as the
     * text null after the prefix.
     */
    public String formatCardContent(String content){
        return "原帖："+content;
    }

    static class ViewHolder {
        public TextView tv_notify;
        public TextView tv_card_content;
    }
}
