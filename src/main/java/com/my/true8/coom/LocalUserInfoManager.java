/*
 * In-memory cache of UserBaseInfo records keyed by IM id, held by a singleton created on first
 * use. Saving derives each record's IM id as ConstantValue.PREFIX plus its uid, removes any record
 * with that id and appends the new one. As a result, ids stay unique and the latest save sits at
 * the end. Lookups scan the list linearly and back the avatar and nickname helpers.
 */
package com.my.true8.coom;

import com.my.true8.model.ConstantValue;
import com.my.true8.model.UserBaseInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalUserInfoManager {
    private LocalUserInfoManager() {
    }

    private LocalUserInfoManager instance;
    private List<UserBaseInfo> datas = new ArrayList<>();

    public static LocalUserInfoManager getInstance() {

        // The holder class delays creation until the first call, and class initialisation
        // guarantees it happens once.
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        public static final LocalUserInfoManager instance = new LocalUserInfoManager();
    }


    /**
     * Returns the first record whose IM id equals the argument, or null for an empty list or when
     * nothing matches.
     */
    public UserBaseInfo findUserInfo(String userHxId){
        if(datas !=null && datas.size() >= 1){
            for (int i = 0 ; i < datas.size() ; i++){
                if(datas.get(i).getImId().equals(userHxId)){
                    return datas.get(i);
                }
            }
            return null;
        }else{
            return null;
        }
    }

    public String findUserAvatar(String userHxId){
        UserBaseInfo userBaseInfo = findUserInfo(userHxId);
        // Unknown ids yield an empty string rather than null.
        return userBaseInfo != null ? userBaseInfo.getAvatar():"";
    }

    public String findUserNick(String userHxId){
        UserBaseInfo userBaseInfo = findUserInfo(userHxId);
        return userBaseInfo != null ? userBaseInfo.getUsername():"";
    }

    /**
     * Index of the first match, or -1 when absent; both save methods use it to replace existing
     * entries.
     */
    public int findUserInfoLocation(String userHxId) {
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getImId().equals(userHxId)) {
                return i;
            }
        }
        return -1;
    }

    public void saveUserInfo(List<UserBaseInfo> userBaseInfos) {
        for (UserBaseInfo itemData : userBaseInfos){
            // The IM id is overwritten from uid before the lookup, so callers need not set it; uid
            // 42 gives PREFIX followed by 42.
            itemData.setImId(ConstantValue.PREFIX + itemData.getUid());
            int index = findUserInfoLocation(itemData.getImId());
            if (index != -1) {
                // Removing and then appending moves an updated user to the end instead of keeping
                // its old position.
                datas.remove(index);
            }
            datas.add(itemData);
        }
    }

    public void saveSingleUserInfo(UserBaseInfo userBaseInfo) {
        if(datas != null){
            userBaseInfo.setImId(ConstantValue.PREFIX + userBaseInfo.getUid());
            int index = findUserInfoLocation(userBaseInfo.getImId());
            if (index != -1) {
                datas.remove(index);
            }
        }else{
            datas= new ArrayList<>();
        }
        datas.add(userBaseInfo);
    }
}
