// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (no registry serves it): hands out the
// platforms the app names (QQ).
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.tencent.qq.QQ;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<>();

    /** The platform of that name, one instance each; null for a platform the stand-in lacks. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null && QQ.NAME.equals(name)) {
            platform = new QQ();
            platforms.put(name, platform);
        }
        return platform;
    }
}
