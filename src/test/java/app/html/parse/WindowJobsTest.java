/*
 * Shows the package's Swing renderers and the image option button in a real JFrame and checks them
 * by reading screen pixels and clicking with a java.awt.Robot. The show helper lays the parts out
 * in one grid row, makes the frame visible and creates the robot, so pixel and click work only
 * after show. Each test then reads cell bounds, pixels or renderer text, and the frame is disposed
 * after every test.
 */
package app.html.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.JTable;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Swing jobs of this package, each in a real window. */
class WindowJobsTest {
    /**
     * Each test instance gets its own frame; close disposes it so no window outlives its test.
     */
    final JFrame frame = new JFrame();
    /**
     * Set only by show, so pixel and click must come after it.
     */
    Robot robot;

    @AfterEach
    void close() {
        frame.dispose();
    }

    /**
     * Fills a plain RGB image one pixel at a time with a single colour, so any pixel sampled from
     * it equals that colour exactly.
     */
    static BufferedImage image(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        return image;
    }

    void show(Component[] parts) throws Exception {
        frame.getContentPane().setLayout(new GridLayout(1, parts.length));
        for (int i = 0; i < parts.length; i++) {
            frame.getContentPane().add(parts[i]);
        }
        frame.setSize(600, 200);
        frame.setVisible(true);
        robot = new Robot();
        // Waiting for idle and then 300 ms gives the window time to paint before any pixel is
        // read.
        robot.waitForIdle();
        robot.delay(300);
    }

    Color pixel(Component c, int x, int y) {
        // The component must be showing for its screen location to exist.
        Point p = c.getLocationOnScreen();
        return robot.getPixelColor(p.x + x, p.y + y);
    }

