// Stands in for the Tencent IM SDK's TIMFriendAllowType: whether a friend request needs the target's consent.
package com.tencent.imsdk;

public enum TIMFriendAllowType {
    TIM_FRIEND_ALLOW_ANY, TIM_FRIEND_NEED_CONFIRM
}
