/*
 * Answers questions about the com.google.android.gms package through PackageMetadata, and reads a
 * null PackageInfo as not installed.
 */
package gms;

import android.content.Context;
import android.content.pm.PackageInfo;

import messaging.PackageMetadata;

/**
 * What the PackageManager tells of Google Play services.
 */
public final class ServiceMetadata {
    public final Context context;

    public ServiceMetadata(Context context) {
        this.context = context;
    }

    /**
     * Play services' version code, 0 when it is not installed.
     */
    public int getVersionCode() {
        PackageInfo info = playServices();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 1 when Play services is installed, 0 when it is not.
     */
    public int getServiceAvailability() {
        return playServices() == null ? 0 : 1;
    }

    private PackageInfo playServices() {
        // Asked again on every call, with a new PackageMetadata and nothing kept, so each getter
        // makes its own lookup; a version code of 0 therefore also means not installed.
        return new PackageMetadata(context).getPackageInfo("com.google.android.gms");
    }
}
