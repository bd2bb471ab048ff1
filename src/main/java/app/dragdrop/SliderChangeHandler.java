/*
 * Turns a slider move into the view's zoom, 10 to the power value/100, and repaints; the owner's
 * updatingZoom flag, shared with ZoomSliderListener, stops the two from feeding each other.
 */
package app.dragdrop;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SliderChangeHandler implements ChangeListener {
   public void stateChanged(final ChangeEvent event) {
         JSlider slider = (JSlider) event.getSource();
         // A slider that a rebuild has taken out of its panel no longer drives the view.
         if (!(slider.getParent() instanceof NavigationComponent)) {
            return;
         }
         NavigationComponent owner = (NavigationComponent) slider.getParent();
         // Outside strict mode, a change made while the flag is set is ignored.
         if (!Figure.strictMode) {
            if (owner.updatingZoom) {
               return;
            }

            owner.updatingZoom = true;
         }

         // A value of 100 gives zoom 10.0, 0 gives 1.0 and -100 gives 0.1.
         double zoom = Math.pow(10.0D, slider.getValue() / 100.0D);
         owner.viewer.setZoom(zoom);
         owner.viewer.updateView();
         owner.updatingZoom = false;
      }
   }

