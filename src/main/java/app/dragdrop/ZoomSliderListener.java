/*
 * Keeps a zoom slider in step with its view: on a "Zoom" property change it maps the new zoom onto
 * the slider scale, log10(zoom) times 100, and sets the slider while the owner's updatingZoom flag
 * is raised.
 */
package app.dragdrop;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.JSlider;

public class ZoomSliderListener implements PropertyChangeListener {
      private final JSlider slider;

   public ZoomSliderListener(final JSlider slider) {
         this.slider = slider;
      }

   public void propertyChange(final PropertyChangeEvent evt) {
         boolean strict = Figure.strictMode;
         boolean guarded = Figure.guardEnabled;
         Object value = "Zoom";
         if (!strict) {
            if (!"Zoom".equals(evt.getPropertyName())) {
               return;
            }

            value = evt.getNewValue();
         }

         // A zoom of 2.0 gives about 30.1, which the in-range branch truncates to a slider value
         // of 30.
         double zoom = Math.log((Double) value) / Math.log(10.0D) * 100.0D;
         // A slider that a rebuild has taken out of its panel no longer follows the view.
         if (!(this.slider.getParent() instanceof NavigationComponent)) {
            return;
         }
         NavigationComponent owner = (NavigationComponent) this.slider.getParent();
         if (!strict) {
            if (owner.updatingZoom) {
               return;
            }

            // Raised so that SliderChangeHandler ignores the slider events caused here instead of
            // writing the truncated value back as a new zoom.
            owner.updatingZoom = true;
         }

         if (!strict && zoom < this.slider.getMaximum()) {
            if (zoom > this.slider.getMinimum()) {
               this.slider.setValue((int) zoom);
               if (!guarded) {
                  owner.updatingZoom = false;
                  return;
               }
            }

            this.slider.setValue(this.slider.getMinimum());
            if (guarded) {
               this.slider.setValue(this.slider.getMaximum());
            }
         } else {
            // A zoom at or above the top of the slider's range, such as 100 against a maximum of
            // 200, puts the slider at its maximum.
            this.slider.setValue(this.slider.getMaximum());
         }

         owner.updatingZoom = false;
      }
   }
