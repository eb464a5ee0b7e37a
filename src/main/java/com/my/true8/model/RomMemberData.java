/*
 * Member record kept in sync among the players in a room, adding ready, owner and appraised flags
 * to the base user fields. Every constructor leaves isAppraisaled false, and the constructors
 * without flag arguments leave isReady and isOwner false as well.
 */
package com.my.true8.model;

/**
 * 用于房间内玩家之间信息同步的玩家数据
 * */
public class RomMemberData extends UserBaseInfo{
    private boolean isReady; // 对于房间中的其他玩家，此状态表示是否准备好了
    private boolean isOwner; // 是否为房主
    private boolean isAppraisaled; // 是否被赞过

    public RomMemberData() {
    }

    public RomMemberData(String uid, String username, String avatar, boolean isReady, boolean isOwner) {
        super(uid, username, avatar);
        this.isReady = isReady;
        this.isOwner = isOwner;
    }

    /**
     * Copies only the base user fields through the parent constructor; all three flags start
     * false.
     */
    public RomMemberData(UserBaseInfo baseInfo) {
        super(baseInfo);
    }

    public RomMemberData(UserBaseInfo baseInfo, boolean isReady, boolean isOwner) {
        super(baseInfo);
        this.isReady = isReady;
        this.isOwner = isOwner;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public boolean isAppraisaled() {
        return isAppraisaled;
    }

    public void setAppraisaled(boolean appraisaled) {
        isAppraisaled = appraisaled;
    }
}
