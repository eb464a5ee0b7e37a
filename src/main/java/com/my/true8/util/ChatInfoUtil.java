/*
 * Fetches user profiles, online state and the chatroom list from the server through HttpWrapper,
 * parses each reply with GsonUtil and hands the result to an OnCallBack. Profile and status
 * requests call onSuccess only when the reply's error code means success; otherwise the callback
 * hears nothing, and no method here calls onError or onProgress. The two saveFriendsInfo methods
 * gather friend identifiers, strip ConstantValue.PREFIX through getUsersDetailInfoByHxId, fetch
 * those profiles in one request and store them in LocalUserInfoManager.
 */
package com.my.true8.util;

import android.content.Context;
import android.util.Log;

import com.my.true8.coom.LocalUserInfoManager;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.UserDetailInfo;
import com.my.true8.model.UserInfoListRetData;
import com.my.true8.model.UserInfoRetData;
import com.my.true8.model.im.BaseTiRspData;
import com.my.true8.model.im.FriendProfile;
import com.my.true8.model.im.FriendshipInfo;
import com.my.true8.model.im.UserStatusData;
import com.my.true8.model.im.UserStatusRspData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.KeyValue;

/**
 * 有关用户信息的相关操作，从服务器获取，如好友详细信息，陌生人详细信息，
 *
 */
public class ChatInfoUtil {

