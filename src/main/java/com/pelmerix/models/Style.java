/*
 * Data holder for a display style: a background color, three text styles, a string-keyed map of
 * LayoutStyle, table row settings and a free-form internal map. Only two getters supply defaults:
 * a null background gives Color.WHITE and a null title text gives a new TextStyle. Neither default
 * is stored, and the other getters may return null. StyleStack merges instances of this class
 * field by field.
 */
package com.pelmerix.models;

import java.util.Map;

public class Style {
    private Color backgroundColor;
    private TextStyle primaryText;
    private TextStyle secondaryText;
    private TextStyle titleText;
    private Map<String, LayoutStyle> layout;
    private TableRowStyle tableRow;
    private Map<String, Object> internal;

    public Color getBackgroundColor() {
        return backgroundColor == null ? Color.WHITE : backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public TextStyle getPrimaryText() {
        return primaryText;
    }

    public void setPrimaryText(TextStyle primaryText) {
        this.primaryText = primaryText;
    }

    public TextStyle getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(TextStyle secondaryText) {
        this.secondaryText = secondaryText;
    }

    /**
     * Each call on an unset title returns a separate new TextStyle, which its own getters report
     * as black text on white; edits to it are lost.
     */
    public TextStyle getTitleText() {
        return titleText == null ? new TextStyle() : titleText;
    }

    public void setTitleText(TextStyle titleText) {
        this.titleText = titleText;
    }

    public Map<String, LayoutStyle> getLayout() {
        return layout;
    }

    public void setLayout(Map<String, LayoutStyle> layout) {
        this.layout = layout;
    }

    public TableRowStyle getTableRow() {
        return tableRow;
    }

    public void setTableRow(TableRowStyle tableRow) {
        this.tableRow = tableRow;
    }

    public Map<String, Object> getInternal() {
        return internal;
    }

    public void setInternal(Map<String, Object> internal) {
        this.internal = internal;
    }
}
