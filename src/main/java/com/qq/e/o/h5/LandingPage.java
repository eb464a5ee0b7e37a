/*
 * Holds a landing page URL and its load-tracking list, and accepts two JSON key names for the URL.
 */
package com.qq.e.o.h5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A landing page: its URL and the URLs to ping once it has loaded. The page's open_browser call
 * names the URL clickUrl, the deep-link fallback names it curl; both are read.
 */
public class LandingPage {

    /**
     * Gson reads either key into curl but always writes the name curl; if both keys appear, the
     * one read last wins.
     */
    @SerializedName(value = "curl", alternate = {"clickUrl"})
    private String curl;
    /**
     * Null when the page sends no list.
     */
    private List<String> cut;

    public String getCurl() {
        return curl;
    }

    public void setCurl(String curl) {
        this.curl = curl;
    }

    public List<String> getCut() {
        return cut;
    }

    @Override
    public String toString() {
        return "LandingPage{curl=" + curl + ", cut=" + cut + "}";
    }
}
