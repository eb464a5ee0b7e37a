/*
 * Native code that runs for one named page call and answers through the given CallBackFunction.
 */
package com.qq.e.o.web;

/** Native side of a bridge call made by the page. */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
