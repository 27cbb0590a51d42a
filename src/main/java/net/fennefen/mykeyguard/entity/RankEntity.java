/*
 * Has getters only; getData returns the list as stored, so its order is the rank order.
 */
package net.fennefen.mykeyguard.entity;

import net.fennefen.mykeyguard.bean.UserRankBean;

import java.util.List;

/**
 * Reply of a rank list: a code and the entries in rank order.
 */
public class RankEntity {
    private int code;
    private List<UserRankBean> data;

    public int getCode() {
        return code;
    }

    public List<UserRankBean> getData() {
        return data;
    }
}
