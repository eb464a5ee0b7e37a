/*
 * Start action parameter holding a single int speed. It reads 0 if never set, and no range is
 * enforced.
 */
package com.my.true8.model.im;

public class GameActionParamStart extends GameActionParamBase {
    /**
     *    转盘启动速度
     */
    private int startSpeed;

    public int getStartSpeed() {
        return startSpeed;
    }

    public void setStartSpeed(int startSpeed) {
        this.startSpeed = startSpeed;
    }
}
