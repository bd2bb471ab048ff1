/*
 * Repeats an action while the mouse is held down on a component. A press starts a Swing Timer that
 * fires the action after an initial delay and then again at a fixed rate, until the release stops
 * it. Before it starts, and only outside strict mode, client properties of the enclosing
 * NavigationComponent can replace both delays.
 */
package app.dragdrop;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ButtonRepeatListener implements MouseListener {
      private final Action action;
      Timer timer;
      private final String delayKey;
      private final String initialDelayKey;
      private final int repeatDelay = 60;
      private final int initialDelay = 300;

   public ButtonRepeatListener(final Action theAction) {
         this(theAction, null, null);
      }

   public ButtonRepeatListener(final Action theAction, final String repeatDelayKey,
                                  final String initialDelayKey) {
         this.action = theAction;
         this.delayKey = repeatDelayKey;
         this.initialDelayKey = initialDelayKey;
         // The timer fires the action itself, so each tick runs it on the event thread. By default
         // the first tick comes after 300 ms and the next ones every 60 ms.
         this.timer = new Timer(this.repeatDelay, theAction);
         this.timer.setInitialDelay(this.initialDelay);
      }

   public void mouseEntered(final MouseEvent mouseEvent) {
      }

   public void mouseExited(final MouseEvent mouseEvent) {
      }

   public void mousePressed(final MouseEvent mouseEvent) {
         boolean strict = Figure.strictMode;
         // The timing properties are read from the navigation panel that holds the button.
         NavigationComponent owner = (NavigationComponent) SwingUtilities.getAncestorOfClass(NavigationComponent.class, mouseEvent.getComponent());
         // An override stays on the timer, so a later press that finds no property keeps the last
         // value instead of going back to the default. Blank keys, missing values and values that
         // are not a Number are skipped. For example, an Integer 100 makes the ticks come every
         // 100 ms.
         if (!strict && owner != null) {
            if (this.delayKey != null && this.delayKey.trim().length() > 0) {
               Object delayProperty = owner.getClientProperty(this.delayKey);
               if (delayProperty != null && delayProperty instanceof Number) {
                  this.timer.setDelay(((Number) delayProperty).intValue());
               }
            }

            if (this.initialDelayKey != null && this.initialDelayKey.trim().length() > 0) {
               Object delayProperty = owner.getClientProperty(this.initialDelayKey);
               if (delayProperty != null && delayProperty instanceof Number) {
                  this.timer.setInitialDelay(((Number) delayProperty).intValue());
               }
            }
         }

         this.timer.start();
      }

   /**
    * The button itself runs the action on a click, so a click runs it once.
    */
   public void mouseClicked(final MouseEvent mouseEvent) {
      }

   public void mouseReleased(final MouseEvent mouseEvent) {
         // A release before the initial delay stops the timer before its first tick, so only the
         // button's own click runs the action.
         this.timer.stop();
      }
   }

