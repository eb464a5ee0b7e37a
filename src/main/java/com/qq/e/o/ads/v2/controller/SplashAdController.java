package com.qq.e.o.ads.v2.controller;

/** A live splash ad, as the factory hands it to SplashAD. */
public interface SplashAdController {
}
