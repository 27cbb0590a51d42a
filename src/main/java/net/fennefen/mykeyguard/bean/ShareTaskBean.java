/*
 * Has getters only; callers must parse data as a JSON array before they can use the tasks.
 */
package net.fennefen.mykeyguard.bean;

/**
 * A shared task set: its id and the tasks as the text of a JSON array of strings.
 */
public class ShareTaskBean {
    private String _id;
    private String data;

    public String get_id() {
        return _id;
    }

    public String getData() {
        return data;
    }
}
