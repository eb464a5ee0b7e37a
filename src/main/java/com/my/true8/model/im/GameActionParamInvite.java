/*
 * Invite action parameter that adds a game type description. It is Serializable with a fixed
 * serialVersionUID of 1.
 */
package com.my.true8.model.im;

import java.io.Serializable;

public class GameActionParamInvite extends GameActionParamBase implements Serializable {
    private transient static final long serialVersionUID = 1L;
    private String gameTypeDesc;

    public String getGameTypeDesc() {
        return gameTypeDesc;
    }

    public void setGameTypeDesc(String gameTypeDesc) {
        this.gameTypeDesc = gameTypeDesc;
    }
}
