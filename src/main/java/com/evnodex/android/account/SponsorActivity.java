/*
 * Shows a Sponsor as a SponsorView; the constructor passes Sponsor.class to AssetActivity, and
 * setObject builds the view from the sponsor, the asset service and the base style and makes it
 * the whole content.
 */
package com.evnodex.android.account;

import android.util.Log;

import com.pelmerix.models.Sponsor;
import com.evnodex.android.account.view.SponsorView;

public class SponsorActivity extends AssetActivity<Sponsor> {

    private static final String TAG = "SponsorActivity";

    public SponsorActivity() {
        super(Sponsor.class);
    }

    @Override
    public void setObject(Sponsor object) {
        Log.i(TAG, "Loaded sponsor: " + object.getTitle());
        SponsorView view = new SponsorView(this, getAssetService(), getBaseStyle(), object);
        setContentView(view);
    }
}
