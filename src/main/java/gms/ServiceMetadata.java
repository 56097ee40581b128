package gms;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** What the PackageManager tells of Google Play services. */
public final class ServiceMetadata {
    public final Context context;

    public ServiceMetadata(Context context) {
        this.context = context;
    }

    /** Play services' version code, 0 when it is not installed. */
    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /** 1 when Play services is installed, 0 when it is not. */
    public int getServiceAvailability() {
        return getPackageInfo() == null ? 0 : 1;
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
