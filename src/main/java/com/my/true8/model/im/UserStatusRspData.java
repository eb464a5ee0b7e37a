/*
 * A result wrapper whose data field holds a UserStatusData, never null unless set so.
 */
package com.my.true8.model.im;

import com.my.true8.model.BaseRetData;

public class UserStatusRspData extends BaseRetData {
    private UserStatusData data = new UserStatusData();

    public UserStatusData getData() {
        return data;
    }

    public void setData(UserStatusData data) {
        this.data = data;
    }
}
