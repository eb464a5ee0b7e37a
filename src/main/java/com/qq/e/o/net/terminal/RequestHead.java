/*
 * Request head that carries a message code and stamps its own creation time.
 */
package com.qq.e.o.net.terminal;

/** Head of a request packet: the message code and when it was made. */
public class RequestHead {

    private int code;
    /**
     * Taken when the head is built, in milliseconds since the epoch, not when it is sent.
     */
    private long time = System.currentTimeMillis();

    public RequestHead(int code) {
        this.code = code;
    }
}
