package com.calmenex.adiary;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;
import java.util.UUID;

/**
 * What the client tells the server about this release: the device locale, the distribution
 * channel and the package's version, and a new client key when one is asked for.
 */
public final class ReleaseUtils {

    private ReleaseUtils() {
    }

    /**
     * The device locale, such as en_US.
     */
    public static String getLocaleTag() {
        return Locale.getDefault().toString();
    }

    /**
     * A key no other install holds; each call gives a new one.
     */
    public static String getUniqueID(Context context) {
        return UUID.randomUUID().toString();
    }

    public static String getChannel(Context context) {
        return context.getString(R.string.umeng_channel);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Util.e("[ReleaseUtils] package not found", e);
            return null;
        }
    }
}
