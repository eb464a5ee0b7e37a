// Stands in for the Tencent IM demo's LoginBusiness: IM login for the app.
package com.tencent.qcloud.presentation.business;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

public class LoginBusiness {
    private LoginBusiness() {
    }

    /** Logs in as identifier (any non-empty userSig is accepted); it becomes TIMManager.getLoginUser(). */
    public static void loginIm(String identifier, String userSig, TIMCallBack callBack) {
        TIMManager.getInstance().login(identifier, userSig, callBack);
    }
}
