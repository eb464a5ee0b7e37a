/*
 * Envelope that pairs an action type string with a parameter object and turns both into one JSON
 * string through GsonUtil.
 */
package com.my.true8.model.im;

import com.my.true8.util.GsonUtil;

public class GameInfo {
    private String gameActionType;
    /**
     * Typed as Object, so any of the action parameter classes fits. The action type string is the
     * only field here that indicates which class it holds.
     */
    private Object actionParam;

    public GameInfo(String gameActionType, Object actionParam) {
        this.gameActionType = gameActionType;
        this.actionParam = actionParam;
    }

    public String getGameActionType() {
        return gameActionType;
    }

    public void setGameActionType(String gameActionType) {
        this.gameActionType = gameActionType;
    }

    public Object getActionParam() {
        return actionParam;
    }

    public void setActionParam(Object actionParam) {
        this.actionParam = actionParam;
    }

    public String toJsonString() {
        return GsonUtil.createJsonString(this);
    }
}
