package com.dralatix.testing;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * Robolectric copies a package's whole description (every activity of the manifest) through a
 * Parcel on each getPackageInfo; the app asks for it on every preference it reads
 * (Globals.isRunningDebugMode), which made most of a test's time. The package doesn't change
 * while a test runs, so each answer is copied once (each test has a class loader of its own,
 * and with it its own copy of this class).
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class PackageInfoCacheShadow extends ShadowApplicationPackageManager {

    private static final Map<String, PackageInfo> answers = new HashMap<>();

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
        String key = packageName + "/" + flags;
        PackageInfo info = answers.get(key);
        if (info == null) {
            info = super.getPackageInfo(packageName, flags);
            answers.put(key, info);
        }
        return info;
    }
}
