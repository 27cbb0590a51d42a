/*
 * Pairs a UserBean with its count, and both are exposed through getters only.
 */
package net.fennefen.mykeyguard.bean;

/**
 * One rank list entry: the user and his lock time in milliseconds.
 */
public class UserRankBean {
    private UserBean user;
    private long count;

    public UserBean getUser() {
        return user;
    }

    public long getCount() {
        return count;
    }
}
