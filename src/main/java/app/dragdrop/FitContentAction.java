/*
 * Toggles a view between a fit-to-content state and the zoom and view point saved just before
 * fitting. One action saves the view state and fits; the next restores that state and clears the
 * fitting flag. Zoom, ViewPoint and Bounds changes of the view that arrive while the action is not
 * running clear the flag, so the next action fits again instead of restoring. Outside strict mode,
 * the constructor registers the action as the view's property listener.
 */
package app.dragdrop;

import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.AbstractAction;
import javax.swing.Icon;

public class FitContentAction extends AbstractAction implements PropertyChangeListener {
      private boolean fitting;
      private double savedZoom;
      private Point2D savedViewPoint;
      private boolean busy;
      private boolean animateFit;
      private final NavigationComponent owner;

   public FitContentAction(final NavigationComponent owner, final Icon icon) {
         this.owner = owner;
         if (!Figure.strictMode) {
            if (icon != null) {
               this.putValue("SmallIcon", icon);
            }

            this.putValue("ShortDescription", "Toggle Fit Content");
            owner.viewer.getViewComponent().addPropertyChangeListener(this);
         }
      }

   public void actionPerformed(final ActionEvent actionEvent) {
         boolean strict = Figure.strictMode;
         this.busy = true;
         // The property is read on each action, and a String value of "true" in any case turns
         // animation on. A missing property keeps the previous choice, though EditorView's zoomTo
         // and fitContent do not animate either way.
         Object anim = this.owner.getClientProperty("NavigationComponent.AnimateFitContent");
         if (anim != null) {
            this.animateFit = "True".equalsIgnoreCase(String.valueOf(anim));
         }

         if (!strict) {
            if (this.fitting) {
               this.owner.viewer.zoomTo(this.savedZoom,
                  new Point2D.Double(this.savedViewPoint.getX(), this.savedViewPoint.getY()), this.animateFit);
               this.fitting = false;
               this.owner.viewer.updateView();
               // With the guard flag set, the restore falls through to the fit below, which saves
               // the restored state and fits again.
               if (!Figure.guardEnabled) {
                  this.busy = false;
                  return;
               }
            }

            this.fitting = true;
            // The state is saved before fitContent. That method can return without a change, for
            // an empty graph or a view of 20 pixels or less, yet fitting is still set.
            this.savedZoom = this.owner.viewer.getZoom();
            this.savedViewPoint = this.owner.viewer.getViewPoint();
            this.owner.viewer.fitContent(this.animateFit);
         }

         this.owner.viewer.updateView();
         this.busy = false;
      }

   public void propertyChange(final PropertyChangeEvent event) {
         boolean strict = Figure.strictMode;
         boolean zoomEvent = "Zoom".equals(event.getPropertyName());
         if (strict) {
            if (!zoomEvent) {
               this.fitting = false;
            }
         } else if (zoomEvent || "ViewPoint".equals(event.getPropertyName())
            || "Bounds".equals(event.getPropertyName())) {
            // EditorView fires its events synchronously from setZoom and setViewPoint, so the
            // action's own changes arrive while busy is true and leave fitting set.
            if (!this.busy) {
               this.fitting = false;
            }
         }
      }
   }

