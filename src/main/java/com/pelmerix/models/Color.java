/*
 * An RGBA colour with each channel a boxed Double meant to run from 0 to 1. Any channel may be
 * absent, but only alpha gets a default when read.
 */
package com.pelmerix.models;

public class Color {
    public static final Color WHITE = new Color(1.0, 1.0, 1.0, 1.0);
    public static final Color BLACK = new Color(0.0, 0.0, 0.0, 1.0);

    private Double red;
    private Double green;
    private Double blue;
    private Double alpha;

    public Color() {
    }

    public Color(Double red, Double green, Double blue, Double alpha) {
        setRed(red);
        setGreen(green);
        setBlue(blue);
        setAlpha(alpha);
    }

    /**
     * CSS form "#rrggbb"; each channel in 0..1 is scaled to 0..255 and truncated, as StyleHelper
     * does. Alpha is left out.
     */
    public String asHexString() {
        // Red 1.0, green 0.5 and blue 0 give 255, 127 and 0, so "#ff7f00"; the cast turns 127.5
        // into 127.
        return String.format("#%02x%02x%02x", (int) (255 * getRed()), (int) (255 * getGreen()), (int) (255 * getBlue()));
    }

    public Double getRed() {
        return red;
    }

    public void setRed(Double red) {
        this.red = red;
    }

    public Double getGreen() {
        return green;
    }

    public void setGreen(Double green) {
        this.green = green;
    }

    public Double getBlue() {
        return blue;
    }

    public void setBlue(Double blue) {
        this.blue = blue;
    }

    public Double getAlpha() {
        // Served colours leave alpha out: an unset alpha is opaque.
        return alpha == null ? 1.0 : alpha;
    }

    public void setAlpha(Double alpha) {
        this.alpha = alpha;
    }
}
