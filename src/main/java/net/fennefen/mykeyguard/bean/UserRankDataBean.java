/*
 * Has getters only; a rank of 0 must be read as unranked rather than as a position.
 */
package net.fennefen.mykeyguard.bean;

/**
 * The user's own lock time in milliseconds and his rank (0 when unranked).
 */
public class UserRankDataBean {
    private long count;
    private int rank;

    public long getCount() {
        return count;
    }

    public int getRank() {
        return rank;
    }
}
