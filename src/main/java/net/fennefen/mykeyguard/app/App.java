/*
 * Runs once when the process starts. It stores the ApplicationInfo in APPINFO and installs the
 * crash handler before the other libraries start, so their failures are saved too. It then
 * initialises xUtils for x.http() calls and the global ImageLoader with ImageUtil's shared display
 * options.
 */
package net.fennefen.mykeyguard.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.fennefen.mykeyguard.log.manager.LogManager;
import net.fennefen.mykeyguard.utils.ImageUtil;

import org.xutils.x;

/**
 * Application: 初始化 xUtils 与图片加载器
 */
public class App extends Application {

    /**
     * 本应用的信息
     */
    public static ApplicationInfo APPINFO;

    @Override
    public void onCreate() {
        super.onCreate();
        APPINFO = getApplicationInfo();
        LogManager.getManager(this).registerCrashHandler();
        x.Ext.init(this);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(ImageUtil.getOptions())
                .build());
    }
}
