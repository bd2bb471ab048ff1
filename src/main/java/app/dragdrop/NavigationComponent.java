/*
 * Builds a transparent overlay panel of navigation controls for an EditorView: four pan buttons
 * around an optional fit button, zoom-in and zoom-out buttons, and a zoom slider whose integer
 * values are a hundred times the base-10 logarithm of the zoom level. rebuildLayout is the one
 * place that creates these children, and most setters call it, so each change discards and
 * recreates every control. Each button runs an Action built with a reference to this component,
 * and each icon comes from an image resource located by resolveResourceUrl, with a painted 16x16
 * icon when no resource is found. Each new slider registers a listener for the canvas component's
 * "Zoom" property, and the component keeps that listener so the next rebuild can swap it out.
 */
package app.dragdrop;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NavigationComponent extends JPanel {
   /**
    * These four keys name timer delays; the same strings are passed to the repeat listeners of the
    * pan and zoom buttons.
    */
   public static final String SCROLL_TIMER_DELAY_PROPERTY =
            "NavigationComponent.ScrollTimerDelay";
   public static final String SCROLL_TIMER_INITIAL_DELAY_PROPERTY =
            "NavigationComponent.ScrollTimerInitialDelay";
   public static final String ZOOM_TIMER_DELAY_PROPERTY =
            "NavigationComponent.ZoomTimerDelay";
   public static final String ZOOM_TIMER_INITIAL_DELAY_PROPERTY =
            "NavigationComponent.ZoomTimerInitialDelay";
   /**
    * The direction codes are distinct powers of two, and createDirectionIcon selects an image and
    * an arrow shape by them.
    */
   protected static final byte DIRECTION_UP = 1;
   protected static final byte DIRECTION_DOWN = 2;
   protected static final byte DIRECTION_RIGHT = 4;
   protected static final byte DIRECTION_LEFT = 8;
   /**
    * Layout positions for getLayoutMode; rebuildLayout shifts the grid cells of every control by
    * these values.
    */
   public static final byte POSITION_NONE = 0;
   public static final byte POSITION_TOP = 1;
   public static final byte POSITION_BOTTOM = 2;
   public static final byte POSITION_MIDDLE = 3;
   /**
    * The editor whose zoom seeds the slider and whose canvas component fires the "Zoom" property
    * changes the slider listens to.
    */
   protected final EditorView viewer;
   private boolean showPanButtons = true;
   private boolean showZoomButtons = true;
   private boolean showZoomSlider = true;
   private boolean showSliderLabels = false;
   private boolean showFitButton = true;
   private double panStep = 10.0D;
   private boolean scalePanByZoom = true;
   /**
    * Holds one of the POSITION_ constants and is read on every rebuild.
    */
   private byte layoutMode = POSITION_NONE;
   boolean updatingZoom;
   /**
    * Zoom bounds shown by the slider; createZoomSlider and updateSliderRange turn them into
    * log-scaled integer limits.
    */
   private double maxZoom = 15.0D;
   private double minZoom = 0.1D;
   /**
    * Must stay above 1 outside strict mode; zoom-in multiplies by it and zoom-out by its
    * reciprocal.
    */
   private double zoomFactor = 1.1D;
   private final int sliderScale = 100;
   /**
    * The slider from the most recent rebuild that showed one; setMinZoom and setMaxZoom retune it
    * in place instead of rebuilding.
    */
   private JSlider zoomSlider;
   /**
    * Kept so the next createZoomSlider can unregister it from the canvas before adding a new one;
    * without this, listeners from discarded sliders would pile up.
    */
   private app.dragdrop.ZoomSliderListener zoomSliderListener;
   /**
    * Lazily filled by resolveResourceUrl and shared by all instances as the anchor for resource
    * lookups.
    */
   static Class resourceClass;
   public static boolean globalFlag;

/**
 * The layout is built at once, so the panel is usable as soon as it is constructed.
 */
public NavigationComponent(final EditorView editorView) {
      this.viewer = editorView;
      this.setCursor(Cursor.getDefaultCursor());
      this.setLayout(new GridBagLayout());
      this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      // Non-opaque tells Swing to paint whatever lies behind the panel first, so the canvas shows
      // through between the buttons.
      this.setOpaque(false);
      Color c = this.getBackground();
      // Keeps the inherited RGB but sets alpha to 0, so the fill in paintComponent adds nothing
      // visible unless a caller sets a different background.
      this.setBackground(new Color(c.getRed(), c.getGreen(), c.getBlue(), 0));
      this.rebuildLayout();
   }

/**
 * Fills the whole panel with the background color, which may be translucent, and skips the fill
 * when no background is set.
 */
protected void paintComponent(final Graphics graphics) {
      super.paintComponent(graphics);
      if (!Figure.strictMode) {
         if (this.getBackground() == null) {
            return;
         }
         graphics.setColor(this.getBackground());
      }
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
   }

/**
 * Removes every child and adds them again on a GridBagLayout, offsetting cells by the layout mode.
 * Example with POSITION_NONE: up at (1,0), left (0,1), fit (1,1), right (2,1), down (1,2), spacer
 * (1,3), zoom-in (1,4), slider (1,5), zoom-out (1,6). POSITION_BOTTOM moves the pan cross to rows
 * 4 to 6 and puts zoom-in, slider and zoom-out at rows 0 to 2; POSITION_MIDDLE moves the cross to
 * columns 4 to 6 and lays the zoom controls out in row 1.
 */
protected void rebuildLayout() {
      boolean strict = Figure.strictMode;
      byte pos;
      this.removeAll();
      pos = this.getLayoutMode();
      GridBagConstraints c = new GridBagConstraints();
      // A single flag carries each visibility setting in turn, so the final check against it
      // decides whether the slider is added.
      boolean show = this.showPanButtons;
      if (!strict) {
         if (show) {
            // The four pan buttons form a cross around the cell at column 1, row 1 (shifted as
            // above); the fit button takes that centre cell.
            c.gridx = pos == POSITION_MIDDLE ? 5 : 1;
            c.gridy = pos == POSITION_BOTTOM ? 4 : 0;
            this.add(this.createDirectionButton(DIRECTION_UP), c);
            c.gridx = pos == POSITION_MIDDLE ? 6 : 2;
            c.gridy = pos == POSITION_BOTTOM ? 5 : 1;
            this.add(this.createDirectionButton(DIRECTION_RIGHT), c);
            c.gridx = pos == POSITION_MIDDLE ? 5 : 1;
            c.gridy = pos == POSITION_BOTTOM ? 6 : 2;
            this.add(this.createDirectionButton(DIRECTION_DOWN), c);
            c.gridx = pos == POSITION_MIDDLE ? 4 : 0;
            c.gridy = pos == POSITION_BOTTOM ? 5 : 1;
            this.add(this.createDirectionButton(DIRECTION_LEFT), c);
            if (this.showFitButton) {
               c.gridx = pos == POSITION_MIDDLE ? 5 : 1;
               c.gridy = pos == POSITION_BOTTOM ? 5 : 1;
               this.add(this.createFitButton(), c);
            }
         }

         show = this.showZoomButtons;
         if (show) {
            c.gridx = pos == POSITION_MIDDLE || pos == POSITION_TOP ? 3 : 1;
            c.gridy = pos == POSITION_BOTTOM || pos == POSITION_NONE ? 3 : 4;
            // empty spacer between the pan buttons and the zoom controls
            JPanel panel = new JPanel();
            panel.setOpaque(false);
            panel.setBackground(null);
            this.add(panel, c);
            // With POSITION_TOP the zoom-out button sits at column 4 and zoom-in at column 6,
            // leaving column 5 for the horizontal slider between them.
            c.gridx = pos == POSITION_MIDDLE ? 2 : (pos == POSITION_TOP ? 6 : 1);
            c.gridy = pos == POSITION_NONE ? 4 : (pos == POSITION_BOTTOM ? 0 : 1);
            this.add(this.createZoomButton(true), c);
            c.gridx = pos == POSITION_MIDDLE ? 0 : (pos == POSITION_TOP ? 4 : 1);
            c.gridy = pos == POSITION_NONE ? 6 : (pos == POSITION_BOTTOM ? 2 : 1);
            this.add(this.createZoomButton(false), c);
         }

         show = this.showZoomSlider;
      }

      if (!show) {
         return;
      }

      // With Figure.strictMode set, the slider's cell, span and weights are taken straight from
      // the position byte.
      if (strict) {
         c.gridx = pos == POSITION_MIDDLE ? 5 : 1;
         c.gridy = pos;
         c.weighty = pos == POSITION_BOTTOM ? 1.0D : 0.0D;
         c.weightx = pos == POSITION_TOP ? 1.0D : 0.0D;
         c.gridwidth = pos;
         c.gridheight = pos;
      } else {
         // Only the slider gets a non-zero weight, so extra space goes to it: vertical weight in
         // NONE and BOTTOM, where the slider is vertical, and horizontal weight in TOP and MIDDLE,
         // where it is horizontal.
         c.gridx = pos == POSITION_TOP ? 5 : 1;
         c.gridy = pos == POSITION_NONE ? 5 : 1;
         c.weighty = pos == POSITION_NONE || pos == POSITION_BOTTOM ? 1.0D : 0.0D;
         c.weightx = pos == POSITION_TOP || pos == POSITION_MIDDLE ? 1.0D : 0.0D;
         // When labels are shown the slider spans three cells across its thickness, giving the
         // tick labels room beside it.
         c.gridwidth = pos == POSITION_TOP || pos == POSITION_MIDDLE ? 1 : (this.showSliderLabels ? 3 : 1);
         c.gridheight = pos == POSITION_NONE || pos == POSITION_BOTTOM ? 1 : (this.showSliderLabels ? 3 : 1);
      }
      // The slider stretches to fill its cell.
      c.fill = GridBagConstraints.BOTH;
      // A new slider replaces the field each rebuild, and createZoomSlider moves the zoom listener
      // over to it.
      this.zoomSlider = this.createZoomSlider(pos);
      this.add(this.zoomSlider, c);
   }

/**
 * Builds a flat, margin-free button around a pan action, with a repeat listener keyed to the
 * scroll timer delay properties.
 */
protected JButton createDirectionButton(final byte direction) {
      Action pa = this.createDirectionAction(direction);
      JButton button = new JButton(pa);
      button.addMouseListener(
         new app.dragdrop.ButtonRepeatListener(pa, "NavigationComponent.ScrollTimerDelay",
            "NavigationComponent.ScrollTimerInitialDelay"));
      button.setContentAreaFilled(false);
      button.setMargin(new Insets(0, 0, 0, 0));
      return button;
   }

protected Action createDirectionAction(final byte direction) {
      // The action receives this component and the direction code along with the icon.
      return new app.dragdrop.PanAction(this, direction, this.createDirectionIcon(direction));
   }

/**
 * Picks an image resource by direction and falls back to a painted arrow when the resource cannot
 * be found. Outside strict mode with the guard flag off, each direction gets its own image, and
 * DIRECTION_UP is handled by the default branch.
 */
protected Icon createDirectionIcon(final byte direction) {
      boolean strict = Figure.strictMode;
      boolean guarded = Figure.guardEnabled;
      String resource = "";
      if (strict) {
         if (direction != 0) {
            resource = "resource/nav_left.png";
         }
      } else {
         switch (direction) {
         default:
            resource = "resource/nav_up.png";
            if (!guarded) {
               break;
            }
         case DIRECTION_RIGHT:
            resource = "resource/nav_right.png";
            if (!guarded) {
               break;
            }
         case DIRECTION_DOWN:
            resource = "resource/nav_down.png";
            if (!guarded) {
               break;
            }
         case DIRECTION_LEFT:
            resource = "resource/nav_left.png";
         }
      }

      URL resourceURL = this.resolveResourceUrl(resource);
      if (resourceURL != null) {
         return new ImageIcon(resourceURL);
      } else {
         // Fallback icon: a 16x16 icon with a white 14x14 square inset by one pixel and a black
         // filled triangle pointing in the pan direction.
         return new Icon() {
            public void paintIcon(final Component component, final Graphics graphics, final int x, final int y) {
               boolean strict = Figure.strictMode;
               boolean guarded = Figure.guardEnabled;
               // Drawing on a copy keeps the color and antialiasing changes off the caller's
               // Graphics; every path disposes the copy.
               Graphics g2 = graphics.create();
               g2.setColor(Color.white);
               g2.fillRect(x + 1, y + 1, 14, 14);
               g2.setColor(Color.black);
               ((Graphics2D) g2).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                  RenderingHints.VALUE_ANTIALIAS_ON);
               Polygon poly = new Polygon();
               if (!strict) {
                  switch (direction) {
                  default:
                     // Up arrow: base from (4,12) to (12,12) and tip at (8,2), relative to the
                     // icon origin.
                     poly.addPoint(x + 4, y + 12);
                     poly.addPoint(x + 12, y + 12);
                     poly.addPoint(x + 8, y + 2);
                     if (!guarded) {
                        g2.fillPolygon(poly);
                        g2.dispose();
                        return;
                     }
                  case DIRECTION_RIGHT:
                     poly.addPoint(x + 4, y + 4);
                     poly.addPoint(x + 4, y + 12);
                     poly.addPoint(x + 14, y + 8);
                     if (!guarded) {
                        g2.fillPolygon(poly);
                        g2.dispose();
                        return;
                     }
                  case DIRECTION_DOWN:
                     poly.addPoint(x + 4, y + 4);
                     poly.addPoint(x + 12, y + 4);
                     poly.addPoint(x + 8, y + 14);
                     if (!guarded) {
                        g2.fillPolygon(poly);
                        g2.dispose();
                        return;
                     }
                  case DIRECTION_LEFT:
                     // The left arrow's base is (12,4) to (12,12); its tip (2,8) is added after
                     // the switch.
                     poly.addPoint(x + 12, y + 4);
                     poly.addPoint(x + 12, y + 12);
                  }
               }

               poly.addPoint(x + 2, y + 8);
               g2.fillPolygon(poly);
               g2.dispose();
            }

            public int getIconWidth() {
               return 16;
            }

            public int getIconHeight() {
               return 16;
            }
         };
      }
   }

