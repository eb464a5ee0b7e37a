/*
 * Application object that starts the app's SDKs and background service, restores the saved login
 * and signs the user into instant messaging. onCreate reads uid, uhash and usersig from SPUtils.
 * With a stored signature it logs into IM directly; otherwise loginApp posts the stored username
 * and password, saves the returned uid and signature, then calls loginIm. loginIm saves the
 * signature on success, so the next launch takes the direct path, and onUserSigExpired reruns
 * loginApp. The class also holds a static context and instance, a list of activities that callers
 * add and drop, and helpers that register or remove the push alias keyed by uid.
 */
package com.my.true8.coom;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mob.MobSDK;
import com.my.true8.R;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.LoginData;
import com.my.true8.model.im.FriendshipInfo;
import com.my.true8.model.im.UserInfo;
import com.my.true8.service.BackgroundService;
import com.my.true8.ui.im.DialogActivity;
import com.my.true8.util.CrashHandler;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.SPUtils;
import com.my.true8.util.SoundPlayerUtil;
import com.my.true8.util.im.Foreground;
import com.my.true8.util.im.PushUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMFriendAllowType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushListener;
import com.tencent.imsdk.TIMOfflinePushNotification;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.qalsdk.sdk.MsfSdkUtils;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.FriendshipEvent;
import com.tencent.qcloud.presentation.event.GroupEvent;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.x;

