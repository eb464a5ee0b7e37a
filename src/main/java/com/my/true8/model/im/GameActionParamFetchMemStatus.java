/*
 * Adds a list of ready member ids to the shared sender and receiver fields. The setter stores the
 * caller's list itself, so later changes to that list show through the getter.
 */
package com.my.true8.model.im;

import java.util.ArrayList;
import java.util.List;

public class GameActionParamFetchMemStatus extends GameActionParamBase {
    /**
     * Starts empty, so getReadyMemberIds is non-null unless setReadyMemberIds is given null.
     */
    private List<String> readyMemberIds = new ArrayList<String>();

    public List<String> getReadyMemberIds() {
        return readyMemberIds;
    }

    public void setReadyMemberIds(List<String> readyMemberIds) {
        this.readyMemberIds = readyMemberIds;
    }
}
