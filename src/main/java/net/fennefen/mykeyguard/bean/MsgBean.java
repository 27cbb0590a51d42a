/*
 * It is Serializable so that messages can travel inside an Intent extra together with MsgEntity.
 * Only status has a setter, so marking a message read changes it in place while every other field
 * has a getter only.
 */
package net.fennefen.mykeyguard.bean;

import java.io.Serializable;

/**
 * A message; content is a web URL when openDirect, otherwise Markdown. status is 0 unread, 1 read.
 */
public class MsgBean implements Serializable {
    private String _id;
    private String title;
    private String content;
    private String date;
    private int status;
    private boolean openDirect;
    private boolean system;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isOpenDirect() {
        return openDirect;
    }

    public boolean isSystem() {
        return system;
    }
}
