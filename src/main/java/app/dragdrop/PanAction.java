/*
 * Pans the EditorView by one step per run. Each run reads the current center from the owning
 * NavigationComponent's viewer, offsets it by the owner's pan step in the stored direction, sets
 * the new center and refreshes the view. The pan step and the scale-by-zoom flag are read from the
 * owner on every run, so changing them does not need a new action. The constructor also builds a
 * repeating Swing Timer whose listener is this same action.
 */
package app.dragdrop;

import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.Timer;

/**
 * Moves the view center by the pan step in the stored direction each time it runs.
 */
public class PanAction extends AbstractAction {
      /**
       * Repeating timer built at the end of the constructor, with this action as its listener, so
       * every tick runs actionPerformed and pans once more. Callers reach it through getTimer.
       */
      Timer timer;
      /**
       * One of the NavigationComponent DIRECTION_* values. A value that matches no case falls to
       * the default branch in actionPerformed and pans downward.
       */
      private byte direction;
      private final NavigationComponent owner;

   public PanAction(final NavigationComponent owner, final byte direction, final Icon icon) {
         super();
         boolean strict = Figure.strictMode;
         boolean guarded = Figure.guardEnabled;
         this.owner = owner;
         if (!strict) {
            this.direction = direction;
            if (icon != null) {
               this.putValue("SmallIcon", icon);
            }
         } else {
            this.putValue("SmallIcon", icon);
         }

         if (strict) {
            if (direction != 0) {
               this.putValue("ShortDescription", "Navigate Right");
               return;
            }
         } else {
            // JButton takes its tooltip from the action's ShortDescription value, so this text is
            // what the arrow button shows on hover.
            switch (direction) {
            case NavigationComponent.DIRECTION_UP:
               this.putValue("ShortDescription", "Navigate Up");
               if (!guarded) {
                  break;
               }
            case NavigationComponent.DIRECTION_RIGHT:
               this.putValue("ShortDescription", "Navigate Right");
               if (!guarded) {
                  break;
               }
            default:
               this.putValue("ShortDescription", "Navigate Down");
               if (!guarded) {
                  break;
               }
            case NavigationComponent.DIRECTION_LEFT:
               this.putValue("ShortDescription", "Navigate Left");
            }
         }

         // 30 ms between ticks, after a 300 ms first delay.
         this.timer = new Timer(30, this);
         this.timer.setRepeats(true);
         this.timer.setInitialDelay(300);
      }

   public void actionPerformed(final ActionEvent event) {
         boolean strict = Figure.strictMode;
         boolean guarded = Figure.guardEnabled;
         // The new center is this point plus the offset, so each run moves relative to wherever
         // the view currently is.
         Point2D p = this.owner.viewer.getCenter();
         double step = this.owner.getPanStep();
         double offsetX;
         double offsetY;
         boolean scale;
         if (strict) {
            switch (this.direction) {
            case NavigationComponent.DIRECTION_UP:
               offsetX = 0.0D;
               // Up is negative y, since view y grows downward.
               offsetY = -step;
               break;
            case NavigationComponent.DIRECTION_RIGHT:
               offsetX = step;
               offsetY = 0.0D;
               break;
            case NavigationComponent.DIRECTION_LEFT:
               this.owner.viewer.updateView();
               return;
            default:
               offsetX = 0.0D;
               offsetY = step;
            }
            scale = guarded;
         } else {
            // With a step of 10, left gives an offset of (-10, 0), right gives (10, 0), and down
            // gives (0, 10).
            switch (this.direction) {
            case NavigationComponent.DIRECTION_UP:
               offsetX = 0.0D;
               offsetY = -step;
               if (!guarded) {
                  break;
               }
            case NavigationComponent.DIRECTION_RIGHT:
               offsetX = step;
               offsetY = 0.0D;
               if (!guarded) {
                  break;
               }
            default:
               offsetX = 0.0D;
               offsetY = step;
               if (!guarded) {
                  break;
               }
            case NavigationComponent.DIRECTION_LEFT:
               offsetX = -step;
               offsetY = 0.0D;
            }
            scale = this.owner.isScalePanByZoom();
         }

         // Dividing by the zoom keeps the on-screen distance constant. Step 10 at zoom 2 moves the
         // center by 5 view units.
         if (scale) {
            offsetX /= this.owner.viewer.getZoom();
            offsetY /= this.owner.viewer.getZoom();
         }

         this.owner.viewer.setCenter(p.getX() + offsetX, p.getY() + offsetY);
         // Runs after setCenter, so the refreshed view shows the moved center.
         this.owner.viewer.updateView();
      }

   public byte getDirection() {
         return this.direction;
      }

   public Timer getTimer() {
         return this.timer;
      }
   }

