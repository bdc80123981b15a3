/* Stand-in for the unserved ShareSDK (Mob): the account a platform is signed in with. Nobody is
   signed in through the stand-in, so both are empty. */
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId = "";
    private String userName = "";

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    void clear() {
        userId = "";
        userName = "";
    }
}
