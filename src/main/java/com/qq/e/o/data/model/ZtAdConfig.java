/*
 * Read-only H5 config with no constructor arguments or setters, so its fields are filled
 * reflectively and stay null when the data leaves them out.
 */
package com.qq.e.o.data.model;

import java.util.List;

/** H5 ad config: app id and placements. */
public class ZtAdConfig {

    private String zta;
    private List<ZtPlacement> ztapo;

    public String getZta() {
        return zta;
    }

    public List<ZtPlacement> getZtapo() {
        return ztapo;
    }

    @Override
    public String toString() {
        return "ZtAdConfig{zta=" + zta + ", ztapo=" + ztapo + "}";
    }
}
