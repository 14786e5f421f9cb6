/*
 * Tabbed counterpart of the asset screen base. It only holds an HTTP client, an account service
 * and an asset service with their accessors. Nothing here creates or releases them, so a subclass
 * must set them itself and supply its Config through getConfig.
 */
package com.evnodex.android.account;

import android.app.TabActivity;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;

import com.evnodex.android.account.model.Config;
import com.evnodex.android.account.ws.AccountService;
import com.evnodex.android.account.ws.AssetService;

public abstract class BaseTabbedActivity extends TabActivity {
    private AndroidHttpClient httpClient;
    private AccountService accountService;
    private AssetService assetService;
 
    /**
     * Each subclass decides where its configuration comes from.
     */
    public abstract Config getConfig();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    public AndroidHttpClient getHttpClient() {
        return httpClient;
    }

    
    public void setHttpClient(AndroidHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    
    public AccountService getAccountService() {
        return accountService;
    }

    
    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }


    
    public AssetService getAssetService() {
        return assetService;
    }


    
    public void setAssetService(AssetService assetService) {
        this.assetService = assetService;
    }

}
