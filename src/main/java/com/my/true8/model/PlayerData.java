/*
 * State of one player seat: icon resource, highlight flag and cover resource, all boxed so each
 * can be null.
 */
package com.my.true8.model;

/**
 * 该类为单个玩家的状态
 * */

public class PlayerData{

    private Integer playerIconResId; // 玩家的头像
    private Boolean isChecked;// 是否高亮显示
    private Integer coverResId; // 遮盖头像

    public PlayerData() {
    }

    /**
     * Leaves coverResId null, and the no-argument constructor leaves every field null; unboxing a
     * null field throws NullPointerException.
     */
    public PlayerData(Integer playerIconResId, Boolean isChecked) {
        this.playerIconResId = playerIconResId;
        this.isChecked = isChecked;
    }

    public Boolean getIsChecked() { return isChecked;}

    public void setIsChecked(Boolean checked) { isChecked = checked;   }

    public Integer getPlayerIconResId() {   return playerIconResId;    }

    public void setPlayerIconResId(Integer playerIconResId) {   this.playerIconResId = playerIconResId; }

    public Integer getCoverResId() {
        return coverResId;
    }

    public void setCoverResId(Integer coverResId) {
        this.coverResId = coverResId;
    }
}
