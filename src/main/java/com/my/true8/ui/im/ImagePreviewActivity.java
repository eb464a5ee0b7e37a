/*
 * Previews a local image before it is sent. The file path comes in the "path" extra and is decoded
 * into the ImageView. The send button returns RESULT_OK with the same path and an "isOri" flag
 * taken from the original-image checkbox. Leaving by Back sets no result, so the caller gets
 * RESULT_CANCELED.
 */
package com.my.true8.ui.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.my.true8.R;

/**
 * 发送图片前的预览，可选择发送原图
 */
public class ImagePreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // The same path is returned unchanged, so the caller sends the file it asked to preview.
        final String path = getIntent().getStringExtra("path");
        final CheckBox cb_original = (CheckBox) findViewById(R.id.cb_original);
        ((ImageView) findViewById(R.id.iv_image)).setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("path", path);
                intent.putExtra("isOri", cb_original.isChecked());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
