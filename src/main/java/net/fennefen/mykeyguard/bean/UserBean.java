/*
 * Has getters only, so its fields keep whatever values they were created with.
 */
package net.fennefen.mykeyguard.bean;

/**
 * A user in a rank list: id, name and avatar URL.
 */
public class UserBean {
    private String _id;
    private String name;
    private String avatar;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
