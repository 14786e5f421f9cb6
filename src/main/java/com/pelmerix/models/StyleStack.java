/*
 * Layers styles as a linked chain in which each node holds one Style and a link to the node
 * beneath it. push adds a node on top and leaves existing nodes unchanged. style() resolves the
 * chain from the bottom up: it turns the merged style below and this node's Style into Gson JSON
 * trees, merges them with overlayElement and converts the result back into a new Style.
 */
package com.pelmerix.models;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class StyleStack {
    private Style style;
    private StyleStack styleStack;

    public StyleStack(Style style) {
        setStyle(style);
    }

    public StyleStack(Style style, StyleStack styleStack) {
        setStyle(style);
        setStyleStack(styleStack);
    }

    /**
     * Merge rules: when one side is null the other is returned; overlay wins for primitives, JSON
     * null and mismatched types; arrays join base then overlay, so [1] with overlay [2] gives [1,
     * 2]; objects merge key by key recursively, keeping base-only keys.
     */
    static JsonElement overlayElement(JsonElement base, JsonElement overlay) {
        JsonElement ret;
        if (base == null) {
            ret = overlay;
        } else if (overlay == null) {
            ret = base;
        } else if (overlay.isJsonNull() || overlay.isJsonPrimitive()) {
            ret = overlay;
        } else if (overlay.isJsonArray()) {
            if (base.isJsonArray()) {
                JsonArray retArr = new JsonArray();
                retArr.addAll(base.getAsJsonArray());
                retArr.addAll(overlay.getAsJsonArray());
                ret = retArr;
            } else {
                ret = overlay;
            }
        } else if (overlay.isJsonObject()) {
            if (base.isJsonObject()) {
                JsonObject obj = overlay.getAsJsonObject();
                JsonObject bobj = base.getAsJsonObject();
                JsonObject nobj = new JsonObject();
                for (Map.Entry<String, JsonElement> e: obj.entrySet()) {
                    String key = e.getKey();
                    JsonElement bv = bobj.get(key);
                    JsonElement v = overlayElement(bv, e.getValue());
                    nobj.add(key, v);
                }
                for (Map.Entry<String, JsonElement> e: bobj.entrySet()) {
                    String key = e.getKey();
                    if (!nobj.has(key)) {
                        nobj.add(key, e.getValue());
                    }
                }
                ret = nobj;
            } else {
                ret = overlay;
            }
        } else {
            ret = null;
        }
        return ret;
    }

    public Style style() {
        Style ret;
        // The bottom node's Style is returned as is, not copied, and may be null.
        if (getStyleStack() == null) {
            ret = getStyle();
        } else {
            // Recursion resolves every lower layer first, so each layer with a non-null Style
            // costs one JSON round trip.
            Style base = getStyleStack().style();
            if (getStyle() == null) {
                // A node with no Style passes the merged base through, or a new empty Style when
                // the base is null.
                ret = base == null ? new Style() : base;
            } else {
                Gson g = new Gson();
                JsonElement baseElem = g.toJsonTree(base);
                // Gson reads fields rather than getters and skips null fields by default, so unset
                // overlay fields keep base values and getter defaults such as Color.WHITE never
                // enter the merge.
                JsonElement overlayElem = g.toJsonTree(getStyle());
                JsonElement r = overlayElement(baseElem, overlayElem);
                // The result is a new object, so changing it does not alter any layer.
                ret = g.fromJson(r, Style.class);
            }
        }
        return ret;
    }

    /**
     * This node becomes the base of the new node and can still be resolved on its own.
     */
    public StyleStack push(Style style) {
        return new StyleStack(style, this);
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public StyleStack getStyleStack() {
        return styleStack;
    }

    public void setStyleStack(StyleStack styleStack) {
        this.styleStack = styleStack;
    }
}
