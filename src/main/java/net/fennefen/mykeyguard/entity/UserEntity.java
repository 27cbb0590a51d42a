/*
 * Has getters only; callers check getCode before they read getError.
 */
package net.fennefen.mykeyguard.entity;

/**
 * Reply of the profile update: a code (negative on failure) and an error text.
 */
public class UserEntity {
    private int code;
    private String error;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