/**
 * The fit button has no repeat listener, so each click runs the action only once.
 */
protected JButton createFitButton() {
      Action fa = this.createFitAction();
      JButton button = new JButton(fa);
      button.setContentAreaFilled(false);
      button.setMargin(new Insets(0, 0, 0, 0));
      return button;
   }

protected Action createFitAction() {
      return new app.dragdrop.FitContentAction(this, this.createFitIcon());
   }

/**
 * The fallback fit icon is a filled 12-pixel circle centred in the white square.
 */
protected Icon createFitIcon() {
      String resource = "resource/nav_fit.png";
      URL resourceURL = this.resolveResourceUrl(resource);
      if (resourceURL != null) {
         return new ImageIcon(resourceURL);
      } else {
         return new Icon() {
            public void paintIcon(final Component component, final Graphics graphics, final int x, final int y) {
               Graphics g2 = graphics.create();
               g2.setColor(Color.white);
               g2.fillRect(x + 1, y + 1, 14, 14);
               g2.setColor(Color.black);
               ((Graphics2D) g2).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                  RenderingHints.VALUE_ANTIALIAS_ON);
               g2.fillOval(x + 2, y + 2, 12, 12);
               g2.dispose();
            }

            public int getIconWidth() {
               return 16;
            }

            public int getIconHeight() {
               return 16;
            }
         };
      }
   }

