/*
 * Text appearance settings whose getters supply black text, a white background and
 * FontStyle.DEFAULT when unset. Alignment is a free string: isAlignRight and isAlignCenter match
 * "right" and "center" exactly and case-sensitively, and any other value, null included, counts as
 * neither.
 */
package com.pelmerix.models;

public class TextStyle {
    public static final String CENTER = "center";
    public static final String RIGHT = "right";

    private String align;
    private Color color;
    private Color backgroundColor;
    private FontStyle font;

    /**
     * A null align returns false instead of throwing.
     */
    public boolean isAlignRight() {
        return getAlign() == null ? false : getAlign().equals(RIGHT);
    }

    public boolean isAlignCenter() {
        return getAlign() == null ? false : getAlign().equals(CENTER);
    }

    public Color getColor() {
        return color == null ? Color.BLACK : color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Color getBackgroundColor() {
        return backgroundColor == null ? Color.WHITE : backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public FontStyle getFont() {
        return font == null ? FontStyle.DEFAULT : font;
    }

    public void setFont(FontStyle font) {
        this.font = font;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }
}
