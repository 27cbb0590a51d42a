/*
 * Groups one UserMarket and one UserInfo object under a single holder, each with a plain getter
 * and setter, and each null until set.
 */
package net.fennefen.mykeyguard.bean;

public class UserInfoBean {
    private UserMarket market;
    private UserInfo user;

    public UserMarket getMarket() {
        return market;
    }

    public void setMarket(UserMarket market) {
        this.market = market;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
