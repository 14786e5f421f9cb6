/*
 * Shows a fixed HTML string through the HTML layout base class, with no item style of its own and
 * a context holding the string as a primitive under the key "html".
 */
package com.evnodex.android.account.view;

import android.content.Context;

import com.pelmerix.models.Style;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evnodex.android.account.ws.AssetService;

public class StaticHtmlView extends HtmlLayoutView {

    private static final String HTML = "html";

    private String html;

    public StaticHtmlView(Context context, AssetService assetService, Style style, String html) {
        // No per-item style is passed, only the shared one.
        super(context, assetService, style, null, HTML);
        setHtml(html);
        load();
    }

    @Override
    protected JsonObject context() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add(HTML, new JsonPrimitive(getHtml()));
        return jsonObject;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
