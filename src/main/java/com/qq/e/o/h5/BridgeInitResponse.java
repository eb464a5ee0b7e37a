package com.qq.e.o.h5;

/** The ad page's init result: the same reply as {@link AdResponse}. */
public class BridgeInitResponse extends AdResponse {
}
