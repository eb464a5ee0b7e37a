/*
 * Supplies the emoji cells for one page of the emoji panel. Each cell is an ImageView showing the
 * drawable resource id at its position in faces, and only newly created cells get their size and
 * scale settings.
 */
package com.my.true8.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 表情面板一页的表情格子
 */
public class FaceAdapter extends BaseAdapter {

    private Context context;
    private List<Integer> faces;

    public FaceAdapter(Context context, List<Integer> faces) {
        this.context = context;
        this.faces = faces;
    }

    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public Object getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // Cell height is 40 dp converted to pixels, so density 2.0 gives 80 px. The width
            // fills the grid column.
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // The image is set on every call, including recycled cells, so a reused view never keeps
        // the previous face.
        imageView.setImageResource(faces.get(position));
        return imageView;
    }
}
