/*
 * Builds the app's top-level tabs from assets and server data. onCreate loads config.json from the
 * app assets, creates the identity service, HTTP client and account and asset services, registers
 * for GCM push and starts the location service. Each onResume fetches info.json; AccountHandler
 * stores it and, for a tabs view, fetches the Tabs asset, whose TabsHandler calls update() to
 * rebuild the tabs with styles from the account and then the tabs. For a deals tab, update() also
 * fetches its notifications, and NotificationHandler appends their count to that tab's label.
 */
package com.evnodex.android.account;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelmerix.models.AccountInfo;
import com.pelmerix.models.Notification;
import com.pelmerix.models.StyleStack;
import com.pelmerix.models.Tab;
import com.pelmerix.models.Tabs;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.evnodex.android.account.model.Config;
import com.evnodex.android.account.view.IntentFactory;
import com.evnodex.android.account.ws.AccountServices;
import com.evnodex.android.account.ws.AssetService;
import com.evnodex.android.account.ws.BasicFailureHandler;
import com.evnodex.android.account.ws.GetHandler;
import com.evnodex.android.account.ws.IdentityService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public abstract class TabbedAccountActivity extends BaseTabbedActivity {

    private static final String TAG = "TabbedAccountActivity";
    /**
     * Asset path fetched on each resume; its AccountInfo gives the bottom style for every tab and
     * points to the Tabs asset.
     */
    private static final String INFO_ASSET = "info.json";
    /**
     * Tabs of this type are left out of the tab host.
     */
    private static final String GAME = "game";
    private AccountInfo accountInfo;
    private Config config;

    /**
     * Builds the path for a user's deal notifications, e.g. install a1 and user u7 give
     * /deals/installs/id/a1/users/id/u7/notifications.
     */
    public static String dealNotificationsUrl(String installId, String userId) {
        return "/deals/installs/id/" + installId + "/users/id/" + userId + "/notifications";
    }

    private IdentityService identityService;
    private Tabs tabs;
    /**
     * Bitmaps decoded by ImageHandler, keyed by the resource path they were fetched from.
     */
    private Map<String, Bitmap> imageMap = new HashMap<String, Bitmap>();

    /**
     * Rebuilds every tab from the stored Tabs; TabsHandler calls it after storing them, and the
     * Tabs are only requested once AccountHandler has stored the AccountInfo that the style stack
     * reads.
     */
    public void update() {
        TabHost tabHost = getTabHost();
        int oldIndex = tabHost.getCurrentTab();
        tabHost.setCurrentTab(0); // Just incase we're looking at the evicted tab

        tabHost.clearAllTabs();
        // The bottom of the stack is the account's style, not a style from an intent.
        StyleStack styles = new StyleStack(getAccountInfo().getStyle());
        styles = styles.push(getTabs().getStyle());
        // hostIndex counts tabs actually added to the host, while listIndex is the position in the
        // Tabs list. For [game, deals], deals gets listIndex 1 and hostIndex 0.
        int hostIndex = 0;
        int listIndex = -1;
        for (Tab tab : getTabs().getTabs()) {
            // Incremented before the game check so listIndex stays aligned with list positions,
            // even for skipped entries.
            listIndex++;
            if (tab.getType().equals(GAME)) {
                continue;
            }

            Intent intent;
            // Website tabs are built here rather than by IntentFactory, passing the URL, the
            // merged style and the config to WebActivity as extras.
            if (tab.getType().equals("website")) {
                intent = new Intent(this, WebActivity.class);
                intent.putExtra(WebActivity.URL, tab.getContent());
                IntentFactory.putJsonExtra(intent, WebActivity.BASE_STYLE, styles.style());
                IntentFactory.putJsonExtra(intent, WebActivity.CONFIG, config);
            } else {
                // Other types go to IntentFactory, and the null check below covers a type it
                // returns no intent for.
                intent = IntentFactory.intent(this, tab.getType(), tab.getContent(), styles.style(), getConfig());
            }
            // A tab with no screen is skipped like the game, since a tab without content cannot open.
            if (intent == null) {
                continue;
            }
            TabHost.TabSpec spec = tabHost.newTabSpec(tab.getTitle()).setContent(intent).setIndicator(tab.getTitle(), null);
            tabHost.addTab(spec);
            // The request is sent only after addTab, so the widget child at hostIndex already
            // exists.
            if (tab.getType().equals("deals")) {
                String path = dealNotificationsUrl(getIdentityService().getIdentity().getInstallId(), getIdentityService()
                        .getIdentity().getUserId());
                // The first argument is the host position and the second the list position. In the
                // handler, getHostIndex() addresses the tab widget and getListIndex() addresses the
                // Tabs list.
                NotificationHandler handler = new NotificationHandler(hostIndex, listIndex);
                getAccountService().get(path, Notification[].class, handler);
            }
            // Reached only for tabs that were added, so hostIndex equals the number of tabs now in
            // the host.
            hostIndex++;
        }
        tabHost.setCurrentTab(oldIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabbed);
        
        Resources resources = getResources();
        AssetManager assets = resources.getAssets();
        // Stays null if config.json cannot be opened or read.
        Config config = null;
        try {
            InputStream stream = assets.open("config.json");
            InputStreamReader reader = new InputStreamReader(stream);
            Gson gson = new Gson();
            config = gson.fromJson(reader, Config.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        setConfig(config);
        Log.i(TAG, "Account Id: " + config.getAccountId());
        IdentityService.createIdentityService(this, config);
        // The null checks keep an existing client and services; they are released only in
        // onDestroy, so they survive stop and start.
        if (getHttpClient() == null) {
            setHttpClient(AndroidHttpClient.newInstance("EvnoDexAccount", this));
        }
        if (getAccountService() == null) {
            setAccountService(AccountServices.remoteAccountService(this, getHttpClient(), config));
            setAssetService(new AssetService(config, getAccountService()));
        }
        // The identity service created above is read back through the shared accessor.
        setIdentityService(IdentityService.sharedIdentityService());
        
        // GCM Stuff
        GCMIntentService.setIdentityService(getIdentityService());
        // Passes the identity service and this activity's concrete class to GCMIntentService
        // through its static setters.
        GCMIntentService.setActivityClass(getClass());
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        
        // GCMRegistrar reports no registration as an empty string, so register is called only in
        // that case.
        final String regId = GCMRegistrar.getRegistrationId(this);
        if (regId.equals("")) {
            Log.d(TAG, "Attempting to register");
            GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
        } else {
            Log.v(TAG, "Already registered");
        }
        
        startService(new Intent(this, LocationUpdaterService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sends the registration on every start, not only when a new id is obtained.
        GCMIntentService.sendRegistration(this);
    }
    
    @Override
    protected void onDestroy() {
        // Client and services are released in onDestroy rather than onStop, matching their
        // creation in onCreate.
        getAccountService().shutdown();
        setAccountService(null);
        getHttpClient().close();
        setHttpClient(null);
        GCMRegistrar.onDestroy(this);
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        AccountHandler accountHandler = new AccountHandler();
        // Each resume restarts the chain of AccountHandler, TabsHandler and update(), so tabs and
        // notification counts refresh whenever the screen returns.
        getAssetService().get(INFO_ASSET, AccountInfo.class, accountHandler);
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public IdentityService getIdentityService() {
        return identityService;
    }

    public void setIdentityService(IdentityService identityService) {
        this.identityService = identityService;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Tabs getTabs() {
        return tabs;
    }

    public void setTabs(Tabs tabs) {
        this.tabs = tabs;
    }

    public Map<String, Bitmap> getImageMap() {
        return imageMap;
    }

    public void setImageMap(Map<String, Bitmap> imageMap) {
        this.imageMap = imageMap;
    }
    
    /*** Inner Classes ***/

    public class AccountHandler extends BasicFailureHandler implements GetHandler<AccountInfo> {

        public void success(String resourcePath, AccountInfo accountInfo) {
            Log.i(TAG, accountInfo.getName());
            setAccountInfo(accountInfo);
            // A missing view, or a view whose type is not tabs, leaves the tab host unchanged.
            if (accountInfo.getView() != null) {
                AccountInfo.View view = accountInfo.getView();
                if (view.getType().equals("tabs")) {
                    Log.i(TAG, "Loading main menu: " + view.getContent());
                    getAssetService().get(view.getContent(), Tabs.class, new TabsHandler());
                }
            }
        }
    }

    public class ImageHandler extends BasicFailureHandler implements GetHandler<byte[]> {

        public void success(String resourcePath, byte[] result) {
            Log.d(TAG, "Got image");
            Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0 , result.length);
            // Every decoded image triggers a full rebuild of the tabs.
            getImageMap().put(resourcePath, bitmap);
            update();
        }
    }
    
    public class TabsHandler extends BasicFailureHandler implements GetHandler<Tabs> {
        public void success(String resourcePath, Tabs tabs) {
            setTabs(tabs);
            update();
        }
    }
    
    public class NotificationHandler extends BasicFailureHandler implements GetHandler<Notification[]> {
        private int hostIndex;
        private int listIndex;

        public NotificationHandler(int hostIndex, int listIndex) {
            setHostIndex(hostIndex);
            setListIndex(listIndex);
        }

        public void success(String resourcePath, Notification[] result) {
            // The title comes from the Tabs list by position, so a deals tab titled Deals with 3
            // notifications reads Deals (3).
            String title = getTabs().getTabs().get(getListIndex()).getTitle();
            title = title + " (" + result.length + ")";
            Log.i(TAG, "Updating tab: " + title);
            // The label is the TextView with the platform title id inside the indicator view at
            // the host position.
            TextView tab = (TextView) getTabHost().getTabWidget().getChildAt(getHostIndex()).findViewById(android.R.id.title);
            tab.setText(title);
        }

        public int getHostIndex() {
            return hostIndex;
        }

        public void setHostIndex(int hostIndex) {
            this.hostIndex = hostIndex;
        }

        public int getListIndex() {
            return listIndex;
        }

        public void setListIndex(int listIndex) {
            this.listIndex = listIndex;
        }
    }
}
