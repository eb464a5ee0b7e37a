// Stand-in for the GDT ad SDK's com.qq.e.comm.util.AdError (closed library, no registry serves it).
package com.qq.e.comm.util;

/** Why the GDT network showed no ad. */
public class AdError {

    /** The stand-in network has no ads to serve. */
    public static final int NO_AD = 1;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
