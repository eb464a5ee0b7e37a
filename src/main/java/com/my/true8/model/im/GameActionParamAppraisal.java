/*
 * Adds only the like-or-dislike type to the common game action parameters.
 */
package com.my.true8.model.im;

/**
 * Parameters of an appraisal: type 0 likes the selected player, 1 dislikes them.
 */
public class GameActionParamAppraisal extends GameActionParamBase {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
