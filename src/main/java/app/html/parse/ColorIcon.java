/*
 * Paints a 16 by 12 swatch of its color inside a black border and names the color in toString; a
 * null color paints nothing.
 */
package app.html.parse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A filled color swatch. toString gives the color's name: the name of a java.awt.Color constant,
 * else the hex value, or "" for no color.
 */
public class ColorIcon implements Icon {
    private static final Color[] colors = {Color.black, Color.blue, Color.cyan, Color.darkGray,
        Color.gray, Color.green, Color.lightGray, Color.magenta, Color.orange, Color.pink, Color.red,
        Color.white, Color.yellow};
    private static final String[] names = {"black", "blue", "cyan", "darkGray", "gray", "green",
        "lightGray", "magenta", "orange", "pink", "red", "white", "yellow"};

    private Color color;

    public ColorIcon(Color color) {
        this.color = color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getIconWidth() {
        return 16;
    }

    public int getIconHeight() {
        return 12;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (color == null) {
            return;
        }
        Color old = g.getColor();
        g.setColor(color);
        g.fillRect(x, y, 16, 12);
        g.setColor(Color.black);
        // drawRect covers one pixel more than its width and height, so 15 by 11 outlines the same
        // 16 by 12 area as fillRect.
        g.drawRect(x, y, 15, 11);
        g.setColor(old);
    }

    public String toString() {
        if (color == null) {
            return "";
        }
        for (int i = 0; i < colors.length; i++) {
            // Color.equals also compares alpha, so a translucent black matches no name and falls
            // through to the hex form.
            if (colors[i].equals(color)) {
                return names[i];
            }
        }
        // OR-ing in 0x1000000 forces seven hex digits, and substring(1) then drops the leading 1
        // so that leading zeros stay: 0x00ff00 becomes "100ff00", then "#00ff00". The mask drops
        // alpha.
        return "#" + Integer.toHexString(color.getRGB() & 0xffffff | 0x1000000).substring(1);
    }
}
