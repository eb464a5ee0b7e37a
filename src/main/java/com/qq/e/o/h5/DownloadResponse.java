/*
 * Inherits the download fields and adds the two tracking lists, each null when the reply leaves it
 * out.
 */
package com.qq.e.o.h5;

import java.util.List;

/** The ad page's download request with the URLs to ping when the download and the install start. */
public class DownloadResponse extends DownloadRequest {

    private List<String> stdtList;
    private List<String> sistList;

    public List<String> getStdtList() {
        return stdtList;
    }

    public List<String> getSistList() {
        return sistList;
    }
}
