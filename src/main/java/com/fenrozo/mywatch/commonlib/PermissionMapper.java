package com.fenrozo.mywatch.commonlib;

import android.content.pm.PackageManager;

import com.blankj.utilcode.util.Utils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Turns permission names into the texts the permission dialog lists: the system's own label of each permission,
 * or its short name (e.g. CAMERA) when the system has none. Permissions with the same label are listed once.
 */
public class PermissionMapper {

    public static String[] getPermissionDescriptions(String[] permissions) {
        PackageManager pm = Utils.getApp().getPackageManager();
        Set<String> descriptions = new LinkedHashSet<>();
        for (String permission : permissions) {
            String label = null;
            try {
                CharSequence loaded = pm.getPermissionInfo(permission, 0).loadLabel(pm);
                if (loaded != null && !loaded.toString().equals(permission)) {
                    label = loaded.toString();
                }
            } catch (PackageManager.NameNotFoundException ignored) {
                // unknown to the system: fall back to the short name
            }
            descriptions.add(label != null ? label : permission.substring(permission.lastIndexOf('.') + 1));
        }
        return descriptions.toArray(new String[0]);
    }
}
