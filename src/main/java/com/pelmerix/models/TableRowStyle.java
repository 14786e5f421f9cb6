/*
 * Table row settings whose getters fill defaults for null fields: height 44, the shared VISIBLE
 * indicator, and isOverUnder false unless layout is exactly "overUnder". Defaults are returned,
 * not stored.
 */
package com.pelmerix.models;

public class TableRowStyle {
    private static final String OVER_UNDER = "overUnder";

    private String layout;
    private Float height;
    private Indicator indicator;

    public boolean isOverUnder() {
        return layout == null ? false : layout.equals(OVER_UNDER);
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public Float getHeight() {
        return height == null ? 44f : height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Indicator getIndicator() {
        return indicator == null ? Indicator.VISIBLE : indicator;
    }

    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
    }

    public static class Indicator {
        private Boolean hidden;

        /**
         * Every row without an indicator gets this one instance, and it is mutable, so calling
         * setHidden on a returned default affects all such rows.
         */
        public static final Indicator VISIBLE = new Indicator(false);

        public Indicator(Boolean hidden) {
            setHidden(hidden);
        }

        /**
         * A null hidden counts as not hidden, the same as VISIBLE.
         */
        public boolean isHidden() {
            return getHidden() == null ? false : getHidden();
        }

        public Boolean getHidden() {
            return hidden;
        }

        public void setHidden(Boolean hidden) {
            this.hidden = hidden;
        }
    }
}
