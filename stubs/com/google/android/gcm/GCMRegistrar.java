/*
 * Stand-in for the GCM client library's GCMRegistrar: a plain local push service. register() makes
 * a new registration id and hands it to the app's <package>.GCMIntentService as a REGISTRATION
 * intent; the id is kept in the app's preferences once the service has taken it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "gcm-stand-in";
    private static final String REGISTRATION_ID = "registrationId";

    private GCMRegistrar() {
    }

    /**
     * Empty here, while the library throws UnsupportedOperationException when the device lacks
     * Google Services Framework, and its checkManifest throws IllegalStateException on a wrong
     * manifest.
     */
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static void onDestroy(Context context) {
    }

    /**
     * The stored registration id, or "" when there is none.
     */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(REGISTRATION_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        context.startService(intent);
    }

    static void storeRegistrationId(Context context, String registrationId) {
        preferences(context).edit().putString(REGISTRATION_ID, registrationId).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
