// Stands in for the Tencent IM SDK's TIMLogLevel.
package com.tencent.imsdk;

public enum TIMLogLevel {
    DEBUG
}
