/*
 * Runs a command's fixed lifecycle against a Graph transaction, either inline on the caller's
 * thread or on a low-priority worker thread. execute and executeInline both go through doExecute,
 * which stores the transaction and wraps runLifecycle in begin, lock and end, either directly or
 * through Worker. runLifecycle fires LifecycleHelper events around onStart, perform and onFinish,
 * and sends failures to shouldRethrow. The static testMode and synchronous flags are shared by
 * every instance and change which of these steps run.
 */
package app.command;

import app.html.parse.AppContext;
import app.html.parse.Trace;
import app.dragdrop.EditorView;
import app.dragdrop.Graph;
import app.dragdrop.Resource;
import app.event.ListenerList;

import java.util.MissingResourceException;

import javax.swing.SwingUtilities;

public abstract class Command
  {
  /**
   * Values for state; doExecute resets it to STATE_NEW only outside test mode, and other values
   * arrive only through setState.
   */
  public static final short STATE_NEW = 0;
  public static final short STATE_RUNNING = 1;
  public static final short STATE_DONE = 2;
  private short state;
  private String name;
  private String description;
  private String category;
  private ListenerList listeners;
  private Graph transaction;
  private AppContext context;
  private boolean enabled;
  /**
   * Created in the constructor with this command as its owner; it holds the observers and the
   * error-handled flag that shouldRethrow reads.
   */
  protected final LifecycleHelper handler;
  /**
   * Static and shared by all commands: doExecute reads it to decide whether to join the worker,
   * and Worker copies it when run starts.
   */
  public static boolean synchronous;
  /**
   * Static and shared by all commands; when set, doExecute always runs inline, skips locking, and
   * getJob and runCurrentJob cast the current resource without checking its type.
   */
  public static boolean testMode;


  public Command(String name, String description, String category)
    {
    this.listeners = new ListenerList();
    this.name = name;
    this.description = description;
    this.category = category;
    this.handler = new LifecycleHelper(this);
    this.enabled = true;
    }

  public String getName()
    {
    return this.name;
    }

  public void setName(String name)
    {
    this.name = name;
    }

  public String getDescription()
    {
    return this.description;
    }

  public String getCategory()
    {
    return this.category;
    }

  protected ListenerList getListeners()
    {
    return this.listeners;
    }

  public void setTransaction(Graph transaction)
    {
    this.transaction = transaction;
    }

  protected Graph getTransaction()
    {
    return this.transaction;
    }

  public void addObserver(Observer observer)
    {
    this.handler.addObserver(observer);
    }

  public void removeObserver(Observer observer)
    {
    this.handler.removeObserver(observer);
    }

  protected Resource getResource()
    {
    return getTransaction().getCurrent();
    }

  /**
   * Returns the current resource only when it is an EditorView and null otherwise; in test mode
   * the cast is attempted unconditionally.
   */
  protected EditorView getJob()
    {
    Resource o = getTransaction().getCurrent();
    if ((testMode) || (o != null))
      {
      if ((testMode) || ((o instanceof EditorView))) {
        return (EditorView) o;
        }
      }
    return null;
    }

  protected void runCurrentJob()
    {
    Resource o = getTransaction().getCurrent();
    if ((testMode) || (o != null))
      {
      if ((testMode) || ((o instanceof EditorView))) {
        ((EditorView) o).run();
        }
      }
    }

  /**
   * Outside test mode the context is built once, lazily, through createContext; in test mode
   * whatever setContext stored is returned as is, with no trace added.
   */
  public AppContext getContext()
    {
    if ((!testMode) && (this.context == null)) {
      this.context = createContext();
      }
    if (testMode) {
      return this.context;
      }
    // attach a trace naming this command if the context has none yet
    if ((this.context != null) && (this.context.getTrace() == null)) {
      // A MissingResourceException while building the trace is ignored, so the context stays
      // without a trace and the next call tries again.
      try {
        Trace trace = new Trace();
        trace.setName(getClass().getName());
        this.context.setTrace(trace);
        }
          catch (MissingResourceException ignored) {}
      }
    return this.context;
    }

  /**
   * Returns null by default, so getContext yields null unless a subclass overrides this or
   * setContext supplies a context.
   */
  protected AppContext createContext()
    {
    return null;
    }

  public void setContext(AppContext context)
    {
    this.context = context;
    }

  public void executeInline(Graph transaction)
    {
    doExecute(transaction, false);
    }

  public void execute(Graph transaction)
    {
    doExecute(transaction, true);
    }

  /**
   * In test mode the background flag is ignored and the command runs inline.
   */
  private void doExecute(Graph transaction, boolean background)
    {
    setTransaction(transaction);
    if (!testMode)
      {
      this.state = STATE_NEW;
      if (background)
        {
        // The worker records the enabled flag and whether the caller is on the event dispatch
        // thread now, so later changes to either do not affect a run already started. A caller
        // that waits for the worker (synchronous) cannot serve it on the event dispatch thread, so
        // the worker then begins and ends the transaction on its own thread.
        Thread thread = createThread(new Worker(isEnabled(), !synchronous && SwingUtilities.isEventDispatchThread()));
        thread.start();
        // Without synchronous, the caller returns as soon as the worker thread starts; with it,
        // the caller waits for the worker, which runs the command once.
        if (synchronous) {
          try {
            thread.join();
            }
              catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can see it; the worker keeps running
                // and the caller returns without waiting further.
                Thread.currentThread().interrupt();
                }
          }
        return;
        }
      }
    // end sits in finally so the transaction is closed even when runLifecycle throws; the lock is
    // taken only for an enabled command outside test mode.
    Graph tx = getTransaction();
    tx.begin();
    try
      {
      if ((!testMode) && (isEnabled())) {
        tx.lock();
        }
      runLifecycle();
      }
        finally
          {
          tx.end();
          }
    }

  /**
   * Subclasses may override this to configure the thread differently; the default runs the worker
   * at minimum priority.
   */
  protected Thread createThread(Runnable worker)
    {
    Thread thread = new Thread(worker);
    thread.setPriority(Thread.MIN_PRIORITY);
    return thread;
    }

  public boolean canCancel()
    {
    return false;
    }

  public short getState()
    {
    return this.state;
    }

  protected void setState(short state)
    {
    this.state = state;
    }

  protected void onStart()
    {
    }

  protected abstract void perform();

  protected void onFinish()
    {
    }

  /**
   * fireFinished runs once perform and fireAfterPerform succeed, even if onFinish throws; an
   * earlier failure skips it and goes straight to shouldRethrow. Checked throwables are reported
   * but never rethrown.
   */
  protected void runLifecycle()
    {
    try
      {
      this.handler.fireBeforeStart();
      onStart();
      this.handler.fireBeforePerform();
      perform();
      this.handler.fireAfterPerform();
      try
        {
        onFinish();
        }
            finally
              {
              this.handler.fireFinished();
              }
      }
    catch (RuntimeException e)
      {
      if (shouldRethrow(e)) {
        throw e;
        }
      }
    catch (Error e)
      {
      if (shouldRethrow(e)) {
        throw e;
        }
      }
    catch (Throwable t)
      {
      shouldRethrow(t);
      }
    }

  /**
   * Reports the error to observers first, then asks whether one of them handled it. Outside test
   * mode only unhandled errors are rethrown; in test mode the method returns the handled flag
   * itself.
   */
  protected boolean shouldRethrow(Throwable th)
    {
    this.handler.fireError(th);

    boolean handled = this.handler.isErrorHandled();

    if (testMode)
      {
      return handled;
      }

    return !handled;
    }

  public boolean isEnabled()
    {
    return this.enabled;
    }

  public void setEnabled(boolean enabled)
    {
    this.enabled = enabled;
    }

  // Runs the command's lifecycle on a background thread, preparing and releasing the transaction around it.
  class Worker implements Runnable
    {
    private final boolean enabled;
    private final boolean onEdt;
    private final Graph transaction;

    public Worker(boolean enabled, boolean onEdt)
      {
      this.enabled = enabled;
      this.onEdt = onEdt;
      // The transaction is captured here, so a later setTransaction on the command does not
      // redirect this run.
      this.transaction = Command.this.getTransaction();
      }

    public void run()
      {
      // The static flags are read once, so the whole run uses the same values even if they change
      // meanwhile.
      boolean testMode = Command.testMode;
      boolean synchronous = Command.synchronous;
      if ((!testMode) && (this.enabled))
        {
        if (this.onEdt)
          {
          final Graph tx = this.transaction;
          try {
            SwingUtilities.invokeAndWait(new Runnable()
              {
              public void run()
                {
                tx.begin();
                tx.lock();
                }
              });
            }
              catch (Exception e)
                {
                // If the dispatch to the event dispatch thread fails, for example through
                // interruption, a synchronous run begins and locks on this thread instead;
                // otherwise the lifecycle runs without either.
                if (synchronous)
                  {
                  tx.begin();
                  tx.lock();
                  }
                }
          }
        else
          {
          this.transaction.begin();
          this.transaction.lock();
          }
        }
      try
        {
        Command.this.runLifecycle();
        }
          finally
            {
            if ((testMode) || (this.enabled))
              {
              // In test mode the end step goes through the event dispatch thread whenever the
              // worker was enabled; outside test mode it follows onEdt, matching where begin ran.
              boolean viaEdt = testMode ? this.enabled : this.onEdt;
              if (viaEdt)
                {
                final Graph tx = this.transaction;
                try
                  {
                  SwingUtilities.invokeAndWait(new Runnable()
                    {
                    public void run()
                      {
                      tx.end();
                      }
                    });
                  }
                    catch (Exception e)
                      {
                      // Handles a failed dispatch the same way as for begin: the transaction is
                      // ended on this thread only for synchronous runs.
                      if (synchronous)
                        {
                        tx.end();
                        }
                      }
                }
              else
                {
                this.transaction.end();
                }
              }
            }
      }
    }
  }
