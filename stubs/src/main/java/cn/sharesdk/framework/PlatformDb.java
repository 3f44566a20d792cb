// Stand-in for the ShareSDK per-platform account store.
package cn.sharesdk.framework;

public class PlatformDb {
    String userId;
    String userName;
    String token;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
