/*
 * Has getters only; check getCode for a negative value before treating the upload as done.
 */
package net.fennefen.mykeyguard.entity;

/**
 * Reply of a lock-time upload: a code (negative on failure) and an error text.
 */
public class LockTimeEntity {
    private int code;
    private String error;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
