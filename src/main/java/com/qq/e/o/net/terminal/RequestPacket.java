/*
 * Mutable envelope whose head and body hold JSON that is already serialised, so they nest as
 * strings and not as objects.
 */
package com.qq.e.o.net.terminal;

/** The envelope of every request and reply: head and body as JSON texts. */
public class RequestPacket {

    private String head;
    private String body;
    /**
     * retryCount can be set but not read back here.
     */
    private int retryCount;

    public void setHead(String head) {
        this.head = head;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
