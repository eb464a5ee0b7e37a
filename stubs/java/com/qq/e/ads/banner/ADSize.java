// Stand-in for the GDT ad SDK's com.qq.e.ads.banner.ADSize (closed library, no registry serves it).
package com.qq.e.ads.banner;

/** Banner sizes. */
public enum ADSize {
    BANNER
}
