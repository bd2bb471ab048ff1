/*
 * Converts between Color and hex text. Input may start with '#', and alpha is appended only when
 * it is not 255.
 */
package app.io.graphml.util;

import java.awt.Color;

/**
 * Colours as "#RRGGBB", or "#RRGGBBAA" when not opaque.
 */
public class ColorUtil {
    public static Color parseColor(String text) {
        String hex = text.startsWith("#") ? text.substring(1) : text;
        // The first six hex digits are RGB, and fewer than six throws. For example, "#FF8000"
        // gives 255, 128, 0 with alpha 255.
        int rgb = Integer.parseInt(hex.substring(0, 6), 16);
        int alpha = hex.length() >= 8 ? Integer.parseInt(hex.substring(6, 8), 16) : 255;
        return new Color(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff, alpha);
    }

    /**
     * Returns null for null.
     */
    public static String formatColor(Color color) {
        if (color == null) {
            return null;
        }
        String text = String.format("#%02X%02X%02X", new Object[] {Integer.valueOf(color.getRed()),
            Integer.valueOf(color.getGreen()), Integer.valueOf(color.getBlue())});
        // Uses uppercase digits. Alpha 128 adds "80", so half-transparent red becomes "#FF000080".
        return color.getAlpha() == 255 ? text : text + String.format("%02X", new Object[] {Integer.valueOf(color.getAlpha())});
    }
}
