/*
 * Receives the data of a bridge reply, which is null when the reply carried none.
 */
package com.qq.e.o.web;

/** Carries the reply of a bridge call. */
public interface CallBackFunction {

    void onCallBack(String data);
}
