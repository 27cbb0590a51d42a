/*
 * Holds a display name and its index letter; SortAdapter reads the first character of sortLetters,
 * so that value must be non-empty.
 */
package net.fennefen.mykeyguard.bean;

/**
 * A contact as "name(phone)" with its index letter (A-Z or #).
 */
public class ContacterSortBean {
    private String name;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
