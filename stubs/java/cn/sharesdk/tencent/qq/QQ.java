// Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ (no registry serves it): the QQ platform,
// signing in a local stand-in identity (see Platform).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    @Override
    public String getName() {
        return NAME;
    }
}
