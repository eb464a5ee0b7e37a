/*
 * Only ErrorCode is read, and a reply succeeded when it equals SUCCESS.
 */
package com.my.true8.model.im;

/**
 * Base of a reply in the IM service's REST style (field names as that service writes them).
 */
public class BaseTiRspData {
    public static final int SUCCESS = 0;

    private int ErrorCode;

    public int getErrorCode() {
        return ErrorCode;
    }
}
