/*
 * Shows each room member as a grid cell with a circular avatar, the name and one status word. The
 * list is read on every call, and recycled cells are reused without a holder, so the views are
 * looked up by id each time.
 */
package com.my.true8.adapter.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.true8.R;
import com.my.true8.model.RomMemberData;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.List;

/**
 * 房间成员的头像格子：头像、昵称，以及房主、已准备、已评价的状态
 */
public class RoomMemberGvAdapter extends BaseAdapter {
    private List<RomMemberData> datas;
    private LayoutInflater inflater;
    /**
     * One shared options object crops every avatar to a circle and shows drawable a01 both while
     * loading and after a failed load.
     */
    private ImageOptions options = new ImageOptions.Builder().setCircular(true)
            .setLoadingDrawableId(R.drawable.a01).setFailureDrawableId(R.drawable.a01).build();

    public RoomMemberGvAdapter(Context context, List<RomMemberData> datas) {
        this.datas = datas;
        inflater = LayoutInflater.from(context);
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_room_member, parent, false);
        }
        RomMemberData data = datas.get(position);
        x.image().bind((ImageView) convertView.findViewById(R.id.iv_member_icon), data.getAvatar(), options);
        ((TextView) convertView.findViewById(R.id.tv_member_name)).setText(data.getUsername());
        // Only one status is shown, checked in order: owner beats appraised, and appraised beats
        // ready. An owner who is also ready shows 房主, and a member with none of the three gets
        // empty text, which also clears a recycled cell.
        String state = "";
        if (data.isOwner()) {
            state = "房主";
        } else if (data.isAppraisaled()) {
            state = "已评价";
        } else if (data.isReady()) {
            state = "已准备";
        }
        ((TextView) convertView.findViewById(R.id.tv_member_state)).setText(state);
        return convertView;
    }
}