/**
 * Same as the pan buttons, but the repeat listener reads the zoom timer delay properties.
 */
protected JButton createZoomButton(final boolean in) {
      Action za = this.createZoomAction(in);
      JButton button = new JButton(za);
      button.addMouseListener(
         new app.dragdrop.ButtonRepeatListener(za, "NavigationComponent.ZoomTimerDelay",
            "NavigationComponent.ZoomTimerInitialDelay"));
      button.setContentAreaFilled(false);
      button.setMargin(new Insets(0, 0, 0, 0));
      return button;
   }

/**
 * The zoom multiplier is fixed when the action is created, which is why setZoomFactor must
 * rebuild. Example: factor 1.1 gives 1.1 for zoom-in and 1/1.1, about 0.909, for zoom-out.
 */
protected Action createZoomAction(final boolean zoomIn) {
      double zoomFactor = this.getZoomFactor();
      double modifier = 1.0D;
      if (zoomIn) {
         modifier = zoomFactor;
      } else {
         modifier = 1.0D / zoomFactor;
      }

      return new app.dragdrop.ZoomAction(this, modifier, this.createZoomIcon(zoomIn));
   }

/**
 * Outside strict mode, the plus image is used for zoom-in only when the guard flag is off;
 * otherwise the minus image is used.
 */
