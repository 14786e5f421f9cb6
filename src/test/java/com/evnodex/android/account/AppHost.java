/*
 * Gives the Robolectric tests and the launcher one shared harness. start() brings up an
 * AccountServer over the app's config and the content folder once per JVM, then clears
 * IdentityService's static instance so identity() can build and register a new one for each test.
 * The app's requests run on AsyncTask's pool and report back through the main looper, so both
 * settle methods alternate idling the main looper with short sleeps. One stops when a condition
 * holds; the other stops when the looper and the pool stay quiet. The other helpers read what a
 * screen shows: the page a WebView received, the tab titles, the visible texts, and the first view
 * of a given class.
 */
package com.evnodex.android.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.pelmerix.models.Style;
import com.evnodex.android.account.model.Config;
import com.evnodex.android.account.view.IntentFactory;
import com.evnodex.android.account.ws.IdentityService;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import accountserver.AccountServer;

/**
 * What the tests and the launcher share: the account server stand-in on this machine, a fresh
 * identity for each test, the main looper run until the app's requests settle, and a screen's text.
 */
public final class AppHost {
    /**
     * Resolved against the working directory, so tests must run from the module root; both start()
     * and config() read this file.
     */
    static final File CONFIG = new File("src/main/assets/config.json");
    /**
     * The folder the server serves; baseStyle() reads assets/info.json beneath it.
     */
    static final File CONTENT = new File("stubs/accountserver/content");
    /**
     * Static, so it lives across tests in one JVM; it stays null when another process already
     * holds the port, and callers of tokenOf or imageOf then get a NullPointerException.
     */
    static AccountServer server;

    private AppHost() {
    }

    /** Starts the stand-in once, and forgets the identity the last test registered. */
    public static void start() throws Exception {
        // Only the first call in a JVM builds the server; later calls reuse it.
        if (server == null) {
            try {
                server = new AccountServer(CONFIG, CONTENT);
                server.start();
            } catch (BindException e) {
                System.err.println("Using the account server already listening on this machine");
            }
        }
        // Clears the private static sharedIdentityService by reflection so no instance from an
        // earlier test is left in it; start() must therefore run before identity().
        Field shared = IdentityService.class.getDeclaredField("sharedIdentityService");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static Config config() throws IOException {
        return new Gson().fromJson(new FileReader(CONFIG), Config.class);
    }

    /** The account's own style, as info.json serves it. */
    public static Style baseStyle() throws IOException {
        // Takes the "style" member of info.json's top-level object and maps only that member to
        // Style; getAsJsonObject throws if the top level is not an object.
        return new Gson().fromJson(JsonParser.parseReader(new FileReader(new File(CONTENT, "assets/info.json")))
                .getAsJsonObject().get("style"), Style.class);
    }

    /** Registers install and user with the stand-in, as the app does at its start. */
    public static IdentityService identity() throws IOException {
        IdentityService.createIdentityService(context(), config());
        final IdentityService identityService = IdentityService.sharedIdentityService();
        // Returns only after both the install/user registration and the user-data request have
        // answered, or fails with an AssertionError after ten seconds.
        settle(() -> identityService.getIdentity().getUserId() != null && identityService.getUserData() != null);
        return identityService;
    }

    /** Opens the screen IntentFactory makes for a type, as a tap on an item does. */
    public static Activity open(String type, String content) throws IOException {
        // The base style and the config go into the intent so the target screen receives them, as
        // it would when the app opens it.
        Intent intent = IntentFactory.intent(context(), type, content, baseStyle(), config());
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            // Needs an explicit component; the class is loaded by name so any Activity the intent
            // names can be built.
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() drives the activity through create, start and resume before settle() lets
            // the requests it started finish.
            ActivityController<Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            // A missing class becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void settle(BooleanSupplier condition) {
        // The condition is tested before each step, so a condition that already holds returns
        // after the final idle alone.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The app did not settle");
            }
            step();
        }
        // One last idle runs whatever the final response posted, so the caller sees its effects
        // and not just the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until, for half a second, nothing has reached it and no request of the
     * app's is running or queued (HttpRequestTask runs on AsyncTask's thread pool).
     */
    public static void settle() {
        // The cast holds because the framework's THREAD_POOL_EXECUTOR is a ThreadPoolExecutor;
        // only that type exposes the active count and the queue.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long quietSince = System.currentTimeMillis();
        // Any sign of work resets quietSince, so the loop ends only after 500 ms without any. With
        // 20 ms steps that is at least about 25 quiet steps. Unlike settle(condition), this loop
        // has no deadline.
        while (System.currentTimeMillis() - quietSince < 500) {
            if (!shadowOf(Looper.getMainLooper()).isIdle() || requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()) {
                quietSince = System.currentTimeMillis();
            }
            step();
        }
    }

    private static void step() {
        // Runs every main-looper task that is due; the sleep that follows gives pool threads time
        // to finish and post their results.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    /** The HTML page an HtmlLayoutView or WebView last loaded, or the URL it was told to load. */
    public static String page(Activity activity) {
        // Searches from the decor view, so it finds the first WebView anywhere in the window.
        WebView webView = find(activity.getWindow().getDecorView(), WebView.class);
        if (webView == null) {
            return null;
        }
        // Data passed to loadDataWithBaseURL takes precedence over a URL. A later loadUrl, such as
        // a javascript: call, does not change what this returns while data was loaded.
        if (shadowOf(webView).getLastLoadDataWithBaseURL() != null) {
            return shadowOf(webView).getLastLoadDataWithBaseURL().data;
        }
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The titles the tab indicators show. */
    public static List<String> titles(TabActivity activity) {
        List<String> titles = new ArrayList<String>();
        TabWidget tabs = activity.getTabHost().getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Expects every indicator to hold the standard android.R.id.title TextView.
            titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        return titles;
    }

    /** Every non-empty text on the screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Buttons and EditTexts are TextViews, so their text counts too. Only the view's own
        // visibility is checked, not that of its parents.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Recursion is depth-first in child order, which gives the layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The host's media scanner, which Android asks to scan the file a camera intent names (for an
     * app that targets SDK 29 or lower): it hands the file back as its own file Uri.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * arg is the path of the file to scan; the result hands it back under EXTRA_STREAM as a
         * file Uri. PagesTest registers this provider under MediaStore.AUTHORITY.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return result;
        }

        @Override
        public boolean onCreate() {
            // Reports a successful creation; the remaining operations return null or 0 because
            // only call is used.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Depth-first: returns the view itself when it is of the type, otherwise the first match in
     * child order, or null when there is none.
     */
    public static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
