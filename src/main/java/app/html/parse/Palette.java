package app.html.parse;

import java.awt.Color;

public class Palette {
    /**
     * Background of an option button in the selected state.
     */
    public static Color selectedBackground = new Color(184, 207, 229);
}
