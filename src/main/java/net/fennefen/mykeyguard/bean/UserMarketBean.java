/*
 * Has getters only; levelPoints and coins are doubles, so they can hold fractional amounts.
 */
package net.fennefen.mykeyguard.bean;

/**
 * The user's own market data: level (from 1), level points and coins.
 */
public class UserMarketBean {
    private int level;
    private double levelPoints;
    private double coins;

    public int getLevel() {
        return level;
    }

    public double getLevelPoints() {
        return levelPoints;
    }

    public double getCoins() {
        return coins;
    }
}
