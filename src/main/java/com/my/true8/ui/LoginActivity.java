/*
 * Presents the third-party sign-in screen, with QQ through ShareSDK, WeChat through the WeChat
 * open SDK, or a jump to the username/password screen. Both third-party routes send the provider's
 * token or code to the app server. They then store the returned user data in shared preferences
 * and ConstantValue statics, and finish by logging into the Tencent IM SDK through loginIm. QQ
 * results come back through this activity's PlatformActionListener callbacks. WeChat results come
 * back as the ConstantValue.isWxAuthSuccess flag and wxAuthCode, which onResume checks whenever
 * the activity returns to the foreground. After IM login succeeds, the server's isnew value
 * decides between the main tabs and the account management screen.
 */
package com.my.true8.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.my.true8.R;
import com.my.true8.coom.BaseActivity;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.LoginData;
import com.my.true8.model.im.UserInfo;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.OpenUtil;
import com.my.true8.util.SPUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.presentation.business.LoginBusiness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.util.KeyValue;

public class LoginActivity extends BaseActivity implements PlatformActionListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
        mTintManager.setStatusBarTintResource(R.color.color_purple);
    }

    /**
     * The icon and the text label of each provider lead to the same action, so either view starts
     * the same login.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login_qq:
            case R.id.tv_login_qq://第三方QQ登录
                loginQQ();
                break;

            case R.id.iv_login_weixin:
            case R.id.tv_login_weixin://第三方微信登录
                loginWx();
                break;

            case R.id.tv_login_old://username和Password登录页面
                startActivity(new Intent(this, LoginOldActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the request is sent, so one authorization code is exchanged
        // only once; later resumes without a new authorization do nothing.
        if(ConstantValue.isWxAuthSuccess){
            ConstantValue.isWxAuthSuccess = false;
            doThirdLoginWx(ConstantValue.wxAuthCode);
        }
    }

    private void loginQQ() {//登录 - qq
        // The stored QQ account is removed first, and the listener is set before showUser so the
        // result reaches onComplete, onError or onCancel below; showUser runs only when QQ is
        // installed and no valid authorization remains.
        Platform plat = ShareSDK.getPlatform(QQ.NAME);
        plat.removeAccount(true);
        plat.SSOSetting(false);
        plat.setPlatformActionListener(this);
        if (!plat.isClientValid()) {
            Toast.makeText(this, "本机未安装QQ", Toast.LENGTH_SHORT).show();
        } else if (plat.isAuthValid()) {
            Toast.makeText(this, "已经授权过了", Toast.LENGTH_SHORT).show();
        } else {
            plat.showUser(null);
        }
    }

    private void loginWx(){
        if (OpenUtil.isWeixinInstalled(mContext)) {
            // sendReq only hands the request to WeChat; the authorization code is not returned
            // here but is picked up later in onResume through ConstantValue.
            IWXAPI api = WXAPIFactory.createWXAPI(this, ConstantValue.WX_APP_ID, false);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        } else
            Toast.makeText(this, "本机未安装微信", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(Platform platform, final int action, HashMap<String, Object> hashMap) {
        // Token and openId are read from the platform's stored data inside the callback, then the
        // request is posted with runOnUiThread so it and its Toasts start from the main thread
        // whatever thread delivered the callback.
        final String token = platform.getDb().getToken();
        final String openId = platform.getDb().getUserId();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doThirdLoginQQ("&c=user&a=qqlogin", token, openId);
            }
        });
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Errors and cancellation are only logged; the screen stays as it is so the user can
        // choose again.
        Log.d("shareadk error",String.valueOf(throwable.getMessage()));
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Log.d("shareadk error",platform.getName());
    }

    private void doThirdLoginQQ(String action,String access_token,String openId)
    {
        // The server expects the QQ access token and openid as form pairs; the action string
        // selects the qqlogin handler.
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("access_token",access_token));
        params.add(new KeyValue("openid",openId));
        HttpWrapper.postData(mContext, action, params, new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                LoginData loginData = GsonUtil.parseJsonString(response, LoginData.class);
                // Error code 0 is success; any other code shows the server's error_msg and leaves
                // stored data unchanged.
                if (loginData.getError_code() == 0) {
                    // uid and uhash are kept both in ConstantValue for this run and in shared
                    // preferences for later launches.
                    ConstantValue.uid = loginData.getUinfo().getUid();
                    SPUtils.put(mContext, "uhash", loginData.getUhash());
                    SPUtils.put(mContext, "avatar", loginData.getUinfo().getAvatar());
                    SPUtils.put(mContext, "uid", ConstantValue.uid);
                    SPUtils.put(mContext, "usersig", loginData.getUinfo().getUsersig());
                    ConstantValue.uhash = loginData.getUhash();

                    // The IM identifier is ConstantValue.PREFIX followed by the uid, so uid 42
                    // gives PREFIX + "42".
                    String currentUsername = ConstantValue.PREFIX + ConstantValue.uid;
                    // loginIm reads the id and signature from the UserInfo singleton, not from its
                    // arguments, so these two setters must run before it.
                    UserInfo.getInstance().setId(currentUsername);
                    UserInfo.getInstance().setUserSig(loginData.getUinfo().getUsersig());
                    loginIm(currentUsername, loginData.getUinfo().getUsersig(),loginData.getUinfo().getIsnew());
                } else {
                    Toast.makeText(mContext, loginData.getError_msg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 微信登录请求第三方接口，获取第三方登录数据
     */
    private void doThirdLoginWx(String wxAuthCode)
    {
        List<KeyValue> params = new ArrayList<>();
        // WeChat's one-time authorization code is sent as the only parameter, and unlike the QQ
        // route this request is a GET.
        params.add(new KeyValue("code", wxAuthCode));

        Log.d("doThirdLoginWx","start");
        HttpWrapper.getData(mContext, "&c=user&a=wechatlogin", params, new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                LoginData loginData = GsonUtil.parseJsonString(response, LoginData.class);
                if (loginData.getError_code() == 0) {
                    ConstantValue.uid = loginData.getUinfo().getUid();
                    SPUtils.put(mContext, "uhash", loginData.getUhash());
                    SPUtils.put(mContext, "avatar", loginData.getUinfo().getAvatar());
                    SPUtils.put(mContext, "uid", ConstantValue.uid);
                    SPUtils.put(mContext, "usersig", loginData.getUinfo().getUsersig());
                    ConstantValue.uhash = loginData.getUhash();

                    String currentUsername = ConstantValue.PREFIX + ConstantValue.uid;
                    UserInfo.getInstance().setId(currentUsername);
                    UserInfo.getInstance().setUserSig(loginData.getUinfo().getUsersig());
                    loginIm(currentUsername, loginData.getUinfo().getUsersig(),loginData.getUinfo().getIsnew());
                } else {
                    Log.d("doThirdLoginWx",loginData.getError_msg());
                    Toast.makeText(mContext, loginData.getError_msg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Shows a progress dialog and logs into IM with the UserInfo singleton's id and signature; the
     * dialog is dismissed on both outcomes, and failure only shows the SDK's description.
     */
    public void loginIm( String currentUsername, String usersig, final String isNew) {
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
                // The signature is saved again after IM login succeeds, matching what the SDK
                // accepted.
                SPUtils.put(mContext, "usersig", UserInfo.getInstance().getUserSig());
                final Intent intent;
                // An isNew of "0" opens the main tabs; any other value opens AccountManageActivity
                // with type 2.
                if(isNew.equals("0")){
                    intent = new Intent(mContext, MainTabbarActivity.class);
                } else {
                    intent = new Intent(mContext, AccountManageActivity.class).putExtra("type", 2);
                }
                startActivity(intent);
                // Finishing removes the login screen, so back from the next screen does not return
                // here.
                finish();
            }
        });
    }
}
