// Stands in for the Tencent IM demo UI's TemplateTitle: a title bar with a back button, built in code.
package com.tencent.qcloud.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TemplateTitle extends FrameLayout {
    private final TextView back;
    private final TextView title;

    /**
     * Only FrameLayout reads attrs here: the title and back texts that the demo's TemplateTitle
     * takes from XML attributes are ignored.
     */
    public TemplateTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        title = new TextView(context);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        title.setPadding(pad * 6, pad, pad * 6, pad);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        back = new TextView(context);
        back.setText("< 返回");
        back.setPadding(pad, pad, pad, pad);
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setBackListener(OnClickListener listener) {
        back.setOnClickListener(listener);
    }
}
