/*
 * Response holding the user profiles for a set of ids, with a lookup by uid.
 */
package com.my.true8.model;

import java.util.List;

/**
 * 获取id对应用户资料列表的返回
 * */
public class UserInfoListRetData extends BaseRetData{
    private List<UserBaseInfo> uinfos;

    public List<UserBaseInfo> getUinfos() {
        return uinfos;
    }

    public void setUinfos(List<UserBaseInfo> uinfos) {
        this.uinfos = uinfos;
    }

    /**
     * Linear scan returning the first entry whose uid equals owner, or null when none matches or
     * uinfos is null. Example: with uids 7 and 9 and owner 9 it returns the second entry. An entry
     * with a null uid throws NullPointerException.
     */
    public UserBaseInfo findData(String owner){
        if(uinfos != null)
        for(int i = 0; i < uinfos.size(); i++)
        {
            if(uinfos.get(i).getUid().equals(owner))
                return uinfos.get(i);
        }
        return null;
    }
}
