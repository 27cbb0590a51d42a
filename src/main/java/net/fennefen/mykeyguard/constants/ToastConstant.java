/*
 * String constants holding the toast texts for login progress, for waiting on the network and for
 * a missing file.
 */
package net.fennefen.mykeyguard.constants;

public class ToastConstant {

    public static final String SHOW_INFO_LOGINING_REQUEST = "登录ing...";

    public static final String SHOW_INFO_NETWORK_REQUEST = "考验网速的时候到了！";
    public static final String SHOW_ERROR_FILE_NOT_EXIST = "文件不存在！";
}