    /**
     * A left click followed by the same wait as show, so a popup or repaint it causes is on screen
     * before the next check.
     */
    void click(Component c, int x, int y) {
        Point p = c.getLocationOnScreen();
        robot.mouseMove(p.x + x, p.y + y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
        robot.delay(300);
    }

    /**
     * Job 24: 100x50 red fits the list's 50-wide box, 30x60 blue the table's 48-high box, and
     * 144x48 green, 48x16 in the table, lies centred in a 49-high cell, and 200x200 magenta
     * shrinks to fill a 25-high cell.
     */
    @Test
    void showsImagesAndIconsAsThumbnails() throws Exception {
        JList list = new JList(new Object[] {image(100, 50, Color.red)});
        list.setCellRenderer(new ImageIconRenderer(null, 50, 50));
        JTable table = new JTable(new Object[][] {{new ImageIcon(image(30, 60, Color.blue)),
                new ImageOptionItem(null, null)}, {new ImageIcon(image(144, 48, Color.green)), null},
                {new ImageIcon(image(200, 200, Color.magenta)), null}},
                new Object[] {"icon", "none"});
        table.setRowHeight(48);
        table.setRowHeight(1, 50);
        table.setRowHeight(2, 26);
        table.setDefaultRenderer(Object.class, new Item(null, 48, 48));
        show(new Component[] {list, table});

        Rectangle cell = list.getCellBounds(0, 0);
        // The list cell is expected to be 27 high; red at x 45 but not at x 56 bounds the right
        // edge of the scaled image.
        assertEquals(27, cell.height);
        assertEquals(Color.red, pixel(list, 45, 10));
        assertFalse(Color.red.equals(pixel(list, 56, 10)));
        Rectangle icon = table.getCellRect(0, 0, false);
        // Blue at x 20 but not at x 30 fits a width of 24, which is 30x60 scaled to 48 high.
        assertEquals(Color.blue, pixel(table, icon.x + 20, icon.y + 40));
        assertFalse(Color.blue.equals(pixel(table, icon.x + 30, icon.y + 40)));
        Rectangle tall = table.getCellRect(1, 0, false);
        // getCellRect without spacing leaves out the table's one-pixel row margin, so rows set to
        // 50 and 26 give 49 and 25.
        assertEquals(49, tall.height);
        // A 16-high image centred in 49 rows leaves (49 - 16) / 2 = 16 above and 17 below, so
        // green must span rows 16 to 31 only.
        assertEquals(Color.green, pixel(table, tall.x + 10, tall.y + 16));
        assertEquals(Color.green, pixel(table, tall.x + 10, tall.y + 31));
        assertFalse(Color.green.equals(pixel(table, tall.x + 10, tall.y + 15)));
        assertFalse(Color.green.equals(pixel(table, tall.x + 10, tall.y + 32)));
        Rectangle low = table.getCellRect(2, 0, false);
        assertEquals(25, low.height);
        // Magenta at the top, middle and bottom rows means the image fills the 25-high cell.
        for (int y : new int[] {0, 12, 24}) {
            assertEquals(Color.magenta, pixel(table, low.x + 5, low.y + y));
        }
        // The ImageOptionItem with null image and null URL in column one renders as No Image.
        assertEquals("No Image", ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1)).getText());
    }

    /** Job 25. */
    @Test
    void showsColorsWithTheirNames() throws Exception {
        // Color(18, 52, 86) is 0x12, 0x34, 0x56 in hex, so its name is expected as #123456.
        JList list = new JList(new Object[] {Color.green, new Color(18, 52, 86)});
        list.setCellRenderer(new ImageOptionRenderer());
        JComboBox combo = new JComboBox(new Object[] {Color.red});
        combo.setRenderer(new ImageOptionRenderer());
        show(new Component[] {list, combo});

        Rectangle cell = list.getCellBounds(0, 0);
        // The colour swatch is sampled 8 pixels in from the left at the first cell's mid-height.
        assertEquals(Color.green, pixel(list, 8, cell.height / 2));
        JList cells = new JList();
        assertEquals("#123456", ((JLabel) list.getCellRenderer().getListCellRendererComponent(cells,
                list.getModel().getElementAt(1), 1, false, false)).getText());
        // Index -1 renders the combo's shown item; Color.red gets the name red, and a null value
        // gets empty text.
        assertEquals("red", ((JLabel) combo.getRenderer().getListCellRendererComponent(cells,
                combo.getSelectedItem(), -1, false, false)).getText());
        assertEquals("", ((JLabel) combo.getRenderer().getListCellRendererComponent(cells, null, -1, false, false)).getText());
    }

    /** Job 26: a click opens the presets, a click on one picks it. */
    @Test
    void picksAnImageFromTheBrowsePopup() throws Exception {
        OptionItem item = new OptionItem(null);
        ImageOptionItem preset = new ImageOptionItem(image(20, 40, Color.blue), new URL("file:/images/tall.png"));
        // The preset joins the item's mapping values; the popup is expected to hold three
        // components with the preset first.
        item.getMapping().getValues().add(preset);
        ImageOptionButton button = new ImageOptionButton(item, null);
        final List events = new ArrayList();
        button.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                events.add(e.getPropertyName() + " " + e.getNewValue());
            }
        });
        JToggleButton toggle = (JToggleButton) button.getComponent();
        JPanel panel = new JPanel();
        panel.add(toggle);
        show(new Component[] {panel});
        assertEquals("No Image", toggle.getText());

        click(toggle, 10, 10);
        // The open popup is read as the first element of the selected menu path.
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        assertTrue(popup.isShowing());
        assertEquals(3, popup.getComponentCount());
        click(popup.getComponent(0), 20, 10);

        assertSame(preset, button.getSelectedImage());
        // Exactly one property change, value to the preset, is expected from the pick.
        assertEquals("[value " + preset + "]", events.toString());
        assertEquals("file:/images/tall.png", toggle.getText());
        // The 20x40 preset shows as an icon 24 high on the toggle.
        assertEquals(24, toggle.getIcon().getIconHeight());
        assertFalse(popup.isShowing());
    }

    @Test
    void vetoOfTheFirstImageKeepsNoImage() throws Exception {
        // With a listener that vetoes every change, setting a first image must leave the selection
        // null and the label at No Image.
        ImageOptionButton button = new ImageOptionButton(new OptionItem(null), null);
        button.addVetoableChangeListener(new VetoableChangeListener() {
            public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException {
                throw new PropertyVetoException("vetoed", e);
            }
        });
        button.setValue(image(10, 10, Color.red));
        assertNull(button.getSelectedImage());
        assertEquals("No Image", ((JToggleButton) button.getComponent()).getText());
    }
}
