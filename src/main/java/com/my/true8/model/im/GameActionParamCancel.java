/*
 * Cancel action parameter that adds one boolean owner flag to the base action fields.
 */
package com.my.true8.model.im;

public class GameActionParamCancel extends GameActionParamBase{
    private boolean isOwner;

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }
}
