/*
 * Renders one sponsor through the HTML layout base class, supplying its image as the only image
 * asset and the sponsor, serialised by Gson under the key "sponsor", as the context.
 */
package com.evnodex.android.account.view;

import android.content.Context;

import com.pelmerix.models.Sponsor;
import com.pelmerix.models.Style;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evnodex.android.account.ws.AssetService;

import java.util.Collections;
import java.util.List;

public class SponsorView extends HtmlLayoutView {

    private static final String SPONSOR = "sponsor";

    private Sponsor sponsor;

    public SponsorView(Context context, AssetService assetService, Style style, Sponsor sponsor) {
        // The sponsor's style is read before the field is set, so a null sponsor fails here;
        // load() follows setSponsor so the overrides read the stored sponsor.
        super(context, assetService, style, sponsor.getStyle(), SPONSOR);
        setSponsor(sponsor);
        load();
    }

    @Override
    protected List<String> imageAssets() {
        return getSponsor().getImage() != null ? Collections.singletonList(getSponsor().getImage()) :
                Collections.<String>emptyList();
    }

    @Override
    protected JsonObject context() {
        JsonObject jsonObject = new JsonObject();
        Gson gson = new Gson();
        jsonObject.add(SPONSOR, gson.toJsonTree(getSponsor()));
        return jsonObject;
    }

    public Sponsor getSponsor() {
        return sponsor;
    }

    public void setSponsor(Sponsor sponsor) {
        this.sponsor = sponsor;
    }
}
