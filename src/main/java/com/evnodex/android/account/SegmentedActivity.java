/*
 * Shows a tabbed screen whose tabs come from a Segmented asset named in the launching intent.
 * onCreate reads the asset name, base style and config from intent extras, onStart builds an HTTP
 * client, account service and asset service from that config, and onResume asks the asset service
 * for the Segmented. When the fetch succeeds, GetObjectHandler stores it and update() rebuilds the
 * tabs, each item's screen made by IntentFactory. onStop shuts the account service and closes the
 * client, so each start builds new ones.
 */
package com.evnodex.android.account;

import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.pelmerix.models.Segmented;
import com.pelmerix.models.SegmentedItem;
import com.pelmerix.models.Style;
import com.pelmerix.models.StyleStack;
import com.google.gson.Gson;
import com.evnodex.android.account.model.Config;
import com.evnodex.android.account.view.IntentFactory;
import com.evnodex.android.account.ws.AccountServices;
import com.evnodex.android.account.ws.AssetService;
import com.evnodex.android.account.ws.BasicFailureHandler;
import com.evnodex.android.account.ws.GetHandler;

public class SegmentedActivity extends BaseTabbedActivity {
    public static final String ASSET = "asset";
    public static final String BASE_STYLE = "baseStyle";
    public static final String CONFIG = "config";

    private static final String TAG = "SegmentedActivity";

    private Segmented segmented;
    private String asset;
    private Style baseStyle;
    private Config config;

    /**
     * Reads a string extra and parses it with Gson into the given type, so the sender must have
     * stored that value as JSON text under the same key.
     */
    protected <V> V getJsonExtra(String name, Class<V> type) {
        String data = getIntent().getStringExtra(name);
        Gson gson = new Gson();
        return gson.fromJson(data, type);
    }

    /**
     * Rebuilds every tab from the current Segmented. It is called from the asset handler, so
     * getSegmented() must already be set.
     */
    public synchronized void update() {
        TabHost tabHost = getTabHost();
        // The current position is saved so the same index can be reselected once the tabs are
        // rebuilt.
        int oldIndex = tabHost.getCurrentTab();
        tabHost.setCurrentTab(0); // Just incase we're looking at the evicted tab

        tabHost.clearAllTabs();
        // Styles layer from the base style passed in the intent, then the Segmented's own style,
        // then each item's style; each item's push goes to itemStyles and styles is not reassigned
        // in the loop.
        StyleStack styles = new StyleStack(getBaseStyle());
        styles = styles.push(getSegmented().getStyle());
        for (SegmentedItem item : getSegmented().getItems()) {
            StyleStack itemStyles = styles.push(item.getStyle());
            Intent intent = IntentFactory.intent(this, item.getType(), item.getContent(), itemStyles.style(), getConfig());
            // An item with no screen gets no tab, since a tab without content cannot open.
            if (intent == null) {
                Log.w(TAG, "Intent was null for: " + item.getTitle());
                continue;
            }
            // The item title serves as both the tab tag and its label, with no icon.
            TabHost.TabSpec spec = tabHost.newTabSpec(item.getTitle()).setContent(intent).setIndicator(item.getTitle(), null);
            if (spec == null) {
                Log.e(TAG, "Spec was null for: " + item.getTitle());
            }
            tabHost.addTab(spec);
        }
        tabHost.setCurrentTab(oldIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.segmented);
        
        // Only the asset name is a plain string; the style and config arrive as JSON extras.
        setAsset(getIntent().getStringExtra(ASSET));
        setBaseStyle(getJsonExtra(BASE_STYLE, Style.class));
        setConfig(getJsonExtra(CONFIG, Config.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new client and services are built on every start because onStop closes and clears
        // them.
        setHttpClient(AndroidHttpClient.newInstance("EvnoDexAccount", this));
        setAccountService(AccountServices.remoteAccountService(this, getHttpClient(), getConfig()));
        setAssetService(new AssetService(getConfig(), getAccountService()));
    }

    @Override
    protected void onStop() {
        // Services are released before super.onStop, the reverse of onStart, which creates them
        // after super.onStart.
        getAccountService().shutdown();
        setAccountService(null);
        getHttpClient().close();
        setHttpClient(null);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Fetching in onResume reloads the Segmented, and so rebuilds the tabs, each time the
        // activity returns to the foreground.
        getAssetService().get(getAsset(), Segmented.class, new GetObjectHandler());
    }
    
    /*** iVars ***/

    public Segmented getSegmented() {
        return segmented;
    }

    public void setSegmented(Segmented segmented) {
        this.segmented = segmented;
    }

    public String getAsset() {
        return asset;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public Style getBaseStyle() {
        return baseStyle;
    }

    public void setBaseStyle(Style baseStyle) {
        this.baseStyle = baseStyle;
    }

    /**
     * Overrides the base getter with the config parsed from the intent in onCreate.
     */
    @Override
    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }
    
    /*** Inner Classes ***/

    class GetObjectHandler extends BasicFailureHandler implements GetHandler<Segmented> {
        /**
         * Stores the result first because update() reads it through getSegmented().
         */
        public void success(String resourcePath, Segmented result) {
            setSegmented(result);
            update();
        }
    }
}
