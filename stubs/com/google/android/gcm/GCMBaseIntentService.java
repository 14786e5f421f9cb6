/*
 * Stand-in for the GCM client library's GCMBaseIntentService: an IntentService that passes a
 * REGISTRATION intent's registration_id to onRegistered (its error to onError, unregistered to
 * onUnregistered) and a RECEIVE intent to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_UNREGISTERED = "unregistered";

    protected GCMBaseIntentService(String senderId) {
        super("GCMIntentService-" + senderId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            if (registrationId != null) {
                GCMRegistrar.storeRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            } else if (intent.getStringExtra(EXTRA_ERROR) != null) {
                // No retry here: the GCM library hands SERVICE_NOT_AVAILABLE to onRecoverableError
                // and retries with backoff.
                onError(context, intent.getStringExtra(EXTRA_ERROR));
            } else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
                GCMRegistrar.storeRegistrationId(context, "");
                onUnregistered(context, intent.getStringExtra(EXTRA_UNREGISTERED));
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            // Every RECEIVE intent reaches onMessage here, while the library sends
            // deleted_messages notices to onDeletedMessages instead.
            onMessage(context, intent);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
