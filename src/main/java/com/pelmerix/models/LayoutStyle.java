/*
 * Data holder for one layout: script and stylesheet string lists, a template string and a Style.
 * The two list getters never return null, because a missing list is replaced by a new empty list
 * that is kept in the field. Template and style have no defaults and may be null.
 */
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
        // A null list is replaced by a stored empty one, so what is added to it stays.
        if (javascript == null) {
            javascript = new ArrayList<String>();
        }
        return javascript;
    }

    public void setJavascript(List<String> javascript) {
        this.javascript = javascript;
    }

    /**
     * Same lazy empty-list rule as getJavascript, so items added to the returned list persist.
     */
    public List<String> getStylesheet() {
        if (stylesheet == null) {
            stylesheet = new ArrayList<String>();
        }
        return stylesheet;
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
