/*
 * Pairs an int code with a ShareTaskBean payload held in data, and both are read and set through
 * plain accessors.
 */
package net.fennefen.mykeyguard.entity;

import net.fennefen.mykeyguard.bean.ShareTaskBean;

public class ShareTaskEntity {
    private int code;
    private ShareTaskBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ShareTaskBean getData() {
        return data;
    }

    public void setData(ShareTaskBean data) {
        this.data = data;
    }
}
