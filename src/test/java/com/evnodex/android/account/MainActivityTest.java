/*
 * Starts the full main activity against the local server. It checks install and user registration,
 * the tabs the server serves, push registration reaching the server, a push message's notification
 * with its cycling id, and the location service's listener lifecycle. startApp() waits for four
 * tabs whose second title already shows its count, which means the deals request has answered.
 */
package com.evnodex.android.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gcm.GCMRegistrar;
import com.pelmerix.android.caltransit.MainActivity;
import com.evnodex.android.account.model.Identity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    private static MainActivity startApp() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The deals title gains its "(n)" only after the deals request answers; the wait fails
        // after ten seconds.
        AppHost.settle(() -> AppHost.titles(activity).size() == 4 && AppHost.titles(activity).get(1).startsWith("Deals ("));
        return activity;
    }

    /** The service the app started last of that type, built and created as the system would. */
    private static <S extends android.app.Service> ServiceController<S> startedService(Class<S> type) {
        Intent intent;
        Intent found = null;
        // Drains the whole started-service queue and keeps the last match by class-name suffix.
        // Entries for other services are consumed as well.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().endsWith(type.getSimpleName())) {
                found = intent;
            }
        }
        assertNotNull(type.getSimpleName() + " was not started", found);
        // Only create() runs; each test decides when to call startCommand.
        return Robolectric.buildService(type, found).create();
    }

    @Test
    public void startRegistersInstallAndUserThenShowsTheServedTabs() throws Exception {
        MainActivity activity = startApp();

        assertEquals("transit", activity.getConfig().getAccountId());
        Identity identity = activity.getIdentityService().getIdentity();
        assertNotNull(identity.getInstallId());
        assertNotNull(identity.getUserId());
        // User data arrives through a separate request, so it is awaited on its own.
        AppHost.settle(() -> activity.getIdentityService().getUserData() != null);
        assertEquals(identity.getUserId(), activity.getIdentityService().getUserData().get("id"));
        // The game tab is left out.
        assertEquals(asList("Home", "Deals (2)", "Alerts", "Web"), AppHost.titles(activity));
        assertTrue(activity.getLocalActivityManager().getActivity("Home") instanceof MenuActivity);

        // Switching tabs creates WebActivity, so it can be looked up only afterwards.
        activity.getTabHost().setCurrentTabByTag("Web");
        WebActivity web = (WebActivity) activity.getLocalActivityManager().getActivity("Web");
        assertEquals("https://www.example.com/", AppHost.page(web));
    }

    @Test
    public void pushRegistrationSendsTheTokenToTheServer() throws Exception {
        MainActivity activity = startApp();
        ServiceController<com.pelmerix.android.caltransit.GCMIntentService> gcm =
                startedService(com.pelmerix.android.caltransit.GCMIntentService.class);
        // The started command performs the push registration; the wait polls AppHost.server, which
        // must have been created by this JVM.
        gcm.startCommand(0, 1);
        String installId = activity.getIdentityService().getIdentity().getInstallId();
        AppHost.settle(() -> AppHost.server.tokenOf(installId) != null);

        assertEquals(GCMRegistrar.getRegistrationId(activity), AppHost.server.tokenOf(installId));
    }

    @Test
    public void pushMessageNotifiesAndOpensTheMainScreenWithCyclingIds() throws Exception {
        startApp();
        Context context = AppHost.context();
        // Seeds the stored counter so the notification is expected under id 31.
        context.getSharedPreferences("pelmerix-preferences", 0).edit().putInt("notificationId", 31).commit();
        // A C2DM RECEIVE intent with a "text" extra reaches the service's message path.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("text", "Line 2 delayed");
        Robolectric.buildService(com.pelmerix.android.caltransit.GCMIntentService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service stores the next id after it posts, on its own thread.
        AppHost.settle(() -> shadowOf(manager).size() == 1
                && context.getSharedPreferences("pelmerix-preferences", 0).getInt("notificationId", -1) != 31);

        Notification notification = shadowOf(manager).getNotification(31);
        assertEquals("Line 2 delayed", notification.tickerText.toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // After posting with id 31, the next stored id is 0, so ids wrap around instead of
        // growing.
        assertEquals(0, context.getSharedPreferences("pelmerix-preferences", 0).getInt("notificationId", -1));
    }

    @Test
    public void locationUpdatesKeepTheLastKnownPositionFresh() throws Exception {
        startApp();
        ServiceController<LocationUpdaterService> service = startedService(LocationUpdaterService.class);
        LocationManager manager = (LocationManager) AppHost.context().getSystemService(Context.LOCATION_SERVICE);
        // Creating the service registered at least one location listener.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().size() > 0);

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.5);
        location.setLongitude(-122.25);
        // simulateLocation delivers the fix to the listeners and updates the last known location
        // that is read next.
        shadowOf(manager).simulateLocation(location);
        assertEquals(37.5, manager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude(), 0.0);

        // Destroying the service must unregister every listener it added.
        service.destroy();
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
    }
}
