/*
 * Read-only record of a deep link sent by the ad page. It has no setters and no constructor
 * arguments, so its private fields can be filled only reflectively, as a JSON deserialiser does.
 */
package com.qq.e.o.d.m;

import java.util.List;

/**
 * A deep link from the ad page: the link, an optional package, a fallback (type 0 unknown, 1 web
 * page, 2 download) and the URLs to ping on success or failure.
 */
public class DeepLink {

    private String deepLink;
    private String packageName;
    private String fallbackUrl;
    /**
     * An absent value leaves the int default of 0.
     */
    private int fallbackType;
    /**
     * Either list stays null when the data has none, so callers must check before iterating.
     */
    private List<String> actionSuccess;
    private List<String> actionFailed;

    public String getDeepLink() {
        return deepLink;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public int getFallbackType() {
        return fallbackType;
    }

    public List<String> getActionSuccess() {
        return actionSuccess;
    }

    public List<String> getActionFailed() {
        return actionFailed;
    }
}
