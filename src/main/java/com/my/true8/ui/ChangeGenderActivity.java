/*
 * Lets the user set their gender: the man button sends "0" and the woman button "1" to the
 * my/gender endpoint. On success it returns RESULT_OK with the chosen value under "gender" and
 * closes; on failure it shows the server message and stays open.
 */
package com.my.true8.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.coom.BaseActivity;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.LoginData;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;

public class ChangeGenderActivity extends BaseActivity implements View.OnClickListener {

    private String created_usergender;
    private TextView tv_title;
    private Button btn_man;
    private Button btn_woman;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_gender);
        mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
        mTintManager.setStatusBarTintResource(R.color.color_purple);
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("修改性别");
        tv_title.setOnClickListener(this);
        btn_man = (Button) findViewById(R.id.btn_man);
        btn_man.setOnClickListener(this);
        btn_woman = (Button) findViewById(R.id.btn_woman);
        btn_woman.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                finish();
                break;
            case R.id.btn_man:
                changeGender("0");
                break;
            case R.id.btn_woman:
                changeGender("1");
                break;
        }
    }

    private void changeGender(final String gender) {
        List<KeyValue> params = new ArrayList<KeyValue>();
        params.add(new KeyValue("gender", gender));
        params.add(new KeyValue("uid", ConstantValue.uid));
        // The token is built for the my/gender action, which matches the endpoint posted to below.
        params.add(new KeyValue("token", ConstantValue.getToken("my", "gender")));
        HttpWrapper.postData(mContext, "&c=my&a=gender", params, new HttpWrapper.HttpCallBack() {

            @Override
            public void onSuccess(String result) {
                // Only error_code 0 is treated as success; the reply is parsed as LoginData just
                // to read the error fields.
                LoginData data = GsonUtil.parseJsonString(result, LoginData.class);
                if (data.getError_code() == 0) {
                    Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // gender is the same "0"/"1" string that was sent, so the caller can update
                    // its display without another request.
                    intent.putExtra("gender", gender);
                    ChangeGenderActivity.this.setResult(RESULT_OK, intent);
                    ChangeGenderActivity.this.finish();
                } else {
                    Toast.makeText(mContext, data.getError_msg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