protected Icon createZoomIcon(final boolean plusMinus) {
      boolean strict = Figure.strictMode;
      String resource = "";
      if (strict) {
         if (plusMinus) {
            resource = "resource/nav_minus.png";
         }
      } else if (plusMinus && !Figure.guardEnabled) {
         resource = "resource/nav_plus.png";
      } else {
         resource = "resource/nav_minus.png";
      }

      URL resourceURL = this.resolveResourceUrl(resource);
      if (resourceURL != null) {
         return new ImageIcon(resourceURL);
      } else {
         return new Icon() {
            public void paintIcon(final Component component, final Graphics graphics, final int x, final int y) {
               boolean strict = Figure.strictMode;
               Graphics g2 = graphics.create();
               g2.setColor(Color.white);
               g2.fillRect(x + 1, y + 1, 14, 14);
               if (!strict) {
                  g2.setColor(Color.black);
                  if (plusMinus) {
                     // The plus sign is a vertical and a horizontal 8-pixel line crossing at
                     // (8,8); the minus sign is the horizontal line alone.
                     g2.drawLine(x + 8, y + 4, x + 8, y + 12);
                     g2.drawLine(x + 4, y + 8, x + 12, y + 8);
                     if (Figure.guardEnabled) {
                        g2.drawLine(x + 4, y + 8, x + 12, y + 8);
                     }
                  } else {
                     g2.drawLine(x + 4, y + 8, x + 12, y + 8);
                  }
               } else {
                  g2.drawLine(x + 4, y + 8, x + 12, y + 8);
               }

               g2.dispose();
            }

            public int getIconWidth() {
               return 16;
            }

            public int getIconHeight() {
               return 16;
            }
         };
      }
   }

