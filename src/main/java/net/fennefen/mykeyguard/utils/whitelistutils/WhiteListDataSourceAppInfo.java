/*
 * Asks the PackageManager for every activity that matches the main action with the launcher
 * category. It turns each one into a WhiteListLauncherItem holding the icon, the label, the full
 * component name and the package name.
 */
package net.fennefen.mykeyguard.utils.whitelistutils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机上所有可从桌面启动的应用
 */
public class WhiteListDataSourceAppInfo {

    private Context context;

    public WhiteListDataSourceAppInfo(Context context) {
        this.context = context;
    }

    public List<WhiteListLauncherItem> getLuncherItemList() {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        List<WhiteListLauncherItem> items = new ArrayList<>();
        // An app with several launcher activities yields several items that share one package
        // name.
        for (ResolveInfo info : resolveInfos) {
            String packageName = info.activityInfo.packageName;
            // Icon and label are loaded now for every entry, so the call's cost grows with the
            // number of installed apps.
            items.add(new WhiteListLauncherItem(info.loadIcon(pm), info.loadLabel(pm).toString(),
                    new ComponentName(packageName, info.activityInfo.name), packageName));
        }
        return items;
    }
}
