/*
 * Shows PlayerData icons in an adapter view, each row having an icon and a cover view drawn over
 * it while the item is checked. A click on either view plays a sound through SoundPlayerUtil and
 * is forwarded to an optional IconChangeListener. A click on the icon reports an add, and a click
 * on the cover reports a removal. The adapter never changes isChecked itself, so the cover only
 * appears or vanishes after the listener updates the data and the adapter is refreshed.
 */
package com.my.true8.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.my.true8.R;
import com.my.true8.model.PlayerData;
import com.my.true8.util.SoundPlayerUtil;

import java.util.List;

public class PlayerAdapter extends BaseAdapter{
    private List<PlayerData> datas;
    private LayoutInflater inflater;
    private Context context;
    private Animation animation;
    /**
     * Null until setMyListener is called; while null, clicks still play the sound but nothing else
     * happens.
     */
    private IconChangeListener myListener = null;

    public PlayerAdapter(List<PlayerData> datas, Context context) {
        this.datas = datas;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setMyListener(IconChangeListener myListener){
        this.myListener = myListener;

    }

    @Override
    public int getCount() {
        return datas!=null ? datas.size() : 0;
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
        // Only a fresh row inflates item_player and finds its views; recycled rows take the holder
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_player, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.iv_icon.setImageResource(datas.get(position).getPlayerIconResId());
        // Final copy so the anonymous click listener can capture the holder; position is final for
        // the same reason.
        final ViewHolder holder=viewHolder;
        // Listeners are set again on every bind because a recycled row would otherwise report the
        // position of the item it showed before.
        viewHolder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击音效
                SoundPlayerUtil.playSound(R.raw.music_icon_selected);
                if(myListener !=null){
                    // The cover view of this row is passed, not the clicked icon, together with
                    // the position and the item's icon resource id.
                    myListener.onItemAdd(holder.iv_cover,position, datas.get(position).getPlayerIconResId());
                }
            }
        });

        if(datas.get(position).getIsChecked()){
            viewHolder.iv_cover.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the cover's layout space, so toggling an item does not shift the
            // row.
            viewHolder.iv_cover.setVisibility(View.INVISIBLE);
        }
         /*覆盖item点击事件*/
        viewHolder.iv_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击音效
                SoundPlayerUtil.playSound(R.raw.music_icon_selected);
                if(myListener !=null){
                    // Here v is the cover itself, the same view that onItemAdd receives for this
                    // row.
                    myListener.onItemRemove(v,position,datas.get(position).getPlayerIconResId());
                }
            }
        });
        return convertView;
    }

    public void changeState(int position) {
    }

    private void startAnimation(View v) {
        animation = AnimationUtils.loadAnimation(context, R.anim.click_effect);
        v.startAnimation(animation);
    }

    static class ViewHolder {
        public ImageView iv_icon;
        public ImageView iv_cover;
    }

    /**
     * Both callbacks receive this row's cover view, its adapter position and the item's icon
     * resource id.
     */
    public interface IconChangeListener{
        public void onItemAdd(View v, int position, int iconResId);
        public void onItemRemove(View v, int position, int iconResId);
    }
}
