/*
 * Has no setter or constructor argument, so State stays null unless it is filled at field level,
 * such as by reflection.
 */
package com.my.true8.model.im;

/**
 * One user's online state in a status query: "Online", "PushOnline" or "Offline".
 */
public class UserStatusInfo {
    private String State;

    public String getState() {
        return State;
    }
}
