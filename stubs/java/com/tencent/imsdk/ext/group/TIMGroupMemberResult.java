// Stands in for the Tencent IM SDK's TIMGroupMemberResult: one removed member (the app only counts them).
package com.tencent.imsdk.ext.group;

public class TIMGroupMemberResult {
}
