/*
 * Reports whether a permission is granted to the fixed package net.fennefen.mykeyguard, checking
 * through the given Context's PackageManager and logging the outcome under tag page2.
 */
package net.fennefen.mykeyguard.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class PermissionUtil {

	public boolean getPermission(Context context, String permission) {
		boolean flag;
		PackageManager pm = context.getPackageManager();
		String packageName = "net.fennefen.mykeyguard";

		if (pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED) {
			flag = true;
		} else {
			flag = false;
		}

		if (flag) {
			Log.e("page2", "有这个权限");
		} else {
			Log.e("page2", "木有这个权限");
			return false;
		}
		return true;
	}

}
