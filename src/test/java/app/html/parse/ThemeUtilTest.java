/*
 * Checks that ThemeUtil returns Swing UIManager icons, colours and font sizes for keys the look
 * and feel defines, and falls back to Config.fallbackColor, a caller's default colour or a
 * 12-point size for keys it lacks.
 */
package app.html.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Color;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class ThemeUtilTest {
    /** Job 27: look-and-feel values where there are some, fixed defaults elsewhere. */
    @Test
    void looksUpThemeValuesWithFallbacks() {
        assertNotNull(ThemeUtil.getCollapsedIcon());
        assertNotNull(ThemeUtil.getExpandedIcon());
        assertEquals(UIManager.getColor("Label.foreground"), ThemeUtil.getDefaultColor("Label.foreground"));
        assertEquals(Config.fallbackColor, ThemeUtil.getDefaultColor("No.such.key"));
        assertEquals(Color.white, ThemeUtil.getColor("No.such.key", Color.white));
        assertEquals(UIManager.getFont("Label.font").getSize2D(), ThemeUtil.getFontSize("Label.font"));
        assertEquals(12.0f, ThemeUtil.getFontSize("No.such.font"));
    }
}
