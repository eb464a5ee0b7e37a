package com.my.true8.model.im;

import android.content.Context;

/**
 * 资料总览需要的数据和部分行为
 */
public interface ProfileSummary {
    /**
     * 获取用户的ImUserID
     * @return ImUserID
     */
    String getIdentify();

    /**
     * 待显示名称
     * @return 用户名称
     */
    String getName();

    /**
     * 描述
     * @return 用户描述
     */
    String getDescription();

    /**
     * 待显示头像
     * @return 用户默认头像
     */
    int getAvatarRes();

    /**
     * 待显示头像网络地址
     * @return 用户头像网络地址
     */
    String getAvatarUrl();

    /**
     * 用户点击该条目执行的行为
     * @param context 当前上下文
     */
    void onClick(Context context);
}
