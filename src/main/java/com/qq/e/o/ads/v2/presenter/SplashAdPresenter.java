package com.qq.e.o.ads.v2.presenter;

import com.qq.e.o.ads.v2.controller.SplashAdController;

/** The H5 splash ad's name for the controller the factory returns. */
public interface SplashAdPresenter extends SplashAdController {
}
