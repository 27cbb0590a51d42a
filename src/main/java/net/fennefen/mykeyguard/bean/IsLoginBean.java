/*
 * Holds one nullable Boolean flag, dailySigned, read and written through a plain getter and
 * setter.
 */
package net.fennefen.mykeyguard.bean;

public class IsLoginBean {
    private Boolean dailySigned;
    public Boolean getDailySigned() {
        return dailySigned;
    }

    public void setDailySigned(Boolean dailySigned) {
        this.dailySigned = dailySigned;
    }
}