    /**
     * Fetches one profile by plain uid with a GET and passes the UserDetailInfo from the reply's
     * uinfo to onSuccess.
     */
    public static void getUserDetailInfo(String uid, final OnCallBack callBack) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("uid", uid));
        HttpWrapper.getData("&c=user&a=getmsg", params, new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                UserInfoRetData data = GsonUtil.parseJsonString(result, UserInfoRetData.class);
                if (data.getError_code() == 0) {
                    UserDetailInfo detailInfo = data.getUinfo();
                    callBack.onSuccess(detailInfo);
                }
            }
        });
    }

    /**
     * Rewrites the caller's list in place, so the list must allow set and the caller sees the
     * stripped values afterwards. replace removes every occurrence of PREFIX, not only a leading
     * one: an entry made of PREFIX followed by 42 becomes 42.
     */
    public static void getUsersDetailInfoByHxId(List<String> names, final OnCallBack callBack) {
        if (names.size() > 0) {
            for (int i = 0; i < names.size(); i++) {
                names.set(i, names.get(i).replace(ConstantValue.PREFIX, ""));
            }
        }
        getUsersDetailInfoById(names, callBack);
    }

    /**
     * Sends all ids as one comma-joined uids value in a POST and passes the whole
     * UserInfoListRetData, not just its user list, to onSuccess.
     */
    public static void getUsersDetailInfoById(List<String> ids, final OnCallBack callBack) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("uids", parseIdString(ids)));
        HttpWrapper.postData("&c=user&a=getulist", params, new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                UserInfoListRetData data = GsonUtil.parseJsonString(result, UserInfoListRetData.class);
                if (data.getError_code() == 0) {
                    callBack.onSuccess(data);
                }
            }
        });
    }

    /**
     * Takes ids already joined into one string; any PREFIX inside it is removed before the same
     * POST as the list overload.
     */
    public static void getUsersDetailInfoById(String ids, final OnCallBack callBack) {
        if (ids.contains(ConstantValue.PREFIX)) {
            ids = ids.replace(ConstantValue.PREFIX, "");
        }
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("uids", ids));
        HttpWrapper.postData("&c=user&a=getulist", params, new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                UserInfoListRetData data = GsonUtil.parseJsonString(result, UserInfoListRetData.class);
                if (data.getError_code() == 0) {
                    callBack.onSuccess(data);
                }
            }
        });
    }

    /**
     * Example: [3, 7, 9] builds "3,7,9," and the substring drops the final comma to give "3,7,9".
     * A null or empty list gives an empty string, and an empty id still leaves its comma, so ["",
     * 5] gives ",5".
     */
    private static String parseIdString(List<String> ids) {
        String ret = "";
        if (ids != null && ids.size() > 0) {
            for (String id : ids) {
                ret += id + ",";
            }
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    /**
     * Only the first query result is read. Both "PushOnline" and "Online" count as online, and a
     * missing or empty query result reports offline.
     */
    public static void getUserStatus(String userName, final OnCallBack callBack) {
        List<KeyValue> params = new ArrayList<>();
        // The username is sent exactly as given; unlike the profile lookups, no PREFIX is stripped
        // here.
        params.add(new KeyValue("username", userName));
        HttpWrapper.getData("&c=TIChatroom&a=isOnline", params, new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                UserStatusRspData data = GsonUtil.parseJsonString(result, UserStatusRspData.class);
                if (data.getError_code() == 0) {
                    if (data.getData() != null && data.getData().getQueryResult() != null && data.getData().getQueryResult().size() > 0
                            && (data.getData().getQueryResult().get(0).getState().equals("PushOnline") || data.getData().getQueryResult().get(0).getState().equals("Online"))) {
                        // Results are the Chinese labels for online and offline, not a boolean, so
                        // callers compare against these exact strings.
                        callBack.onSuccess("在线");
                    } else {
                        callBack.onSuccess("离线");
                    }
                }
            }
        });
    }

    /**
     * Calls the same endpoint as getUserStatus but reads the reply as UserStatusData, with
     * queryResult at the top level and success judged against BaseTiRspData.SUCCESS. Only the
     * state Online counts as online here; PushOnline reports offline.
     */
    public static void getUserStatusFromServer(String userName, final OnCallBack callBack) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("username", userName));
        HttpWrapper.getData("&c=TIChatroom&a=isOnline", params, new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                UserStatusData data = GsonUtil.parseJsonString(result, UserStatusData.class);
                if (data.getErrorCode() == BaseTiRspData.SUCCESS) {//有用户名
                    if (data.getQueryResult() != null && data.getQueryResult().size() > 0) {//有好友
                        if (data.getQueryResult().get(0).getState().equals("Online")) {//在线
                            callBack.onSuccess("在线");
                        } else {
                            callBack.onSuccess("离线");
                        }
                    } else {
                        callBack.onSuccess("离线");
                    }
                }
            }
        });
    }

    /**
     * Uses the Context overload with no parameters and forwards the parsed reply whatever its
     * error code, so callers must check it themselves.
     */
    public static void getAllChatroom(Context ct, final OnCallBack callBack) {
        HttpWrapper.getData(ct, "&c=TIChatroom&a=getAll", new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                GetAllChatroomRsp data = GsonUtil.parseJsonString(result, GetAllChatroomRsp.class);
                callBack.onSuccess(data);
            }
        });
    }

    /**
     * Reads groups and the per-group friend map from the FriendshipInfo singleton and caches the
     * profile of every listed friend; nothing is requested when there are no groups. The onError
     * handler logs, but the fetch it is passed to never calls onError.
     */
    public static void saveFriendsInfo() {
        List<String> ids = new ArrayList<>();
        if (FriendshipInfo.getInstance().getGroups() != null && FriendshipInfo.getInstance().getGroups().size() > 0) {
            for (String key : FriendshipInfo.getInstance().getGroups()) {
                List<FriendProfile> friends = FriendshipInfo.getInstance().getFriends().get(key);
                if (friends != null && friends.size() > 0) {
                    for (FriendProfile friend : friends) {
                        ids.add(friend.getIdentify());
                    }
                }
            }

            // If every group is empty, ids is empty and the request still goes out with an empty
            // uids value.
            ChatInfoUtil.getUsersDetailInfoByHxId(ids, new ChatInfoUtil.OnCallBack() {

                @Override
                public void onSuccess(Object data) {
                    if (data instanceof UserInfoListRetData) {
                        LocalUserInfoManager.getInstance().saveUserInfo(((UserInfoListRetData) data).getUinfos());
                    }
                }

                @Override
                public void onProgress(int current, String msg) {

                }

                @Override
                public void onError(int errCode, String msg) {
                    Log.d("GetContactsFromServer", msg);
                }
            });
        }
    }

    /**
     * Works like the no-argument version, but the groups and map come from the caller; friendsMap
     * must be non-null whenever groups is non-empty.
     */
    public static void saveFriendsInfo(List<String> groups, Map<String, List<FriendProfile>> friendsMap) {
        List<String> ids = new ArrayList<>();
        if (groups != null && groups.size() > 0) {
            for (String key : groups) {
                List<FriendProfile> friends = friendsMap.get(key);
                if (friends != null && friends.size() > 0) {
                    for (FriendProfile friend : friends) {
                        ids.add(friend.getIdentify());
                    }
                }
            }
            // Adds the current user in prefixed form, so the stripping step turns it back into the
            // plain uid and the user's own profile is cached along with the friends.
            ids.add(ConstantValue.PREFIX + ConstantValue.uid);
            ChatInfoUtil.getUsersDetailInfoByHxId(ids, new ChatInfoUtil.OnCallBack() {

                @Override
                public void onSuccess(Object data) {
                    if (data instanceof UserInfoListRetData) {
                        LocalUserInfoManager.getInstance().saveUserInfo(((UserInfoListRetData) data).getUinfos());
                    }
                }

                @Override
                public void onProgress(int current, String msg) {

                }

                @Override
                public void onError(int errCode, String msg) {
                    Log.d("GetContactsFromServer", msg);
                }
            });
        }
    }

    /**
     * The object passed to onSuccess depends on the method: UserDetailInfo, UserInfoListRetData, a
     * status label string or GetAllChatroomRsp.
     */
    public interface OnCallBack {

        void onSuccess(Object data);

        void onProgress(int current, String msg);

        void onError(int errCode, String msg);
    }
}
