/*
 * Keeps coins and levelPoints as doubles, but each setter takes an int that Java widens to double,
 * so the stored values are always whole numbers.
 */
package net.fennefen.mykeyguard.bean;

public class UserMarket {
    private double coins;
    private double levelPoints;
    public double getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public double getLevelPoints() {
        return levelPoints;
    }

    public void setLevelPoints(int levelPoints) {
        this.levelPoints = levelPoints;
    }
}
