/*
 * Holds global constants plus the logged-in user's session in static fields. isLogin tests only
 * uid, and getToken derives a per-endpoint token from uid and uhash, so both must be set before
 * any tokened request.
 */
package com.my.true8.model;

import android.os.Environment;
import android.text.TextUtils;

import com.my.true8.R;
import com.my.true8.util.Md5Util;

/**
 * 全局常量和当前登录用户的状态
 * */
public class ConstantValue {

    /** IM 账号的前缀，IM 账号为 PREFIX + uid */
    public static final String PREFIX = "true8_";
    /** 微信开放平台的 AppID */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /** 头像等本地图片的保存目录 */
    public static final String LOCAL_FACE_PATH = Environment.getExternalStorageDirectory().getPath() + "/true8/face/";

    /** 当前登录用户的 uid，未登录时为 "" */
    public static String uid = "";
    /**
     * Mixed into every getToken hash, and empty at start like uid.
     */
    public static String uhash = "";
    public static String token = "";

    /** 微信授权的结果，由 WXEntryActivity 写入，LoginActivity 读取 */
    public static boolean isWxAuthSuccess = false;
    /**
     * The authorization code paired with isWxAuthSuccess.
     */
    public static String wxAuthCode = "";

    /** 表情，表情码 i_fNN 对应下标 NN-1 */
    public static final int[] FACE_DRAWABLE_ARRAY = { R.drawable.i_f01, R.drawable.i_f02, R.drawable.i_f03,
            R.drawable.i_f04, R.drawable.i_f05, R.drawable.i_f06, R.drawable.i_f07, R.drawable.i_f08, R.drawable.i_f09,
            R.drawable.i_f10, R.drawable.i_f11, R.drawable.i_f12, R.drawable.i_f13, R.drawable.i_f14, R.drawable.i_f15,
            R.drawable.i_f16, R.drawable.i_f17, R.drawable.i_f18, R.drawable.i_f19, R.drawable.i_f20, R.drawable.i_f21 };

    /** 玩家头像（选人框每页 12 个：a01-a12 圆形，a13-a24 方形） */
    public static final int[] ICON_DRAWABLE_ARRAY = { R.drawable.a01, R.drawable.a02, R.drawable.a03, R.drawable.a04,
            R.drawable.a05, R.drawable.a06, R.drawable.a07, R.drawable.a08, R.drawable.a09, R.drawable.a10,
            R.drawable.a11, R.drawable.a12, R.drawable.a13, R.drawable.a14, R.drawable.a15, R.drawable.a16,
            R.drawable.a17, R.drawable.a18, R.drawable.a19, R.drawable.a20, R.drawable.a21, R.drawable.a22,
            R.drawable.a23, R.drawable.a24 };

    public static boolean isLogin() {
        return !TextUtils.isEmpty(uid);
    }

    /** 接口 c/a 的访问令牌 */
    public static String getToken(String c, String a) {
        // Hashes the plain concatenation without separators. uid "12", uhash "ab", c "user" and a
        // "info" hash the string "12abuserinfo".
        return Md5Util.encode(uid + uhash + c + a);
    }
}