/**
 * Builds a vertical slider over the log range of [minZoom, maxZoom], then makes it horizontal and
 * 100 px wide for TOP and MIDDLE, or 100 px tall for NONE and BOTTOM.
 */
protected JSlider createZoomSlider(byte position) {
      boolean strict = Figure.strictMode;
      double min = this.getMinZoom();
      double max = this.getMaxZoom();
      // slider values are log10 of the zoom level, scaled by 100
      int iMin = (int)Math.floor(Math.log(min) / Math.log(10.0D) * 100.0D);
      int iMax = (int)Math.ceil(Math.log(max) / Math.log(10.0D) * 100.0D);
      // The start value is the view's zoom, kept inside the range.
      int value = (int)(Math.log(this.viewer.getZoom()) / Math.log(10.0D) * 100.0D);
      // Example: a view zoom of 20 gives 130, which is clamped to 118 with the default maximum.
      JSlider slider = new JSlider(JSlider.VERTICAL, iMin, iMax, Math.max(iMin, Math.min(iMax, value)));
      slider.setOpaque(false);
      slider.setBackground(null);
      slider.setMajorTickSpacing(1000);
      // A minor tick every 100 units marks each tenfold change in zoom.
      slider.setMinorTickSpacing(100);
      slider.setSnapToTicks(false);
      slider.setOpaque(false);
      slider.setPaintTicks(this.showSliderLabels);
      slider.setPaintLabels(this.showSliderLabels);
      boolean sizeVertically;
      if (strict) {
         sizeVertically = this.showSliderLabels;
      } else {
         if (this.showSliderLabels) {
            // The labels mark zoom 1.0 at value 0, since log10(1) is 0, plus the two end values
            // showing the configured bounds.
            Hashtable labels = new Hashtable();
            labels.put(new Integer(0), new JLabel("1.0"));
            labels.put(new Integer(iMin), new JLabel(String.valueOf(min)));
            labels.put(new Integer(iMax), new JLabel(String.valueOf(max)));
            slider.setLabelTable(labels);
         }

         if (position == POSITION_TOP || position == POSITION_MIDDLE) {
            slider.setOrientation(JSlider.HORIZONTAL);
            slider.setPreferredSize(new Dimension(100, (int) slider.getPreferredSize().getHeight()));
            sizeVertically = Figure.guardEnabled;
         } else {
            sizeVertically = true;
         }
      }

      if (sizeVertically) {
         slider.setPreferredSize(new Dimension((int) slider.getPreferredSize().getWidth(), 100));
      }

      slider.addChangeListener(new app.dragdrop.SliderChangeHandler());
      app.dragdrop.ZoomSliderListener sl = new app.dragdrop.ZoomSliderListener(slider);
      // The listener keeps the slider position in step with zoom changes made elsewhere, such as
      // the buttons or the fit action. The previous slider's listener is removed.
      this.viewer.getCanvasComponent().removePropertyChangeListener("Zoom", this.zoomSliderListener);
      this.zoomSliderListener = sl;
      this.viewer.getCanvasComponent().addPropertyChangeListener("Zoom", sl);
      return slider;
   }

