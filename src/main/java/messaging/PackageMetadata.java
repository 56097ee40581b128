/*
 * Reads this app's version data from the PackageManager through getPackageInfo, which turns a
 * missing package into null. Both version methods check for that null. Both version methods are
 * synchronized on the instance, so their lookups never overlap.
 */
package messaging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version facts from the PackageManager: Play services' version code and this app's versions.
 */
public final class PackageMetadata {
    public final Context context;
    /**
     * 0 until read.
     */
    public int gmsVersionCode;
    /**
     * null until loadVersionName.
     */
    public String appVersionName;

    public PackageMetadata(Context context) {
        this.context = context;
    }

    /**
     * The installed package, or null when it is not installed.
     */
    public PackageInfo getPackageInfo(String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public synchronized String getAppVersion() {
        PackageInfo info = getPackageInfo(context.getPackageName());
        // Gives the integer version code as text, so 42 becomes "42", or null when the lookup
        // failed.
        return info == null ? null : Integer.toString(info.versionCode);
    }

    public synchronized void loadVersionName() {
        PackageInfo info = getPackageInfo(context.getPackageName());
        // When the lookup fails, appVersionName keeps whatever it held before.
        if (info != null) {
            appVersionName = info.versionName;
        }
    }
}
