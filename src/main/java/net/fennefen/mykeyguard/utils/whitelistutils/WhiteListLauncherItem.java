/*
 * Holds one launchable app for a whitelist (icon, label, launch component and package), set once
 * by the package-private constructor and read through public fields.
 */
package net.fennefen.mykeyguard.utils.whitelistutils;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

public class WhiteListLauncherItem {
    WhiteListLauncherItem(Drawable icon, String name, ComponentName component, String packegeName) {
        this.icon = icon;
        this.name = name;
        this.packegeName = packegeName;
        this.component = component;
    }

    public Drawable icon;
    public String name;
    public ComponentName component;
    public String packegeName;
}
