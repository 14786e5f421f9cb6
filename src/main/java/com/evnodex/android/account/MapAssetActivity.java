/*
 * Each call to setObject builds a fresh MapAssetView from the MapAsset, the asset service and the
 * base style, and makes it the whole content view.
 */
package com.evnodex.android.account;

import com.evnodex.android.account.model.MapAsset;
import com.evnodex.android.account.view.MapAssetView;

public class MapAssetActivity extends AssetActivity<MapAsset> {

    public MapAssetActivity() {
        super(MapAsset.class);
    }

    @Override
    public void setObject(MapAsset object) {
        MapAssetView view = new MapAssetView(this, getAssetService(), getBaseStyle(), object);
        setContentView(view);
    }
}
