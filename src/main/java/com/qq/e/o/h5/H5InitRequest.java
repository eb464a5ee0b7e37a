/*
 * Request body that can only be written: setters fill the terminal info and tvc, and with no
 * getters the fields are read only by serialisation.
 */
package com.qq.e.o.h5;

import com.qq.e.o.d.m.TerminalInfo;
import com.qq.e.o.d.terminal.InitRequest;

/** The H5 init request: terminal info and the token (tvc) from the last init. */
public class H5InitRequest extends InitRequest {

    private TerminalInfo tInfo;
    private String tvc;

    public void setTInfo(TerminalInfo tInfo) {
        this.tInfo = tInfo;
    }

    /**
     * An unset tvc stays null.
     */
    public void setTvc(String tvc) {
        this.tvc = tvc;
    }
}
