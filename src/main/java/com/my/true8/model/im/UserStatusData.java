/*
 * A response body holding a list of user status entries on top of the fields inherited from
 * BaseTiRspData.
 */
package com.my.true8.model.im;

import java.util.ArrayList;
import java.util.List;

public class UserStatusData extends BaseTiRspData {
    private List<UserStatusInfo> QueryResult  = new ArrayList<>();

    public List<UserStatusInfo> getQueryResult() {
        return QueryResult;
    }

    public void setQueryResult(List<UserStatusInfo> queryResult) {
        QueryResult = queryResult;
    }
}
