/*
 * Exposes its code and one UserRankDataBean through getters only.
 */
package net.fennefen.mykeyguard.entity;

import net.fennefen.mykeyguard.bean.UserRankDataBean;

/**
 * Reply of the user's own rank: a code and his lock time with his rank.
 */
public class RankUserEntity {
    private int code;
    private UserRankDataBean data;

    public int getCode() {
        return code;
    }

    public UserRankDataBean getData() {
        return data;
    }
}
