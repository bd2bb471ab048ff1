package app.html.parse;

import java.awt.Color;

/**
 * Settings of the option editors.
 */
public class Config {
    /**
     * Color for keys that have no default of their own.
     */
    public static Color fallbackColor = Color.gray;
}
