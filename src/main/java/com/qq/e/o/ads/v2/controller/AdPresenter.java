/*
 * Minimal contract for an ad object that callers can show, close and destroy through one type.
 */
package com.qq.e.o.ads.v2.controller;

public interface AdPresenter {

    void show();

    void close();

    void destroy();
}
