/*
 * Tests the observer phases of a command run in three ways: inline on the caller, synchronously on
 * a worker started from the event thread, and in the background. It also checks how an error from
 * perform reaches the observers. Each run is traced through a Recorder log whose entries show the
 * phase order, the thread perform ran on and the error the observers saw.
 */
package app.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import app.dragdrop.EditorView;
import app.dragdrop.Graph;

class CommandTest {

    /** Writes each phase and the error it sees into one log. */
    static class Recorder implements Observer {
        /**
         * Synchronized because the phases and perform may be logged from a worker thread while the
         * test thread reads the log.
         */
        final List log = Collections.synchronizedList(new ArrayList());
        /**
         * The value error returns; true tells the command that the error is dealt with.
         */
        boolean handles;

        public void beforeStart(Command c) { log.add("beforeStart"); }
        public void beforePerform(Command c) { log.add("beforePerform"); }
        public void afterPerform(Command c) { log.add("afterPerform"); }
        public void finished(Command c) { log.add("finished"); }
        /**
         * The error's message goes into the entry, so a test can tell which failure arrived.
         */
        public boolean error(Command c, Throwable t) { log.add("error " + t.getMessage()); return handles; }
    }

    static class Fit extends Command {
        final Recorder recorder;
        EditorView job;
        RuntimeException failure;

        Fit(Recorder recorder) {
            super("fit", "fits the view", "view");
            this.recorder = recorder;
            addObserver(recorder);
        }

        /**
         * Logs the running thread's name, keeps what getJob returns for the assertions, then
         * throws failure if a test set one.
         */
        protected void perform() {
            recorder.log.add("perform on " + Thread.currentThread().getName());
            job = getJob();
            if (failure != null)
                throw failure;
        }
    }

    /**
     * The phase entries expected around a successful perform, once each and in this order.
     */
    private static final List PHASES_AROUND = List.of("beforeStart", "beforePerform", "afterPerform", "finished");

    /**
     * Drops the perform entries, whose thread name varies, and keeps only the observer phases and
     * errors.
     */
    private static List phases(List log) {
        List result = new ArrayList();
        for (int i = 0; i < log.size(); i++)
            if (!((String)log.get(i)).startsWith("perform"))
                result.add(log.get(i));
        return result;
    }

    @Test
    void inlineRunOnTheCallerCallsPerformOnceBetweenTheObserverPhases() {
        Graph graph = new Graph();
        EditorView view = new EditorView(graph);
        Recorder recorder = new Recorder();
        Fit fit = new Fit(recorder);
        // Runs on the test thread, so the perform entry carries that thread's name and sits
        // between beforePerform and afterPerform.
        fit.executeInline(graph);
        assertEquals(List.of("beforeStart", "beforePerform",
            "perform on " + Thread.currentThread().getName(), "afterPerform", "finished"), recorder.log);
        // The command was given only the graph, yet getJob yields the view built on it.
        assertSame(view, fit.job);
    }

    @Test
    void synchronousBackgroundRunFromTheEventThreadWaitsForTheWorkerAndPerformsOnce() {
        final Graph graph = new Graph();
        new EditorView(graph);
        Recorder recorder = new Recorder();
        final Fit fit = new Fit(recorder);
        // A worker that asked the waiting event thread to begin the transaction would never end.
        assertTimeoutPreemptively(Duration.ofSeconds(10), new Executable() {
            public void execute() throws Exception {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        // The static flag is set only inside the event-thread task and is cleared
                        // in finally, so other tests keep the background mode.
                        Command.synchronous = true;
                        try {
                            fit.execute(graph);
                        } finally {
                            Command.synchronous = false;
                        }
                    }
                });
            }
        });
        // Five entries mean perform ran exactly once; a thread name starting with Thread- shows it
        // ran on a new worker, not on the event thread.
        assertEquals(5, recorder.log.size(), recorder.log.toString());
        assertTrue(((String)recorder.log.get(2)).startsWith("perform on Thread-"), recorder.log.toString());
        assertEquals(PHASES_AROUND, phases(recorder.log));
    }

    @Test
    void backgroundRunReturnsAtOnceAndRunsOnAWorker() throws Exception {
        Graph graph = new Graph();
        Recorder recorder = new Recorder();
        final Thread[] worker = new Thread[1];
        Command c = new Fit(recorder) {
            // Overridden only to keep the thread the command starts, so the test can join it and
            // read its priority.
            protected Thread createThread(Runnable r) {
                worker[0] = super.createThread(r);
                return worker[0];
            }
        };
        c.execute(graph);
        // execute returns before the worker finishes, so the test waits up to five seconds before
        // it reads the log.
        worker[0].join(5000);
        assertEquals(PHASES_AROUND, phases(recorder.log));
        assertEquals(Thread.MIN_PRIORITY, worker[0].getPriority());
    }

    @Test
    void anErrorReachesTheObserversAndIsRethrownOnlyWhenNoneHandlesIt() {
        Graph graph = new Graph();
        Recorder recorder = new Recorder();
        Fit fit = new Fit(recorder);
        fit.failure = new IllegalStateException("broken");
        assertThrows(IllegalStateException.class, new Executable() {
            public void execute() {
                fit.executeInline(graph);
            }
        });
        // With no observer handling it, the exception is rethrown after the error entry, and
        // afterPerform and finished are never logged.
        assertEquals(List.of("beforeStart", "beforePerform", "error broken"), phases(recorder.log));

        recorder.log.clear();
        recorder.handles = true;
        // With handles set, the same failure is absorbed: the call returns normally, yet the log
        // still ends at the error entry.
        fit.executeInline(graph);
        assertEquals(List.of("beforeStart", "beforePerform", "error broken"), phases(recorder.log));
    }

}
