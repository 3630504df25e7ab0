/*
 * Stands in for the GCM client library's com.google.android.gcm.GCMRegistrar. No Google service is
 * called: register makes a registration id on the device, keeps it, and hands it to the app's
 * GCMBaseIntentService (the one the manifest declares), whose onRegistered runs at once.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Every device can take part, as nothing leaves it.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Throws IllegalStateException when the manifest declares no GCMBaseIntentService.
     */
    public static void checkManifest(Context context) {
        findServiceClass(context);
    }

    /**
     * The kept registration id, or "" when the device is not registered.
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
    }

    /**
     * Whether the app marked its server registration as done; a new registration clears it.
     */
    public static boolean isRegisteredOnServer(Context context) {
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    /**
     * Makes a new registration id and delivers it to the app's service as a registration result.
     */
    public static void register(Context context, String... senderIds) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, false).commit();
        Intent result = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        result.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "local-" + UUID.randomUUID());
        deliver(context, result);
    }

    private static void deliver(Context context, Intent intent) {
        Class<? extends GCMBaseIntentService> serviceClass = findServiceClass(context);
        GCMBaseIntentService service;
        try {
            service = serviceClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + serviceClass.getName(), e);
        }
        service.handleIntent(context.getApplicationContext(), intent);
    }

    private static Class<? extends GCMBaseIntentService> findServiceClass(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo serviceInfo : info.services) {
                    Class<?> candidate;
                    try {
                        candidate = Class.forName(serviceInfo.name, false, context.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        // A declared service whose class is not in the app cannot be the one.
                        continue;
                    }
                    if (GCMBaseIntentService.class.isAssignableFrom(candidate)) {
                        return candidate.asSubclass(GCMBaseIntentService.class);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No GCMBaseIntentService is declared in the manifest");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
