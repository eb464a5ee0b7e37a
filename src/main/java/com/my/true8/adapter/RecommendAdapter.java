/*
 * Binds UserDetailInfo entries to rows showing an avatar, a username and a gender icon. Avatars
 * with a URI are bound asynchronously through xUtils image loading. Rows without one get a default
 * icon. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.my.true8.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.true8.R;
import com.my.true8.model.UserDetailInfo;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class RecommendAdapter extends BaseAdapter {
    /**
     * Must be non-null, because getCount calls size on it directly.
     */
    private List<UserDetailInfo> datas;

    public RecommendAdapter(List<UserDetailInfo> datas) {
        this.datas = datas;

    }

    @Override
    public int getCount() {
        return datas.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The inflater comes from the parent's context, so this adapter needs no Context of
            // its own.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lv_recommend, null);
            viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.iv_gender = (ImageView) convertView.findViewById(R.id.iv_gender);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if(datas.get(position).getAvatar() !=null){
            String avatarUri = datas.get(position).getAvatar();
            // Circular crop, with the default icon shown while loading and on failure; memory
            // caching is turned off for these loads.
            ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.defultico).setCircular(true).setFailureDrawableId(R.mipmap.defultico).setUseMemCache(false).build();
            x.image().bind(viewHolder.iv_avatar,avatarUri,options);
        }else{
            // Without a URI the default icon is set explicitly, so a recycled row does not keep
            // another user's avatar.
            viewHolder.iv_avatar.setImageResource(R.mipmap.defultico);
        }

        viewHolder.tv_name.setText(datas.get(position).getUsername());
        // Reset to the male icon first because the row may be recycled; only a gender string equal
        // to 1 switches to the female icon, while null or any other value stays male.
        viewHolder.iv_gender.setImageResource(R.mipmap.ic_man);
        if(datas.get(position).getGender() !=null && datas.get(position).getGender().equals("1")){
            viewHolder.iv_gender.setImageResource(R.mipmap.ic_woman);
        }

        return convertView;
    }


    static class ViewHolder {
        public ImageView iv_avatar;
        public TextView tv_name;
        public ImageView iv_gender;
    }
}
