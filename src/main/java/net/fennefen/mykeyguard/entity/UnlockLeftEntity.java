/*
 * Has getters for code, error and the UnlockLeftBean payload, and no setters.
 */
package net.fennefen.mykeyguard.entity;

import net.fennefen.mykeyguard.bean.UnlockLeftBean;

/**
 * Reply of an emergency unlock: code, error and the unlocks left.
 */
public class UnlockLeftEntity {
    private int code;
    private String error;
    private UnlockLeftBean data;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public UnlockLeftBean getData() {
        return data;
    }
}