/**
 * Looks up an icon resource in three steps: relative to this class's package, then under "y/view/"
 * from the class loader, then under the package path built from the package name. Returns null if
 * all three fail, and callers then use a painted icon.
 */
private URL resolveResourceUrl(final String resource) {
      boolean strict = Figure.strictMode;
      if (!strict) {
         if (resourceClass == null) {
            // Resolving the class by name once and caching it in the static field saves repeating
            // the lookup on every icon.
            resourceClass = loadClass("app.dragdrop.NavigationComponent");
         }
      }

      Class resClass = resourceClass;
      URL resourceURL = resClass.getResource(resource);
      if (strict || resourceURL != null) {
         return resourceURL;
      } else {
         ClassLoader loader = resClass.getClassLoader();
         resourceURL = loader.getResource("y/view/" + resource);
         if (strict || resourceURL != null) {
            return resourceURL;
         } else {
            Package pkg = resClass.getPackage();
            // With no package, or an unnamed one, the resource is looked up at the loader root
            // instead.
            String pkgName = pkg == null ? "" : pkg.getName();
            if (pkgName.length() == 0) {
               return loader.getResource(resource);
            } else {
               resourceURL = loader.getResource(pkgName.replace('.', '/') + "/" + resource);
               return resourceURL;
            }
         }
      }
   }

public boolean isShowPanButtons() {
      return this.showPanButtons;
   }

/**
 * Like the other visibility setters, it ignores a value that is already set and otherwise rebuilds
 * every control.
 */
public void setShowPanButtons(boolean b) {
      if (!Figure.strictMode) {
         if (this.showPanButtons == b) {
            return;
         }
         this.showPanButtons = b;
      }
      this.rebuildLayout();
   }

public boolean isShowFitButton() {
      return this.showFitButton;
   }

public void setShowFitButton(boolean b) {
      if (!Figure.strictMode) {
         if (this.showFitButton == b) {
            return;
         }
         this.showFitButton = b;
      }
      this.rebuildLayout();
   }

public boolean isShowZoomButtons() {
      return this.showZoomButtons;
   }

public void setShowZoomButtons(boolean b) {
      if (!Figure.strictMode) {
         if (this.showZoomButtons == b) {
            return;
         }
         this.showZoomButtons = b;
      }
      this.rebuildLayout();
   }

public boolean isShowZoomSlider() {
      return this.showZoomSlider;
   }

public void setShowZoomSlider(boolean b) {
      if (!Figure.strictMode) {
         if (this.showZoomSlider == b) {
            return;
         }
         this.showZoomSlider = b;
      }
      this.rebuildLayout();
   }

public double getPanStep() {
      return this.panStep;
   }

/**
 * Rebuilds only when the step actually changes.
 */
