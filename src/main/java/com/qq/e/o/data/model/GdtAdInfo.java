/*
 * Immutable config for network 0, set through the constructor and read back through getters. The
 * placement list pairs ad types with placement ids.
 */
package com.qq.e.o.data.model;

import java.util.List;

/** GDT config: app id, position id, the id given to the GDT SDK, app version and placements. */
public class GdtAdInfo {

    private String gdtan;
    private String gdtap;
    private String gdta;
    private String gdtAv;
    /**
     * Each GdtPlacement pairs a type with an id; nothing here checks for a null list or for two
     * entries with the same type.
     */
    private List<GdtPlacement> gdtapo;

    public GdtAdInfo(String gdtan, String gdtap, String gdta, String gdtAv, List<GdtPlacement> gdtapo) {
        this.gdtan = gdtan;
        this.gdtap = gdtap;
        this.gdta = gdta;
        this.gdtAv = gdtAv;
        this.gdtapo = gdtapo;
    }

    public String getGdtan() {
        return gdtan;
    }

    public String getGdtap() {
        return gdtap;
    }

    public String getGdta() {
        return gdta;
    }

    public String getGdtAv() {
        return gdtAv;
    }

    public List<GdtPlacement> getGdtapo() {
        return gdtapo;
    }

    @Override
    public String toString() {
        // Prints every field, and the list prints each GdtPlacement through its own toString.
        return "GdtAdInfo{gdtan=" + gdtan + ", gdtap=" + gdtap + ", gdta=" + gdta + ", gdtAv=" + gdtAv + ", gdtapo=" + gdtapo + "}";
    }
}
