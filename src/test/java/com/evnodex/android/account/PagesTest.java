/*
 * Opens each page type the app renders in a WebView and reads the namespace JSON embedded in the
 * page. Each type must carry its item, its related assets, image files as file: URLs, and its own
 * extras such as the last known position, the form's identity or a deal's image URL. EventView is
 * also built directly with crafted events and styles, and the calendar link and the page bridge's
 * camera upload are exercised end to end. setUp registers AppHost.MediaScanner as the MediaStore
 * provider that the camera flow calls.
 */
package com.evnodex.android.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmerix.models.Event;
import com.pelmerix.models.EventPeople;
import com.pelmerix.models.LayoutStyle;
import com.pelmerix.models.Style;
import com.evnodex.android.account.view.EventView;
import com.evnodex.android.account.view.HtmlLayoutView;
import com.evnodex.android.account.ws.IdentityService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private IdentityService identityService;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        identityService = AppHost.identity();
        // Registered under MediaStore.AUTHORITY so the scan asked for on a camera intent reaches
        // AppHost.MediaScanner.
        Robolectric.setupContentProvider(AppHost.MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The namespace object the page hands its template. */
    private static JsonObject ns(String page) {
        // Parses the text after "var ns = " up to the next ";\n", so "var ns = {\"a\":1};\n"
        // yields {"a":1}.
        int start = page.indexOf("var ns = ") + "var ns = ".length();
        return JsonParser.parseString(page.substring(start, page.indexOf(";\n", start))).getAsJsonObject();
    }

    private static String text(JsonObject object, String field) {
        // Reads the title of the object under the given field.
        return object.get(field).getAsJsonObject().get("title").getAsString();
    }

    private static String asset(JsonObject ns, String slug) {
        // Returns the asset's JSON as serialized text, so the callers' contains checks match
        // against that form.
        return ns.getAsJsonObject("assets").get(slug).toString();
    }

    /**
     * Opens a page that shows locations with the device's position: its locations come as JSON
     * assets, and the last known position is in the namespace.
     */
    private static JsonObject locationsPage(String type, String asset) throws Exception {
        Context context = AppHost.context();
        // The location feature and a GPS last known position must be set before the page opens,
        // since the page copies the position into its namespace.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.5);
        location.setLongitude(-122.25);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        JsonObject ns = ns(AppHost.page(AppHost.open(type, asset)));

        assertTrue(asset(ns, "location.json").contains("Central Station"));
        assertEquals(37.5, ns.getAsJsonObject("location").get("latitude").getAsDouble(), 0.0);
        return ns;
    }

    @Test
    public void eventPageHasTheEventItsPeopleAndImageAndAddsToTheCalendar() throws Exception {
        Activity activity = AppHost.open("event", "event.json");
        String page = AppHost.page(activity);
        JsonObject ns = ns(page);

        assertEquals("Opening night", text(ns, "event"));
        assertTrue(asset(ns, "person.json").contains("Ada Park"));
        // Images are preloaded from file: URLs.
        assertTrue(page.contains("jQuery.preLoadImages(\"file:"));
        assertTrue(page.contains("<a href=\"calendar:///event.json\">"));

        WebView webView = AppHost.find(activity.getWindow().getDecorView(), WebView.class);
        // Returning true means the app handles the calendar link itself; settle() lets it start
        // the calendar activity that is read next.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "calendar:///event.json"));
        AppHost.settle();
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        // The calendar receives an ACTION_EDIT intent with the event's title and description and
        // its begin and end times as epoch milliseconds.
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Opening night", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("The new line opens.", calendar.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals(java.time.Instant.parse("2027-01-20T18:00:00Z").toEpochMilli(),
                calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(java.time.Instant.parse("2027-01-20T21:00:00Z").toEpochMilli(),
                calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void eventStyleNamesItsOwnTemplate() throws Exception {
        BaseAssetActivity activity = (BaseAssetActivity) AppHost.open("event", "event.json");
        Event event = new Event();
        event.setPeople(Collections.emptyList());
        LayoutStyle layout = new LayoutStyle();
        // The event's own layout names html.html; the page must show that template's data-html
        // marker and not the base style's event template.
        layout.setTemplate("html.html");
        event.setStyle(new Style());
        event.getStyle().setLayout(Collections.singletonMap("event", layout));
        // shadowOf(view) is read as a WebView shadow below, so EventView is itself a WebView whose
        // last loaded data is the rendered page.
        EventView view = new EventView(activity, activity.getAssetService(), AppHost.baseStyle(), event, "x");
        AppHost.settle();

        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("data-html=\"html\""));
    }

    @Test
    public void anEventPageRendersWhenAPersonAssetIsNotJson() throws Exception {
        BaseAssetActivity activity = (BaseAssetActivity) AppHost.open("event", "event.json");
        Event event = new Event();
        EventPeople people = new EventPeople();
        // about.html is not JSON, yet it is listed as a person; the page must still render and
        // keep it under assets.
        people.setPeople(Collections.singletonList("about.html"));
        event.setPeople(Collections.singletonList(people));
        EventView view = new EventView(activity, activity.getAssetService(), AppHost.baseStyle(), event, "x");
        AppHost.settle();

        assertTrue(ns(shadowOf(view).getLastLoadDataWithBaseURL().data).getAsJsonObject("assets").has("about.html"));
    }

    @Test
    public void layoutScriptsReachThePageWhenAllListsNone() throws Exception {
        BaseAssetActivity activity = (BaseAssetActivity) AppHost.open("event", "event.json");
        Style style = AppHost.baseStyle();
        // With no scripts in the "all" layout, scripts named by the event layout must still reach
        // the page, with a uuid query appended.
        style.getLayout().get("all").setJavascript(null);
        style.getLayout().get("event").setJavascript(Collections.singletonList("app.js"));
        Event event = new Event();
        event.setPeople(Collections.emptyList());
        EventView view = new EventView(activity, activity.getAssetService(), style, event, "x");
        AppHost.settle();

        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("app.js?uuid="));
    }

    @Test
    public void personPageHasThePersonAndTheirEvents() throws Exception {
        JsonObject ns = ns(AppHost.page(AppHost.open("person", "person.json")));

        assertEquals("Ada Park", text(ns, "person"));
        assertTrue(asset(ns, "event.json").contains("Opening night"));
        // Image assets appear in the namespace as file: URLs.
        assertTrue(asset(ns, "icon.png").contains("file:"));
    }

    @Test
    public void sponsorPageHasTheSponsorAndImage() throws Exception {
        JsonObject ns = ns(AppHost.page(AppHost.open("sponsor", "sponsor.json")));

        assertEquals("Bakery", text(ns, "sponsor"));
        assertTrue(asset(ns, "icon.png").contains("file:"));
    }

    @Test
    public void locationPageHasTheLocationAndImage() throws Exception {
        JsonObject ns = ns(AppHost.page(AppHost.open("location", "location.json")));

        assertEquals("Central Station", text(ns, "location"));
        assertTrue(asset(ns, "header.png").contains("file:"));
    }

    @Test
    public void directionsPageHasItsLocationsAndTheLastKnownPosition() throws Exception {
        assertEquals("To the station", text(locationsPage("directions", "directions.json"), "directions"));
    }

    @Test
    public void distancePageHasItsLocationsAndTheLastKnownPosition() throws Exception {
        assertEquals("How far", text(locationsPage("distance", "distance.json"), "distance"));
    }

    @Test
    public void mapPageHasItsLocationsAndTheLastKnownPosition() throws Exception {
        JsonObject ns = locationsPage("map", "map.json");

        // The map's locations list refers to its locations by asset name.
        assertTrue(ns.getAsJsonObject("map").get("locations").toString().contains("location.json"));
    }

    @Test
    public void dynamicLayoutUsesItsOwnTemplateTypeAndPreloadsImages() throws Exception {
        String page = AppHost.page(AppHost.open("layout", "layout.json"));

        assertEquals("Schedule", ns(page).getAsJsonObject("layout").get("title").getAsString());
        assertTrue(page.contains("<h1 data-field=\"layout.title\">"));
        assertTrue(page.contains("jQuery.preLoadImages(\"file:"));
    }

    @Test
    public void staticHtmlPageHasTheHtml() throws Exception {
        String page = AppHost.page(AppHost.open("html", "about.html"));

        // The raw HTML of about.html is placed in ns.html, including its trailing newline.
        assertEquals("<p>Trains every ten minutes.</p>\n", ns(page).get("html").getAsString());
        assertTrue(page.contains("<div data-html=\"html\">"));
    }

    @Test
    public void formPageHasTheFormItsIdAndTheIdentity() throws Exception {
        // For a form the content is the form id itself, and the page also gets the install and
        // user ids.
        JsonObject ns = ns(AppHost.page(AppHost.open("form", "feedback")));

        assertEquals("Feedback", ns.getAsJsonObject("form").get("title").getAsString());
        assertEquals("feedback", ns.get("formId").getAsString());
        assertEquals(identityService.getIdentity().getInstallId(), ns.get("installId").getAsString());
        assertEquals(identityService.getIdentity().getUserId(), ns.get("userId").getAsString());
    }

    @Test
    public void dealPageHasTheDealAndItsImageUrl() throws Exception {
        JsonObject ns = ns(AppHost.page(AppHost.open("deal", "d1")));

        assertEquals("Two for one", ns.getAsJsonObject("deal").get("title").getAsString());
        // The deal's image URL is built from the account URL and the image id, with 320 by 480 in
        // the path, e.g. img1 becomes .../images/id/img1/resized/width/320/height/480.
        assertEquals(AppHost.config().getAccountUrl() + "/images/id/img1/resized/width/320/height/480",
                ns.get("image").getAsString());
    }

    @Test
    public void alertPageHasTheAlert() throws Exception {
        JsonObject ns = ns(AppHost.page(AppHost.open("alert", "a1")));

        assertEquals("Line 2 delayed", ns.getAsJsonObject("alert").get("title").getAsString());
    }

    private static HtmlLayoutView.WebInterface android(Activity activity) {
        WebView webView = AppHost.find(activity.getWindow().getDecorView(), WebView.class);
        // The bridge object is registered under the name "Android", the one the page's script
        // uses.
        return (HtmlLayoutView.WebInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    /**
     * Calls pageReady on a thread of its own, as the WebView's bridge does, and returns the call the
     * page then gets, which comes on the main thread only.
     */
    private static String callback(Activity activity) throws Exception {
        HtmlLayoutView.WebInterface android = android(activity);
        WebView webView = AppHost.find(activity.getWindow().getDecorView(), WebView.class);
        String before = shadowOf(webView).getLastLoadedUrl();
        Thread bridge = new Thread(android::pageReady);
        bridge.start();
        bridge.join();
        // Nothing has been loaded yet when the bridge thread ends, which shows the reply is posted
        // to the main looper and not run on the caller's thread.
        assertEquals(before, shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static Intent camera(Activity activity, String callbackId) {
        // "uploaded" is the page function the reply calls, and the callback id becomes its first
        // argument; the idle runs the camera request posted to the main thread.
        android(activity).loadImage("uploaded", callbackId);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedAndItsIdHandedToThePage() throws Exception {
        Activity activity = AppHost.open("layout", "layout.json");
        // The camera feature must be on before loadImage, or the page gets the no-camera failure
        // instead of a camera intent.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The page's script reaches only the methods marked for the bridge.
        assertTrue(HtmlLayoutView.WebInterface.class.getMethod("pageReady").isAnnotationPresent(JavascriptInterface.class));
        assertTrue(HtmlLayoutView.WebInterface.class.getMethod("loadImage", String.class, String.class)
                .isAnnotationPresent(JavascriptInterface.class));
        Intent camera = camera(activity, "7");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        byte[] photo = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        // Writes the bytes where EXTRA_OUTPUT points, as a camera would.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(photo);
        }
        // RESULT_OK sends the file to the server; settle() waits for that upload to finish.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.settle();

        String call = callback(activity);
        assertTrue(call, call.startsWith("javascript:uploaded('7',{\"state\":\"success\",\"imageId\":\""));
        // The 11 skipped characters are the text "imageId":" itself, and the id ends at the last
        // quote, so ...,"imageId":"abc"}) gives abc.
        String imageId = call.substring(call.indexOf("\"imageId\":\"") + 11, call.lastIndexOf('"'));
        // The server must hold exactly the bytes the camera wrote.
        assertArrayEquals(photo, AppHost.server.imageOf(imageId));
    }

    @Test
    public void aPhotoThatCannotBeTakenOrSentFails() throws Exception {
        Activity activity = AppHost.open("layout", "layout.json");
        // Without a camera, the failure reply is posted at once and no activity is started.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        android(activity).loadImage("uploaded", "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(callback(activity).contains("{\"state\":\"failed\",\"reason\":\"No camera available on device.\"}"));

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Intent camera = camera(activity, "2");
        // The camera wrote nothing.
        assertTrue(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.settle();
        String call = callback(activity);
        assertTrue(call, call.contains("'2',{\"state\":\"failed\",\"reason\":\"Upload Failed.  Please Try Again.\"}"));
        assertFalse(call.contains("success"));

        // The user backs out of the camera.
        shadowOf(activity).receiveResult(camera(activity, "3"), Activity.RESULT_CANCELED, null);
        AppHost.settle();
        call = callback(activity);
        assertTrue(call, call.startsWith("javascript:uploaded('3',{\"state\":\"failed\""));
    }
}
