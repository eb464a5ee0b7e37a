// Stands in for the Tencent IM SDK's TIMElemType: what a message element holds.
package com.tencent.imsdk;

public enum TIMElemType {
    Text, Face, Image, Sound, Video, File, Custom, UGC
}
