package com.pelmerix.models;

import java.util.ArrayList;
import java.util.List;

public class LayoutStyle {
    public static final String ALL = "all";

    private List<String> javascript;
    private List<String> stylesheet;
    private String template;
    private Style style;

    public List<String> getJavascript() {
        // A null list yields a fresh empty list that is not stored, so adding to it changes
        // nothing.
        return javascript == null ? new ArrayList<String>() : javascript;
    }

    public void setJavascript(List<String> javascript) {
        this.javascript = javascript;
    }

    public List<String> getStylesheet() {
        return stylesheet == null ? new ArrayList<String>() : stylesheet;
    }

    public void setStylesheet(List<String> stylesheet) {
        this.stylesheet = stylesheet;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }
}
