// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (no registry serves it): the signed-in
// account of a platform.
package cn.sharesdk.framework;

public class PlatformDb {

    private String token;
    private String userId;

    void set(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
