/*
 * Offers a two-image menu: the offline image starts GameActivity for a result with request code 1,
 * and the online image starts ChatRoomListNewActivity.
 */
package com.my.true8.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.my.true8.R;
import com.my.true8.coom.BaseActivity;
import com.my.true8.ui.im.ChatRoomListNewActivity;

public class GameSelectorActivity extends BaseActivity {

    private ImageView iv_online,iv_offline;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_selector);
        iv_online = (ImageView)findViewById(R.id.iv_online);
        iv_offline = (ImageView) findViewById(R.id.iv_offline);

        iv_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext,GameActivity.class),1);
            }
        });

        iv_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,ChatRoomListNewActivity.class));
            }
        });

    }

    /**
     * Every key, not only back, sets RESULT_OK before the default handling, so the caller gets OK
     * when this screen closes by back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        setResult(RESULT_OK);
        return super.onKeyDown(keyCode, event);
    }
}
