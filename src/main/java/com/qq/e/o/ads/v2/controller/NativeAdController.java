/*
 * Lets whoever owns a native ad release it through destroy, its only operation.
 */
package com.qq.e.o.ads.v2.controller;

/** A live native ad, as the factory hands it to NativeAD. */
public interface NativeAdController {

    void destroy();
}
