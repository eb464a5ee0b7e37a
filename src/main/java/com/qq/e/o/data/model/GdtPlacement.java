/*
 * Immutable pair of an ad type code and a placement id, one entry in GdtAdInfo's list.
 */
package com.qq.e.o.data.model;

/** One GDT placement: ad type (1 banner, 2 interstitial, 3 splash, 4 native) and placement id. */
public class GdtPlacement {

    private int gdtaps;
    private String gdtapsd;

    public GdtPlacement(int gdtaps, String gdtapsd) {
        this.gdtaps = gdtaps;
        this.gdtapsd = gdtapsd;
    }

    public int getGdtaps() {
        return gdtaps;
    }

    public String getGdtapsd() {
        return gdtapsd;
    }

    @Override
    public String toString() {
        // Compact form: a banner placement with id abc prints as GdtPlacement{1, abc}.
        return "GdtPlacement{" + gdtaps + ", " + gdtapsd + "}";
    }
}
