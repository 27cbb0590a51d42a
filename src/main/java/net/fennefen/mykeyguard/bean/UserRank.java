/*
 * Is immutable: every field is set once in the constructor and only getters follow, so a changed
 * rank needs a new object.
 */
package net.fennefen.mykeyguard.bean;

/**
 * One row of the rank list; time is in milliseconds.
 */
public class UserRank {
    private int rank;
    private String imageUrl;
    private String name;
    private long time;

    public UserRank(int rank, String imageUrl, String name, long time) {
        this.rank = rank;
        this.imageUrl = imageUrl;
        this.name = name;
        this.time = time;
    }

    public int getRank() {
        return rank;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }
}
