/*
 * String constants that name each game action, covering invitation, readiness, cancel, start,
 * escape, finish, result, rejection and rating. The stored string values are what gets compared,
 * not the constant names, so changing a value breaks matching against messages that use the old
 * one.
 */
package com.my.true8.model.im;

public class GameInfoConstant {
    // 游戏中所有类型的消息定义
    /**
     * 游戏结果选择(创建者点击确定后)
     */
    public static final String ACTION_GAME_RESULT = "my_game_result";
    /**
     * 游戏被邀请
     */
    public static final String ACTION_GAME_INVITED = "my_game_invited";
    /**
     * 游戏准备状态切换
     */
    public static final String ACTION_GAME_PREPARE = "my_game_prepare";
    /**
     * 游戏开始
     */
    public static final String ACTION_GAME_START = "my_game_start";
    /**
     * 游戏已经开始
     */
    public static final String ACTION_GAME_ALREADY_START = "my_game_already_start";
    /**
     * 游戏结束
     */
    public static final String ACTION_GAME_FINISH = "my_game_finish";
    /**
     * 游戏准备状态获取
     */
    public static final String ACTION_FETCH_MEMBER_STATUS = "my_fetch_member_status";
    /**
     * Reply to the member status fetch. Its value is the request's value with a "_rsp" suffix.
     */
    public static final String ACTION_FETCH_MEMBER_STATUS_RSP = "my_fetch_member_status_rsp";
    /**
     * 准备-->取消准备状态
     */
    public static final String ACTION_GAME_CANCEL = "my_game_cancel";
    /**
     * 操作被拒绝
     */
    public static final String ACTION_GAME_REJECTED = "my_game_rejected";
    /**
     * 参与者点击准备
     */
    public static final String ACTION_GAME_READY = "my_game_ready";
    /**
     * 开始后，中途退出
     */
    public static final String ACTION_GAME_ESCAPE = "my_game_escape";
    /**
     * 结束之后的评价，给别人打分
     */
    public static final String ACTION_GAME_APPRAISAL = "my_game_appraisa";
}
