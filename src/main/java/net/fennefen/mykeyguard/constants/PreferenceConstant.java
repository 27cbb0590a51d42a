package net.fennefen.mykeyguard.constants;

/**
 * SharePre 常量
 */
public class PreferenceConstant {

    /**
     * 检测新特性 存储
     */

    public static final String KEY_FUNCTION_GUIDE = "hasGuided";

    /**
     *锁屏小时
     */
    public static final String KEY_LOCKSCREEN_HOUR = "lockscreenhour";
    /**
    *锁屏分钟
     */
    public static final String KEY_LOCKSCREEN_MINUTE = "lockscreenmin";

    /**
     * 存储用户的头像
     */
    public static final String KEY_USER_AVATAR = "userheadurl";
}
