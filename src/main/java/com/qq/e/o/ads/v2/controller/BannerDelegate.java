/*
 * Lets whoever owns a banner release it through destroy, the only operation offered.
 */
package com.qq.e.o.ads.v2.controller;

/** A live banner, as the factory hands it to BannerAD. */
public interface BannerDelegate {

    void destroy();
}
