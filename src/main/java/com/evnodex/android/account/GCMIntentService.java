/*
 * Receives push messages through the GCM client library and registers this install's push token
 * with the server. The app must set two static fields first. The identity service supplies the
 * install id and the account service used for the token upload. The activity class is the screen a
 * notification opens. onMessage shows each message's "text" extra as an auto-cancelling
 * notification. onRegistered and sendRegistration(Context) both end in sendRegistration(String),
 * which PUTs the token to the install's notificationToken path.
 */
package com.evnodex.android.account;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.evnodex.android.account.ws.IdentityService;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static IdentityService identityService = null;
	
	private static Class<? extends Activity> activityClass = null;

	public GCMIntentService() {
		super(SENDER_ID);
		Log.i(TAG, "Started Intent Service");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if(bundle == null) {
			Log.w(TAG,"Recieved C2DM message with no extras");
			return;
	    }
		Log.d(TAG,"Intent : " + intent + "Bundle : " + bundle);
		String message = bundle.getString("text");
		// Without an activity class the message is only logged, because the notification needs an
		// intent to open.
		if(getActivityClass() != null) {
    		Intent launchIntent = new Intent(context, getActivityClass());
            // NEW_TASK is required to start an activity from a service context. CLEAR_TOP reuses a
            // running instance by clearing the activities above it.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Notification notification = new Notification(R.drawable.ic_launcher, message, System.currentTimeMillis());
            notification.defaults = Notification.DEFAULT_ALL; 
            notification.setLatestEventInfo(context, message, null, PendingIntent.getActivity(context, 0, launchIntent, 0));
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            
            final SharedPreferences settings = getSharedPreferences(IdentityService.PREFERENCES_NAME, Context.MODE_PRIVATE);
            
            // Notification ids cycle from 0 to 31 and are kept in shared preferences. After id 31
            // the stored value becomes (31 + 1) % 32 = 0, so the 33rd notification replaces the
            // first one if it is still showing.
            final int nextId = settings.getInt("notificationId", 0);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(nextId, notification);
            
            final SharedPreferences.Editor editor = settings.edit();
            editor.putInt("notificationId", (nextId + 1) % 32);
            editor.commit();
		}

	}

	@Override
	public void onError(Context context, String errorId) {
		Log.e(TAG, errorId);
	}

	@Override
	public void onRegistered(Context context, String regId) {
		Log.d(TAG, "...onRegistered[" + regId + "]");
		sendRegistration(regId);
	}

	@Override
	public void onUnregistered(Context context, String regId) {
	}

	private static String notificationUrl(String installId) {
		return "/installs/id/" + installId + "/notificationToken";
	}
	
	

	public static void sendRegistration(String regId) {
		Log.i(TAG, "C2DM Registration: " + regId);
		// The static identity service must be set before this call. A missing identity or install
		// id only logs a warning and skips the upload.
		if(GCMIntentService.getIdentityService().getIdentity() == null) {
			Log.w(TAG, "C2DM Registration: identity not set.");
			return;
		}
		String installId = GCMIntentService.getIdentityService().getIdentity().getInstallId();
		if(installId == null) {
			Log.w(TAG, "C2DM Registration: installId is null.");
			return;
		}
		// Sends the registration id as the request body and passes no handler for the result.
		GCMIntentService.getIdentityService()
			.getAccountService()
			.put(regId, notificationUrl(installId), null);
	}
	
	public static void sendRegistration(Context context) {
        // Send the current registration to the server, if there is one
        String regId = GCMRegistrar.getRegistrationId(context);
        // An empty id means the device is not registered yet.
        if (regId != null && regId.length() > 0) {
          Log.i(TAG, "Updating registration: " + regId);
          sendRegistration(regId);
        }
	}
	
	public static IdentityService getIdentityService() {
		return identityService;
	}

	public static void setIdentityService(IdentityService identityService) {
		GCMIntentService.identityService = identityService;
	}

	public static Class<? extends Activity> getActivityClass() {
		return activityClass;
	}

	public static void setActivityClass(Class<? extends Activity> activityClass) {
		GCMIntentService.activityClass = activityClass;
	}

}
