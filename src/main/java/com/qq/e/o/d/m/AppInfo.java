/*
 * Mutable record of one app download with getters and setters. Serializable lets it be put into an
 * intent extra as a whole.
 */
package com.qq.e.o.d.m;

import java.io.Serializable;

/** One app download: handed to DService in an intent and back to AppDownloader when done. */
public class AppInfo implements Serializable {

    private String id;
    private String name;
    /**
     * status has a setter but no getter, so within this class it is read only by toString.
     */
    private int status;
    private String url;
    /**
     * packageName is stored as given and not checked against the app at url.
     */
    private String packageName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "AppInfo{id=" + id + ", name=" + name + ", status=" + status + ", url=" + url + ", packageName=" + packageName + "}";
    }
}
