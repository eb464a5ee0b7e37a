/*
 * Result action parameter that adds a selection flag, free-text result content, and a chosen
 * user's id and display name to the base fields. None of these is validated, and any may be null.
 */
package com.my.true8.model.im;

public class GameActionParamResult extends GameActionParamBase {
    private boolean isSelected;
    private String resultContent;
    /**
     * The id and name are set separately. Nothing keeps them referring to the same user.
     */
    private String selectedUserId;
    private String selectedUserName;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getResultContent() {
        return resultContent;
    }

    public void setResultContent(String resultContent) {
        this.resultContent = resultContent;
    }

    public String getSelectedUserId() {
        return selectedUserId;
    }

    public void setSelectedUserId(String selectedUserId) {
        this.selectedUserId = selectedUserId;
    }

    public String getSelectedUserName() {
        return selectedUserName;
    }

    public void setSelectedUserName(String selectedUserName) {
        this.selectedUserName = selectedUserName;
    }
}
