/*
 * Serializable holder that pairs a String id with an int count of unlocks left; the field named
 * _id is read and written through getId and setId.
 */
package net.fennefen.mykeyguard.bean;

import java.io.Serializable;

public class UnlockLeftBean implements Serializable {
    private String _id;
    private int unlockLeft;

    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public int getUnlockLeft() {
        return unlockLeft;
    }

    public void setUnlockLeft(int unlockLeft) {
        this.unlockLeft = unlockLeft;
    }
}
