/*
 * Keeps an ordered list of observers for one command and calls the same hook on each of them for
 * each phase. fireError also records whether any observer took the error, which isErrorHandled
 * reports until the next fireError.
 */
package app.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells a command's observers of each phase of its run, in the order they were added.
 */
public class LifecycleHelper
  {
  private final Command command;
  private final List observers = new ArrayList();
  private boolean errorHandled;

  public LifecycleHelper(Command command)
    {
    this.command = command;
    }

  public void addObserver(Observer observer)
    {
    this.observers.add(observer);
    }

  public void removeObserver(Observer observer)
    {
    this.observers.remove(observer);
    }

  private Observer[] observers()
    {
    // Firing walks this array copy, so an observer may add or remove observers during a call
    // without disturbing the current round.
    return (Observer[]) this.observers.toArray(new Observer[this.observers.size()]);
    }

  public void fireBeforeStart()
    {
    Observer[] all = observers();
    for (int i = 0; i < all.length; i++) {
      all[i].beforeStart(this.command);
      }
    }

  public void fireBeforePerform()
    {
    Observer[] all = observers();
    for (int i = 0; i < all.length; i++) {
      all[i].beforePerform(this.command);
      }
    }

  public void fireAfterPerform()
    {
    Observer[] all = observers();
    for (int i = 0; i < all.length; i++) {
      all[i].afterPerform(this.command);
      }
    }

  public void fireFinished()
    {
    Observer[] all = observers();
    for (int i = 0; i < all.length; i++) {
      all[i].finished(this.command);
      }
    }

  /**
   * Every observer sees the error; it counts as handled when one of them says so.
   */
  public void fireError(Throwable error)
    {
    boolean handled = false;
    Observer[] all = observers();
    // The loop does not stop at the first true: every observer is told of the error.
    for (int i = 0; i < all.length; i++) {
      if (all[i].error(this.command, error)) {
        handled = true;
        }
      }
    // Overwritten on each call; with no observers it becomes false.
    this.errorHandled = handled;
    }

  public boolean isErrorHandled()
    {
    return this.errorHandled;
    }
  }
