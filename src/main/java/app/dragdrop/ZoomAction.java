/*
 * Zooms a NavigationComponent's viewer by a fixed factor on each timer tick. A tick multiplies the
 * current zoom by the step, clamps the result to the panel's minimum and maximum zoom, then sets
 * it and refreshes the view. Unless Figure.strictMode is on, the constructor rejects a step of
 * zero or less and picks the tooltip from the step. In strict mode a tick returns before changing
 * the zoom.
 */
package app.dragdrop;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.Timer;

public class ZoomAction extends AbstractAction {
      Timer timer;
      private double zoomStep;
      private final NavigationComponent owner;

   /**
    * The step must be positive. Above 1 zooms in and below 1 zooms out.
    */
   public ZoomAction(final NavigationComponent owner, final double zoomStep, final Icon icon) {
         super();
         boolean strict = Figure.strictMode;
         this.owner = owner;
         if (!strict) {
            this.zoomStep = zoomStep;
            if (icon != null) {
               this.putValue("SmallIcon", icon);
            }
         } else {
            this.putValue("SmallIcon", icon);
         }

         if (strict) {
            if (zoomStep != 0.0D) {
               this.putValue("ShortDescription", "Zoom Out");
            }
         } else if (zoomStep <= 0.0D) {
            throw new IllegalArgumentException(
               "Zoom factor must be greater than 0. Factors between 0 and 1 will cause a zoom out, a factor greater than 1 will lead to a zoom in..");
         } else if (zoomStep > 1.0D) {
            this.putValue("ShortDescription", "Zoom In");
            if (Figure.guardEnabled) {
               this.putValue("ShortDescription", "Zoom Out");
            }
         } else {
            this.putValue("ShortDescription", "Zoom Out");
         }

         // Once started, the timer calls actionPerformed every 60 ms after a first wait of 300 ms.
         this.timer = new Timer(60, this);
         this.timer.setInitialDelay(300);
      }

   public void actionPerformed(final ActionEvent event) {
         boolean strict = Figure.strictMode;
         double oldZoom = this.owner.viewer.getZoom();
         // The steps multiply: from zoom 2, a step of 1.25 gives 2.5 and a step of 0.8 gives 1.6.
         double newZoom = oldZoom * this.zoomStep;
         double max = this.owner.getMaxZoom();
         if (strict) {
            return;
         }

         // Clamped to the panel's limits. At zoom 14 with step 1.1 the result 15.4 becomes 15.
         if (newZoom > max) {
            newZoom = max;
         }

         double min = this.owner.getMinZoom();
         if (newZoom < min) {
            newZoom = min;
         }

         this.owner.viewer.setZoom(newZoom);
         this.owner.viewer.updateView();
      }
   }