public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";
    // 腾讯云通信 sdkAppId
    private static final int SDK_APP_ID = 0;
    /**
     * Set in onCreate; getContext returns null before that.
     */
    private static Context mContext;
    private static BaseApplication instance;
    /**
     * Filled through addActivity; finishing an activity never removes it here, only
     * dropActivity(Activity) does.
     */
    private List<Activity> activityList = new LinkedList<>();
    /**
     * Obtained in onCreate; setAlias and deleteAlias use it, so onCreate must have run first.
     */
    private PushAgent mPushAgent = null;

    public static String currentUserNick = "";
    public final String PREF_USERNAME = "username";

    public BaseApplication() {
        // Recording the instance in the constructor lets getInstance return this object even
        // before onCreate runs.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mContext = getApplicationContext();

        // From API 24 on, a VmPolicy built with nothing enabled replaces the current one.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        MobSDK.init(this);
        mPushAgent = PushAgent.getInstance(this);

        //初始化音效播放
        SoundPlayerUtil.init(mContext);

        // xUtils3
        x.Ext.init(this);
        x.Ext.setDebug(true);
        startService(new Intent(this, BackgroundService.class));

        //获取登录信息
        if (!TextUtils.isEmpty((String) SPUtils.get(mContext, "uid", ""))) {
            ConstantValue.uid = (String) SPUtils.get(mContext, "uid", "");
            ConstantValue.uhash = (String) SPUtils.get(mContext, "uhash", "");
        }

        //==========初始化crash日志上传管理类==========
        CrashHandler.getInstance().init(this);

        // 监听 app 前后台状态变化
        Foreground.init(this);

        /*
         * 初始化TIMSdk，需传入SDKConfig，其中sdkAppId为腾讯云通信控制台分配的应用ID
         */

        if (MsfSdkUtils.isMainProcess(this)) {
            // IM logging is set to debug level and written to a folder under external storage.
            TIMSdkConfig config = new TIMSdkConfig(SDK_APP_ID)
                    .enableCrashReport(false)
                    .enableLogPrint(true)
                    .setLogLevel(TIMLogLevel.DEBUG)
                    .setLogPath(Environment.getExternalStorageDirectory().getPath() + "/justfortest/");
            TIMManager.getInstance()
                    .init(getApplicationContext(), config);
            // 设置离线消息监听器
            TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
                @Override
                public void handleNotification(TIMOfflinePushNotification notification) {
                    // Only notifications whose group receive option is ReceiveAndNotify raise a
                    // system notification with the app logo; others get none from this listener.
                    if (notification.getGroupReceiveMsgOpt() == TIMGroupReceiveMessageOpt.ReceiveAndNotify) {
                        notification.doNotify(getApplicationContext(), R.mipmap.logo);
                    }
                }
            });
        }

        TIMUserConfig userConfig = new TIMUserConfig();

        //用户状态监听
        userConfig.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                //被其他终端踢下线
                Log.d(TAG, "receive force offline message");
                // Started from the application context rather than an activity, so
                // FLAG_ACTIVITY_NEW_TASK is required for startActivity to succeed.
                Intent intent = new Intent(mContext, DialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            // An expired signature triggers a fresh app login, which fetches a new signature and
            // logs into IM again.
            @Override
            public void onUserSigExpired() {
                //票据过期，需要刷新票据
                loginApp();
            }
        }).setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                Log.i(TAG, "onConnected");
            }

            @Override
            public void onDisconnected(int code, String desc) {
                Log.i(TAG, "onDisconnected");
            }

            @Override
            public void onWifiNeedAuth(String name) {
                Log.i(TAG, "onWifiNeedAuth");
            }
        });

        // The config passes through the refresh, friendship, group and message event helpers in
        // turn, and the value returned by the last helper is installed on the manager below.
        RefreshEvent.getInstance().init(userConfig);
        userConfig = FriendshipEvent.getInstance().init(userConfig);
        userConfig = GroupEvent.getInstance().init(userConfig);
        userConfig = MessageEvent.getInstance().init(userConfig);

        TIMManager.getInstance().setUserConfig(userConfig);

        // Read again unconditionally, so ConstantValue.uid ends up as either the stored uid or an
        // empty string.
        ConstantValue.uid = (String)SPUtils.get(mContext, "uid", "");
        //是否存在Trues帐号
        if (ConstantValue.isLogin()) {
            //读取真帐号签名
            String userSign = (String) SPUtils.get(mContext, "usersig", "");
            // A saved signature is only written after a successful IM login, so here the IM id is
            // rebuilt as PREFIX plus uid (uid 42 gives PREFIX followed by 42), and IM login runs
            // without contacting the app server.
            if(!TextUtils.isEmpty(userSign)){
                //存在并已登录IM登录
                String currentUsername = ConstantValue.PREFIX + ConstantValue.uid;
                UserInfo.getInstance().setId(currentUsername);
                UserInfo.getInstance().setUserSig(userSign);
                loginIm();
            }else{
                //存在真帐号并未登录IM  登录app获取签名成功后登录IM
                loginApp();
            }
        }

        // 设置离线消息监听器
        TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
            @Override
            public void handleNotification(TIMOfflinePushNotification notification) {
                if (notification.getGroupReceiveMsgOpt() == TIMGroupReceiveMessageOpt.ReceiveAndNotify) {
                    notification.doNotify(getApplicationContext(), R.mipmap.logo);
                }
            }
        });

        TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
            @Override
            public void handleNotification(TIMOfflinePushNotification notification) {
                if (notification.getGroupReceiveMsgOpt() == TIMGroupReceiveMessageOpt.ReceiveAndNotify) {
                    //消息被设置为需要提醒
                    notification.doNotify(getApplicationContext(), R.mipmap.logo);
                }
            }
        });

    }

    /**
     * Logs into the app server with the username and password saved in SPUtils. On error_code 0 it
     * stores the returned uid, sets the IM id and signature in UserInfo and calls loginIm. Any
     * other code shows the server's error_msg as a short toast. Only the success callback is
     * handled.
     */
    private void loginApp(){
        List<KeyValue> params = new ArrayList<KeyValue>();
        params.add(new KeyValue("user", SPUtils.get(mContext, "username", "")));
        params.add(new KeyValue("pwd", (String) SPUtils.get(mContext, "password", "")));
        HttpWrapper.postData("&c=user&a=dologin",params, new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                LoginData data = GsonUtil.parseJsonString(result, LoginData.class);
                if (data.getError_code() == 0) {
                    //获取UID
                    ConstantValue.uid = data.getUinfo().getUid();
                    SPUtils.put(mContext, "uid", ConstantValue.uid);
                    //登录IM
                    String currentUsername = ConstantValue.PREFIX + ConstantValue.uid;
                    UserInfo.getInstance().setId(currentUsername);
                    UserInfo.getInstance().setUserSig(data.getUinfo().getUsersig());
                    loginIm();

                } else {
                    Toast.makeText(mContext, data.getError_msg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Uses whatever id and signature UserInfo holds, so setId and setUserSig must be called first.
     * On success the signature is saved as usersig, the friendship, push and message getInstance
     * methods are called, and the profile is changed so friend requests need confirmation; errors
     * are only logged.
     */
    public void loginIm() {
        LoginBusiness.loginIm(UserInfo.getInstance().getId(), UserInfo.getInstance().getUserSig(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                Log.d("login error", code + "--" + desc);
            }

            @Override
            public void onSuccess() {
                SPUtils.put(mContext,"usersig",UserInfo.getInstance().getUserSig());
                Log.d("login Success", "login Success");
                //初始化好友关系链缓存
                FriendshipInfo.getInstance();
                //初始化程序后台后消息推送
                PushUtil.getInstance();
                //初始化消息监听
                MessageEvent.getInstance();
                //开启好友验证功能
                TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
                param.setAllowType(TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM);
                TIMFriendshipManager.getInstance().modifyProfile(param, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.d("开启好友验证失败", code + "--" + desc);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d("好友验证", "开启好友验证成功");
                    }
                });
            }

        });
    }

    //推送别名设置
    public void setAlias(){
        // Registers only when a uid is stored, using that uid as the alias with alias type uid;
        // the result callback does nothing.
        if(!TextUtils.isEmpty((String) SPUtils.get(this, "uid", ""))){
            mPushAgent.addAlias((String) SPUtils.get(this, "uid", ""), "uid", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {

                }
            });
        }
    }

    //删除推送别名
    public void deleteAlias(){
        // Counterpart of setAlias: removes the uid alias of type uid and logs the outcome; without
        // a stored uid nothing happens.
        if(!TextUtils.isEmpty((String) SPUtils.get(this, "uid", ""))){
            mPushAgent.removeAlias((String) SPUtils.get(this, "uid", ""), "uid", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                    Log.d("BaseApplication", "removeAlias" + isSuccess + message);
                }
            });
        }
    }

    /**
     * @return ApplicationContext
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * @return BaseApplication
     */
    public static BaseApplication getInstance() {
        // Normally returns the instance recorded by the constructor; if none exists, a new object
        // is built outside the framework.
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }


    /**
     * 添加Activity
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 移除Activity
     *
     * @param activity
     */
    public void dropActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭指定类名的Activity
     *
     * @param activityName
     */
    public void dropActivity(String activityName) {
        // Matches by simple class name and finishes every match, but leaves the entries in the
        // list.
        for (int i = 0; i < activityList.size(); i++) {
            if (activityList.get(i).getClass().getSimpleName().equals(activityName))
                activityList.get(i).finish();
        }
    }

    /**
     * 获取Activity列表
     *
     * @return List
     */
    public List<Activity> getAll() {
        return activityList;
    }

    /**
     * 关闭所有Activity
     */
    public void finishAll() {
        // Null entries are skipped, and the list itself is not cleared.
        for (Activity activity : activityList) {
            if (null == activity) {
                continue;
            }
            activity.finish();
        }
    }

    public void exitAll(boolean jump) {
        //关闭Activity
        for (Activity activity : activityList) {
            if (null == activity) {
                continue;
            }
            activity.finish();
        }
        // Ends the process with status 0 right after asking every recorded activity to finish.
        System.exit(0);
    }

    /**
     * 获取栈顶Activity
     *
     * @return Activity
     */
    public Activity getLastActivity() {
        // Returns the most recently added activity; an empty list makes get(-1) throw
        // IndexOutOfBoundsException, so at least one activity must be recorded first.
        return activityList.get(activityList.size() - 1);
    }

    /**
     * 栈顶Activity是否属于指定包名
     *
     * @return
     */
    public boolean isTopActivity() {
        // Compares the package of the top activity in the first running task with this fixed
        // package name; no tasks or a different package gives false.
        String packageName = "com.bfq.nchat";
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override protected void attachBaseContext(Context base){
        super.attachBaseContext(base);
        // Installs the secondary dex files during attach, before onCreate, so classes outside the
        // main dex can load.
        MultiDex.install(this);
    }
}