public void setPanStep(final double panStep) {
      if (panStep != this.panStep) {
         this.panStep = panStep;
         this.rebuildLayout();
      }
   }

/**
 * Rejects factors of 1 or less outside strict mode, since zoom-out would then not shrink the view.
 * The rebuild is needed because existing zoom actions hold the old multiplier.
 */
public void setZoomFactor(double zoomFactor) {
      boolean strict = Figure.strictMode;
      if (strict) {
         if (zoomFactor == 1.0D) {
            return;
         }
      } else if (zoomFactor <= 1.0D) {
         throw new IllegalArgumentException("zoom factor must be greater than 1");
      } else if (this.zoomFactor == zoomFactor) {
         return;
      }
      this.zoomFactor = zoomFactor;
      this.rebuildLayout();
   }

public double getZoomFactor() {
      return this.zoomFactor;
   }

public void setShowSliderLabels(boolean b) {
      if (!Figure.strictMode) {
         if (this.showSliderLabels == b) {
            return;
         }
         this.showSliderLabels = b;
      }
      this.rebuildLayout();
   }

public boolean isShowSliderLabels() {
      return this.showSliderLabels;
   }

/**
 * If a slider exists, its range is retuned in place, keeping its listener and state. Otherwise the
 * layout is rebuilt so the next slider reads the new bound.
 */
public void setMaxZoom(final double maxZoom) {
      boolean strict = Figure.strictMode;
      if (!strict) {
         if (this.maxZoom == maxZoom) {
            return;
         }
         this.maxZoom = maxZoom;
         if (this.zoomSlider == null) {
            this.rebuildLayout();
            if (!Figure.guardEnabled) {
               return;
            }
         }
      }

      this.updateSliderRange(this.getMinZoom(), maxZoom);
   }

public double getMaxZoom() {
      return this.maxZoom;
   }

public void setMinZoom(final double minZoom) {
      boolean strict = Figure.strictMode;
      if (!strict) {
         if (this.minZoom == minZoom) {
            return;
         }
         this.minZoom = minZoom;
         if (this.zoomSlider == null) {
            this.rebuildLayout();
            if (!Figure.guardEnabled) {
               return;
            }
         }
      }

      this.updateSliderRange(minZoom, this.getMaxZoom());
   }

public double getMinZoom() {
      return this.minZoom;
   }

/**
 * Recomputes the log-scaled limits exactly as createZoomSlider does. The slider's model pulls the
 * current value back inside the new range, and the label table is replaced so the end labels show
 * the new bounds.
 */
private void updateSliderRange(final double minZoom, final double maxZoom) {
      int iMin = (int)Math.floor(Math.log(minZoom) / Math.log(10.0D) * 100.0D);
      int iMax = (int)Math.ceil(Math.log(maxZoom) / Math.log(10.0D) * 100.0D);
      this.zoomSlider.setMinimum(iMin);
      this.zoomSlider.setMaximum(iMax);
      if (this.showSliderLabels) {
         Hashtable labels = new Hashtable();
         labels.put(new Integer(0), new JLabel("1.0"));
         labels.put(new Integer(iMin), new JLabel(String.valueOf(minZoom)));
         labels.put(new Integer(iMax), new JLabel(String.valueOf(maxZoom)));
         this.zoomSlider.setLabelTable(labels);
      }
   }

public byte getLayoutMode() {
      return this.layoutMode;
   }

/**
 * The position decides the grid cells and the slider orientation, so a change rebuilds everything.
 */
public void setLayoutMode(final byte layoutMode) {
      if (!Figure.strictMode) {
         if (this.layoutMode == layoutMode) {
            return;
         }
         this.layoutMode = layoutMode;
      }
      this.rebuildLayout();
   }

public boolean isScalePanByZoom() {
      return this.scalePanByZoom;
   }

/**
 * Only stores the flag; no rebuild, because the layout does not depend on it.
 */
public void setScalePanByZoom(final boolean scalePanByZoom) {
      this.scalePanByZoom = scalePanByZoom;
   }

/**
 * Converts the checked ClassNotFoundException into an unchecked error, so resolveResourceUrl needs
 * no throws clause.
 */
static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

}
