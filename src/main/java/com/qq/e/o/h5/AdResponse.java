/*
 * A single success flag, which reads false when the reply leaves it out, since that is the boolean
 * default.
 */
package com.qq.e.o.h5;

/** The ad page's reply to a bridge call. */
public class AdResponse {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
