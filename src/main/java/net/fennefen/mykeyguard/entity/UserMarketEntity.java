/*
 * Has getters only; getData carries the UserMarketBean and getError holds the error text.
 */
package net.fennefen.mykeyguard.entity;

import net.fennefen.mykeyguard.bean.UserMarketBean;

/**
 * Reply of the market info request: code, error and the user's market data.
 */
public class UserMarketEntity {
    private int code;
    private String error;
    private UserMarketBean data;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public UserMarketBean getData() {
        return data;
    }
}
