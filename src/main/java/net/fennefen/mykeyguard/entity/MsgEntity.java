/*
 * Both this class and MsgBean are Serializable, which the whole message list needs so an Intent
 * extra can carry it.
 */
package net.fennefen.mykeyguard.entity;

import net.fennefen.mykeyguard.bean.MsgBean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the message list; Serializable because it travels as the "MsgEntity" extra.
 */
public class MsgEntity implements Serializable {
    private int code;
    private List<MsgBean> data;

    public int getCode() {
        return code;
    }

    public List<MsgBean> getData() {
        return data;
    }
}
