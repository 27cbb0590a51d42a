/*
 * Wraps one UserInfoBean with its code, through getters only and no setters.
 */
package net.fennefen.mykeyguard.entity;

import net.fennefen.mykeyguard.bean.UserInfoBean;

/**
 * Reply of another user's info: a code and the user with his market data.
 */
public class UserInfoEntity {
    private int code;
    private UserInfoBean data;

    public int getCode() {
        return code;
    }

    public UserInfoBean getData() {
        return data;
    }
}
