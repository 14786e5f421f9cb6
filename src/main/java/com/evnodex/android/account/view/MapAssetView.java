/*
 * Shows a MapAsset through the HtmlLayoutView base, under the name map, with the asset's own style
 * over the base style. It supplies two things to the base: the asset's location strings as the
 * JSON assets to load, and a JSON context. The context holds the whole MapAsset under map and,
 * when the device has one, its last known position under location.
 */
package com.evnodex.android.account.view;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.pelmerix.models.LatLong;
import com.pelmerix.models.Style;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evnodex.android.account.model.MapAsset;
import com.evnodex.android.account.ws.AssetService;

import java.util.ArrayList;
import java.util.List;

public class MapAssetView extends HtmlLayoutView {
    static final String MAP = "map";
    static final String LOCATION = "location";

    private MapAsset mapAsset;

    public MapAssetView(Context context, AssetService assetService, Style baseStyle, MapAsset mapAsset) {
        super(context,
              assetService,
              baseStyle,
              mapAsset.getStyle(),
              MAP);
        // load() follows setMapAsset because jsonAssets and context both read the map asset, which
        // is null until it is set.
        setMapAsset(mapAsset);
        load();

    }

    @Override
    protected List<String> jsonAssets() {
        // Builds a new list, so the base gets its own list rather than the asset's.
        List<String> result = new ArrayList<String>();
        for (String location : getMapAsset().getLocations()) {
            result.add(location);
        }
        return result;
    }

    @Override
    protected JsonObject context() {
        JsonObject result = new JsonObject();
        Gson gson = new Gson();
        result.add(MAP, gson.toJsonTree(getMapAsset()));
        
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        
        // Only enabled providers are searched. The first one with a cached fix wins, and no fresh
        // fix is requested, so a device with none leaves location out of the context.
        List<String> providers = locationManager.getProviders(true);
        
        // Use the first enabled provider that has a last known location
        Location location = null;
        for (String provider : providers) {
            location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                break;
            }
        }
        if (location != null) {
            LatLong latLong = new LatLong();
            // Degrees are narrowed from double to float to fit LatLong.
            latLong.setLatitude((float)location.getLatitude());
            latLong.setLongitude((float)location.getLongitude());
            
            result.add(LOCATION, gson.toJsonTree(latLong));
        }
        return result;
    }

    public MapAsset getMapAsset() {
        return mapAsset;
    }

    public void setMapAsset(MapAsset mapAsset) {
        this.mapAsset = mapAsset;
    }
}
