/*
 * Holds one cached record in fields with plain getters and setters for id, startTime, count, type
 * and savedTime. No setter checks its value, so whatever a caller stores is read back unchanged.
 */
package net.fennefen.mykeyguard.bean;

/**
 * A cached lock time not yet uploaded; type is "LockTime" or "TaskLockTime".
 */
public class LockTimeBean {
    private int id;
    private long startTime;
    private long count;
    private String type;
    private long savedTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSavedTime() {
        return savedTime;
    }

    public void setSavedTime(long savedTime) {
        this.savedTime = savedTime;
    }
}
