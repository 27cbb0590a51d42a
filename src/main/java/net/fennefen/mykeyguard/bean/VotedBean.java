/*
 * Holds one primitive dailyVoted flag, which stays false until setDailyVoted changes it.
 */
package net.fennefen.mykeyguard.bean;

public class VotedBean {
    private boolean dailyVoted;

    public boolean isDailyVoted() {
        return dailyVoted;
    }

    public void setDailyVoted(boolean dailyVoted) {
        this.dailyVoted = dailyVoted;
    }
}
