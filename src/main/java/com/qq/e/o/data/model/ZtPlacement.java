/*
 * Counterpart of GdtPlacement for the H5 network, filled reflectively; a missing type reads as 0,
 * which matches none of the listed types.
 */
package com.qq.e.o.data.model;

/** One H5 placement: ad type (1 banner, 2 interstitial, 3 splash, 4 native) and placement id. */
public class ZtPlacement {

    private int ztaps;
    private String ztapsd;

    public int getZtaps() {
        return ztaps;
    }

    public String getZtapsd() {
        return ztapsd;
    }

    @Override
    public String toString() {
        return "ZtPlacement{" + ztaps + ", " + ztapsd + "}";
    }
}
