// Stand-in for the GDT ad SDK's com.qq.e.ads.nativ.ADSize (closed library, no registry serves it).
package com.qq.e.ads.nativ;

/** Size of an express ad in dp; -1 full width, -2 height from the content. */
public class ADSize {

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
