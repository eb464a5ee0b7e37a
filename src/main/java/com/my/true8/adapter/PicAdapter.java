/*
 * Lists a post's image attachments with one full-width image per row. Each address is bound
 * through the xUtils image loader into a reused ImageView, and a null address list shows as an
 * empty list.
 */
package com.my.true8.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import org.xutils.x;

/**
 * 帖子的图片附件，每行一张，按地址加载
 */
public class PicAdapter extends BaseAdapter {

    private Context context;
    private List<String> urls;

    public PicAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // Null is guarded only here. With a null list the count is 0, so the list never asks
        // getItem or getView for a position.
        return urls != null ? urls.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            // Adjusting the bounds under a WRAP_CONTENT height lets the row take the image's
            // aspect ratio. FIT_START keeps the image at the top-left.
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            // Gives 4 dp of padding above and below, which is 8 px at density 2.0, between
            // consecutive images.
            int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
            imageView.setPadding(0, pad, 0, pad);
        }
        // Bound on every call, so a recycled row is pointed at the new address.
        x.image().bind(imageView, urls.get(position));
        return imageView;
    }
}
