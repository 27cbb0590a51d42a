package net.fennefen.mykeyguard.constants;

/**
 * 应用初始值，标识
 */
public class AppConstant {

    /**
     * 当前软件版本号
     */

    public static String CURRENT_VERSION = "1.0.8";

}
