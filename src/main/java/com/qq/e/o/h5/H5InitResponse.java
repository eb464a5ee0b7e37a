/*
 * Read-only reply whose fields are null when left out, so callers must check tu before loading a
 * page.
 */
package com.qq.e.o.h5;

/** The H5 init reply: a token to keep (tvc) and the URL of the ad page (tu). */
public class H5InitResponse {

    private String tvc;
    private String tu;

    public String getTvc() {
        return tvc;
    }

    public String getTu() {
        return tu;
    }
}
