// Stands in for the Tencent IM SDK's TIMDelFriendType.
package com.tencent.imsdk.ext.sns;

public enum TIMDelFriendType {
    TIM_FRIEND_DEL_BOTH
}
