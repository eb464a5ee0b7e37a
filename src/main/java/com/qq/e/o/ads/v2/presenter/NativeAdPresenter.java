package com.qq.e.o.ads.v2.presenter;

import com.qq.e.o.ads.v2.controller.NativeAdController;

/** The H5 native ad's name for the controller the factory returns. */
public interface NativeAdPresenter extends NativeAdController {
}
