/*
 * Opens a real frame holding an EditorView with a NavigationComponent over two nodes, then clicks
 * its buttons and moves its slider. Buttons are found by the ShortDescription of their action, and
 * each click is sent as press, release and click on the event dispatch thread. The tests assert
 * zoom steps and their limit, the slider-to-zoom mapping, one-unit panning, and the fit toggle
 * that fits the content and then restores the earlier zoom and view point.
 */
package app.dragdrop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NavigationComponentTest {

    private JFrame frame;
    private EditorView view;
    private NavigationComponent nav;

    @AfterEach
    void close() {
        frame.dispose();
    }

    private void open() throws Exception {
        Graph graph = new Graph();
        // Node centres at (0, 0) and (800, 600) with 30-wide nodes give content of 830 by 630,
        // which the fit test divides into.
        SelectToolTest.node(graph, 0, 0);
        SelectToolTest.node(graph, 800, 600);
        view = new EditorView(graph);
        nav = new NavigationComponent(view);
        view.add(nav);
        frame = new JFrame();
        frame.add(view);
        frame.setSize(400, 300);
        frame.setVisible(true);
        // Validating on the event thread lays out the navigation children before tests look them
        // up or click them.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.validate();
            }
        });
    }

    private JButton button(String description) {
        Component[] all = nav.getComponents();
        for (int i = 0; i < all.length; i++)
            if (all[i] instanceof JButton
                && description.equals(((JButton)all[i]).getAction().getValue("ShortDescription")))
                return (JButton)all[i];
        throw new AssertionError(description);
    }

    private JSlider slider() {
        Component[] all = nav.getComponents();
        for (int i = 0; i < all.length; i++)
            if (all[i] instanceof JSlider)
                return (JSlider)all[i];
        throw new AssertionError("slider");
    }

    /** Press, release and click as the mouse gives them. */
    private static void click(final AbstractButton b) throws Exception {
        final int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED };
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < ids.length; i++) {
                    // Only the press carries the button-down mask, as the button is up again by
                    // release and click.
                    int mods = i == 0 ? InputEvent.BUTTON1_DOWN_MASK : 0;
                    b.dispatchEvent(new MouseEvent(b, ids[i], System.currentTimeMillis(), mods, 5, 5, 1,
                        false, MouseEvent.BUTTON1));
                }
            }
        });
    }

    @Test
    void zoomButtonsSliderAndPanChangeTheView() throws Exception {
        open();
        click(button("Zoom In"));
        assertEquals(1.1, view.getZoom(), 1e-9);
        click(button("Zoom Out"));
        assertEquals(1.0, view.getZoom(), 1e-9);
        view.setZoom(14.5);
        click(button("Zoom In"));
        // From 14.5 one step would give 15.95, but the zoom stops at 15.
        assertEquals(15, view.getZoom(), 1e-9);

        JSlider slider = slider();
        slider.setValue(50);
        // The slider is logarithmic: value v gives zoom 10^(v/100), so 50 gives about 3.162 and
        // zoom 10 moves the slider to 100.
        assertEquals(Math.pow(10, 0.5), view.getZoom(), 1e-9);
        view.setZoom(10);
        assertEquals(100, slider.getValue());
        assertEquals(10, view.getZoom(), 1e-9);

        Point2D center = view.getCenter();
        click(button("Navigate Right"));
        assertEquals(center.getX() + 1, view.getCenter().getX(), 1e-9);
        assertEquals(center.getY(), view.getCenter().getY(), 1e-9);
    }

    @Test
    void fitToggleFitsAndRestoresUnlessTheViewChangedBetween() throws Exception {
        open();
        view.setZoom(2);
        Point2D viewPoint = view.getViewPoint();
        JButton fit = button("Toggle Fit Content");
        click(fit);
        double fitted = view.getZoom();
        // View size less 20 divided by the 830 by 630 content extent; taking the smaller ratio
        // keeps both axes inside the view.
        assertEquals(Math.min((view.getWidth() - 20.0) / 830, (view.getHeight() - 20.0) / 630), fitted, 1e-9);
        click(fit);
        assertEquals(2, view.getZoom(), 1e-9);
        assertEquals(viewPoint, view.getViewPoint());

        // Changing the zoom after a fit makes the next toggle fit again instead of going back to
        // the earlier zoom.
        click(fit);
        view.setZoom(3);
        click(fit);
        assertEquals(fitted, view.getZoom(), 1e-9);
    }

}
