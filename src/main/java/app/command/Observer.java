package app.command;

/**
 * Watches the phases of a command run (see Command.runLifecycle).
 */
public interface Observer
  {
  void beforeStart(Command command);

  void beforePerform(Command command);

  void afterPerform(Command command);

  void finished(Command command);

  /**
   * Returns true when the observer handled the error, so the command does not rethrow it.
   */
  boolean error(Command command, Throwable error);
  }
