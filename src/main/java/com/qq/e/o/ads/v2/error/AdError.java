/*
 * Immutable pair of a numeric code and a message, handed to every listener's onNoAD to say why an
 * ad failed.
 */
package com.qq.e.o.ads.v2.error;

/** Why an ad was not shown: 200004 time out, 200005 unsupported network, 200006 no interstitial, 1-5 H5 init and bridge. */
public class AdError {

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

    @Override
    public String toString() {
        // A null message prints as null inside the quotes, so logs still show the code.
        return "AdError{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "'}";
    }
}
