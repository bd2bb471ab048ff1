/*
 * Opens the registration dialog j in a real Swing window with a recording host, then drives it the
 * way a user would, by typing into fields and clicking buttons. Each Swing change runs through
 * invokeAndWait, so the assertions after it see its effect. Components are found by walking the
 * window's component tree and matching by type or button text. The assertions then check whether
 * the window is showing, the exit code, the host's callbacks and the labels. A dialog that a test
 * leaves open is cancelled after that test.
 */
package com.intellij.ide.a.b;

import com.intellij.ide.a.i.k;
import com.intellij.ide.a.q;
import com.intellij.ide.a.r;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs 30 and 31: the registration dialog and its licence-server panel in a real window. */
class LicenceDialogTest {
    /**
     * Host records its callbacks so that a test can tell how the dialog ended: f counts each call
     * and a keeps each result it gets. h always answers false.
     */
    static class Host implements q {
        int cancelled;
        List accepted = new ArrayList();

        public boolean h() {
            return false;
        }

        public void f() {
            cancelled++;
        }

        public void a(r result) {
            accepted.add(result);
        }
    }

    private final Host host = new Host();
    private j dialog;

    /**
     * Cancels, on the event thread, any dialog still showing, such as the one kept open after a
     * refused log-in.
     */
    @AfterEach
    void close() throws Exception {
        if (dialog != null && dialog.getWindow().isShowing()) {
            onEdt(new Runnable() {
                public void run() {
                    dialog.doCancelAction();
                }
            });
        }
    }

    /**
     * The dialog is built and opened with invokeLater, so the test thread never waits on
     * dialog.a() itself. The loop then polls every 50 ms, at most 100 times (about 5 seconds),
     * until the window shows. If it never shows, the assertion fails the test.
     */
    private void open(final k client) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog = new j(host, new m(client), 1);
                dialog.a();
            }
        });
        for (int tries = 0; tries < 100 && (dialog == null || !dialog.getWindow().isShowing()); tries++) {
            Thread.sleep(50);
        }
        assertTrue(dialog.getWindow().isShowing());
    }

    private static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /**
     * Walks the component tree breadth-first, starting from the window itself, and collects every
     * component of the given type in the order visited. That order matters wherever a test takes
     * the first match.
     */
    private List components(Class type) {
        List found = new ArrayList();
        List todo = new ArrayList();
        todo.add(dialog.getWindow());
        while (!todo.isEmpty()) {
            Component c = (Component) todo.remove(0);
            if (type.isInstance(c)) {
                found.add(c);
            }
            if (c instanceof Container) {
                Component[] children = ((Container) c).getComponents();
                for (int i = 0; i < children.length; i++) {
                    todo.add(children[i]);
                }
            }
        }
        return found;
    }

    /**
     * Returns the first button whose text equals the given text exactly. If no button matches, the
     * test fails with an AssertionError.
     */
    private AbstractButton button(String text) {
        List buttons = components(AbstractButton.class);
        for (int i = 0; i < buttons.size(); i++) {
            if (text.equals(((AbstractButton) buttons.get(i)).getText())) {
                return (AbstractButton) buttons.get(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * JPasswordField extends JTextField, so it has to be skipped explicitly. Otherwise the
     * password field could be taken as the user field.
     */
    private JTextField userField() {
        List fields = components(JTextField.class);
        for (int i = 0; i < fields.size(); i++) {
            if (!(fields.get(i) instanceof JPasswordField)) {
                return (JTextField) fields.get(i);
            }
        }
        throw new AssertionError("no user field");
    }

    /**
     * Swing notifies document listeners synchronously inside setText. Once invokeAndWait returns,
     * any reaction to the new text, such as the OK button's enabled state, has therefore already
     * happened.
     */
    private void type(final JTextField field, final String text) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                field.setText(text);
            }
        });
    }

    /**
     * doClick fires the button's action on the event thread, and invokeAndWait blocks until it is
     * done. The dialog's reaction is complete before the next assertion runs.
     */
    private void click(final String text) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                button(text).doClick();
            }
        });
    }

    @Test
    void cancelClosesTheDialogAndTellsTheHost() throws Exception {
        open(new k());
        // d.d_2 is expected to be true while the dialog is open and false once it has been
        // cancelled.
        assertTrue(d.d_2.get());
        click("Cancel");
        assertFalse(dialog.getWindow().isShowing());
        assertEquals(DialogWrapper.CANCEL_EXIT_CODE, dialog.getExitCode());
        assertEquals(1, host.cancelled);
        assertTrue(host.accepted.isEmpty());
        assertFalse(d.d_2.get());
    }

    @Test
    void okIsEnabledOnlyWhileTheUserNameIsNotEmpty() throws Exception {
        open(new k());
        assertFalse(button("OK").isEnabled());
        type(userField(), "alice");
        assertTrue(button("OK").isEnabled());
        type(userField(), "");
        assertFalse(button("OK").isEnabled());
    }

    @Test
    void theLicenceServerRefusesTheLogInAndTheDialogStaysOpen() throws Exception {
        k client = new k();
        // A user name set on the client before opening is expected to appear in the user field and
        // to enable OK straight away.
        client.c("alice");
        open(client);
        assertEquals("alice", userField().getText());
        assertTrue(button("OK").isEnabled());
        type((JTextField) components(JPasswordField.class).get(0), "secret");
        // The log-in fails, so the window must stay up and no host callback may run. The only sign
        // of the failure is a label carrying i.REFUSED.
        click("OK");
        assertTrue(dialog.getWindow().isShowing());
        assertEquals("secret", client.k());
        assertNull(client.j_3());
        assertTrue(host.accepted.isEmpty());
        assertEquals(0, host.cancelled);
        List labels = components(JLabel.class);
        boolean shown = false;
        // The |= keeps shown true once any label matches, so the check passes if at least one
        // label carries the refusal text.
        for (int index = 0; index < labels.size(); index++) {
            shown |= i.REFUSED.equals(((JLabel) labels.get(index)).getText());
        }
        assertTrue(shown);
    }

    @Test
    void theOkTextMustNotBeNull() throws Exception {
        open(new k());
        // This call runs on the test thread rather than the event thread; null must be rejected
        // with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, new org.junit.jupiter.api.function.Executable() {
            public void execute() {
                dialog.a((String) null);
            }
        });
    }
}
