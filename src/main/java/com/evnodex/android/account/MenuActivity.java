/*
 * Builds its MenuView once, in onCreate after super.onCreate, from the asset service, the shared
 * identity service and whatever getAsset returns. There is no setObject, so nothing rebuilds the
 * view later.
 */
package com.evnodex.android.account;

import android.os.Bundle;

import com.evnodex.android.account.view.MenuView;
import com.evnodex.android.account.ws.IdentityService;

/**
 * Shows the Menu asset named by the intent; the MenuView loads it itself.
 */
public class MenuActivity extends BaseAssetActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenuView menuView = new MenuView(this, getAssetService(), IdentityService.sharedIdentityService(), getAsset(), getBaseStyle());
        setContentView(menuView);
    }
}
