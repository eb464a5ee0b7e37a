/*
 * Maps a community tab title to its post-type index. The position in TYPE_TITLES is the type, and
 * any title not in the array maps to 0.
 */
package com.my.true8.util;

/**
 * 社区的公共方法
 * */
public class CoomUtil {

    /** 社区标签页的标题，下标即帖子类型，0 为最新 */
    private static final String[] TYPE_TITLES = { "最新", "真心话", "大冒险", "无节操" };

    public static int getTypeIndex(String type) {
        for (int i = 0; i < TYPE_TITLES.length; i++) {
            // Calling equals on the array element means a null type just matches nothing.
            if (TYPE_TITLES[i].equals(type)) {
                return i;
            }
        }
        // Unknown or null titles fall back to 0, the latest tab.
        return 0;
    }
}
