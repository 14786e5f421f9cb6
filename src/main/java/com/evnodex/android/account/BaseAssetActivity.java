/*
 * Shared setup for asset screens. onCreate reads the asset id as a plain string extra and the base
 * style and config as JSON extras. It then builds an HTTP client, a remote account service using
 * that client and config, and an asset service wrapping both. Subclasses use these from onStart or
 * onResume on. onDestroy shuts the account service down and closes the client.
 */
package com.evnodex.android.account;

import android.app.Activity;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;

import com.pelmerix.models.Style;
import com.google.gson.Gson;
import com.evnodex.android.account.model.Config;
import com.evnodex.android.account.ws.AccountService;
import com.evnodex.android.account.ws.AccountServices;
import com.evnodex.android.account.ws.AssetService;

public class BaseAssetActivity extends Activity {

    private Style baseStyle;
    private String asset;
    private AccountService accountService;
    private AssetService assetService;
    /**
     * Intent extra keys read in onCreate: BASE_STYLE and CONFIG hold JSON text, while ASSET holds
     * a plain string.
     */
    public final static String BASE_STYLE = "baseStyle";
    public final static String ASSET = "asset";
    public final static String CONFIG = "config";
    private Config config;
    private AndroidHttpClient httpClient;
    
    /**
     * Parses the named string extra with Gson. A missing extra yields a null string, which Gson
     * turns into a null result instead of throwing.
     */
    protected <V> V getJsonExtra(String key, Class<V> clazz) {
        String element = getIntent().getStringExtra(key);
        Gson gson = new Gson();
        return gson.fromJson(element, clazz);
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setAsset(this.getIntent().getStringExtra(ASSET));
        this.setBaseStyle(this.getJsonExtra(BASE_STYLE, Style.class));
        this.setConfig(this.getJsonExtra(CONFIG, Config.class));
        this.setHttpClient(AndroidHttpClient.newInstance("EvnoDexAccount", this));
        // The config must already be set here, because both the account service and the asset
        // service are built from it.
        this.setAccountService(AccountServices.remoteAccountService(this, this.getHttpClient(), config));
        this.setAssetService(new AssetService(this.config, this.getAccountService()));
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        // Shuts the account service down before closing the HTTP client it was built with, then
        // clears both references.
        this.getAccountService().shutdown();
        this.setAccountService(null);
        this.getHttpClient().close();
        this.setHttpClient(null);
        super.onDestroy();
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

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public AccountService getAccountService() {
        return accountService;
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    public AndroidHttpClient getHttpClient() {
        return httpClient;
    }

    
    public void setHttpClient(AndroidHttpClient httpClient) {
        this.httpClient = httpClient;
    }


    public AssetService getAssetService() {
        return assetService;
    }


    public void setAssetService(AssetService assetService) {
        this.assetService = assetService;
    }



}
