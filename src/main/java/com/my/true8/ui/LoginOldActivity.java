/*
 * Username and password login screen. It checks that both fields are filled, posts them to the
 * server, stores the returned user data in shared preferences and ConstantValue, and then logs
 * into the Tencent IM SDK. The "type" extra from the launching intent decides what follows
 * success: 0 opens the main tabs, and any other value just closes this screen and returns to its
 * caller.
 */
package com.my.true8.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.coom.BaseActivity;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.LoginData;
import com.my.true8.model.im.UserInfo;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.SPUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.presentation.business.LoginBusiness;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;

public class LoginOldActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText et_username;
    private EditText et_psw;
    private TextView tv_login;
    private TextView tv_regist;
    /**
     * Indexed by the error codes from checkData: 0 for the username, 1 for the password.
     */
    private String[] errHints = {"用户名", "密码"};
    private TextView tv_title;
    private ImageView iv_back;
    private boolean autoLogin = false;
    private boolean progressShow;
    /**
     * Stays 0 when the activity starts without extras, which leads to the main tabs after login.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
        mTintManager.setStatusBarTintResource(R.color.color_purple);
        Bundle bundle = getIntent().getExtras();
        // Extras are null when the launching intent carries none, such as the plain intent from
        // LoginActivity.
        if (bundle != null) {
            type = bundle.getInt("type", 0);
        }
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("登录");
        // The title view doubles as a back control; onClick finishes the activity for it.
        tv_title.setOnClickListener(this);
        et_username = (EditText) findViewById(R.id.et_username);
        et_psw = (EditText) findViewById(R.id.et_psw);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
    }

    private void login() {
        List<KeyValue> params = new ArrayList<>();
        // The typed values are sent as entered, with no trimming.
        params.add(new KeyValue("user",et_username.getText().toString()));
        params.add(new KeyValue("pwd",et_psw.getText().toString()));
        HttpWrapper.postData(mContext, "&c=user&a=dologin", params, new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                LoginData loginData = GsonUtil.parseJsonString(response, LoginData.class);
                if (loginData.getError_code() == 0) {
                    ConstantValue.uid = loginData.getUinfo().getUid();
                    SPUtils.put(mContext, "username", et_username.getText().toString());
                    // The password saved is the value returned in the server's user info, not the
                    // typed text.
                    SPUtils.put(mContext, "password", loginData.getUinfo().getPassword());
                    SPUtils.put(mContext, "uhash", loginData.getUhash());
                    SPUtils.put(mContext, "avatar", loginData.getUinfo().getAvatar());
                    SPUtils.put(mContext, "uid", ConstantValue.uid);
                    SPUtils.put(mContext, "usersig", loginData.getUinfo().getUsersig());
                    ConstantValue.uhash = loginData.getUhash();


                    // The IM identifier is PREFIX plus uid, and the UserInfo singleton must hold
                    // it and the signature before loginIm reads them.
                    String currentUsername = ConstantValue.PREFIX + ConstantValue.uid;
                        UserInfo.getInstance().setId(currentUsername);
                        UserInfo.getInstance().setUserSig(loginData.getUinfo().getUsersig());

                        loginIm(currentUsername, loginData.getUinfo().getUsersig());


                } else {
                    // Any non-zero error code shows the server's message, and the user stays on
                    // this screen.
                    Toast.makeText(mContext, loginData.getError_msg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 检查数据是否合法 返回检查错误的code -1:表示没有错误 0：表示没有输入用户名 1：表示没有输入密码
     */
    private int checkData() {
        // The username is checked first, so with both fields empty the result is 0 and the hint
        // asks for the username.
        int code = -1;
        // 第一 检查用户名

        if (TextUtils.isEmpty(et_username.getText())) {
            code = 0;
        } else if (TextUtils.isEmpty(et_psw.getText())) {
            code = 1;
        }
        return code;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                int code = checkData();
                if (code == -1) {
                    login();
                } else {
                    // Here the code is 0 or 1; an empty password gives errHints[1] and the hint
                    // asks for the password.
                    Toast.makeText(this, "请输入" + errHints[code] + "后,再点击登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_title:
                this.finish();
                break;

            case R.id.tv_button1:
                Intent intent = new Intent(this, RegistActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * The arguments are not read; the IM call uses the UserInfo singleton, and the progress dialog
     * is dismissed on both outcomes.
     */
    public void loginIm( String currentUsername,String usersig) {
        dialogShowUi("");
        LoginBusiness.loginIm(UserInfo.getInstance().getId(), UserInfo.getInstance().getUserSig(), new TIMCallBack() {//IM登录
            @Override
            public void onError(int code, String desc) {
                dialogDismissUi();
                Toast.makeText(mContext, "登录失败：" + desc, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                dialogDismissUi();
                SPUtils.put(mContext, "usersig", UserInfo.getInstance().getUserSig());
                // Only type 0 opens the main tabs; other values just finish, returning to whatever
                // started this screen.
                if (type == 0) {
                    Intent intent = new Intent(LoginOldActivity.this, MainTabbarActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

}
