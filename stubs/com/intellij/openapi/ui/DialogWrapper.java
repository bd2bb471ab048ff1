// Stand-in for the host platform's DialogWrapper: a modal JDialog with a centre panel from the
// subclass and a row of OK and Cancel buttons. OK runs doOKAction, Cancel, Escape and closing the
// window run doCancelAction; both close the dialog through dispose().
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;

    protected static Border ourDefaultBorder = BorderFactory.createEmptyBorder(8, 12, 8, 12);

    private final JDialog dialog;
    private final Action okAction;
    private final Action cancelAction;
    private int exitCode = CANCEL_EXIT_CODE;

    /**
     * This stub ignores canBeParent. In the platform, it decides whether the dialog may act as
     * parent of other dialogs.
     */
    protected DialogWrapper(boolean canBeParent) {
        dialog = new JDialog((Frame) null, true);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        okAction = new AbstractAction("OK") {
            public void actionPerformed(ActionEvent e) {
                doOKAction();
            }
        };
        cancelAction = new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent e) {
                doCancelAction();
            }
        };
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                doCancelAction();
            }
        });
    }

    protected abstract JComponent createCenterPanel();

    /** Builds the dialog's content; subclasses call it at the end of their constructor. */
    protected void init() {
        JPanel root = new JPanel(new BorderLayout());
        Border border = createContentPaneBorder();
        if (border != null) {
            root.setBorder(border);
        }
        JComponent center = createCenterPanel();
        if (center != null) {
            root.add(center, BorderLayout.CENTER);
        }
        JComponent south = createSouthPanel();
        if (south != null) {
            root.add(south, BorderLayout.SOUTH);
        }
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        root.getActionMap().put("cancel", cancelAction);
        dialog.setContentPane(root);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
    }

    /**
     * This stub always builds exactly an OK and a Cancel button, whereas the platform builds the
     * buttons from createActions().
     */
    protected JComponent createSouthPanel() {
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        JButton ok = new JButton(okAction);
        buttons.add(ok);
        buttons.add(new JButton(cancelAction));
        dialog.getRootPane().setDefaultButton(ok);
        return buttons;
    }

    protected Border createContentPaneBorder() {
        return BorderFactory.createEmptyBorder(8, 8, 8, 8);
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setOKActionEnabled(boolean enabled) {
        okAction.setEnabled(enabled);
    }

    public void setOKButtonText(String text) {
        okAction.putValue(Action.NAME, text);
    }

    public void setCancelButtonText(String text) {
        cancelAction.putValue(Action.NAME, text);
    }

    public Container getContentPane() {
        return dialog.getContentPane();
    }

    public Window getWindow() {
        return dialog;
    }

    public int getExitCode() {
        return exitCode;
    }

    /** Shows the dialog; it blocks until the dialog is closed. */
    public void show() {
        dialog.setVisible(true);
    }

    protected void doOKAction() {
        close(OK_EXIT_CODE);
    }

    public void doCancelAction() {
        close(CANCEL_EXIT_CODE);
    }

    private void close(int exitCode) {
        this.exitCode = exitCode;
        dispose();
    }

    protected void dispose() {
        dialog.dispose();
    }
}
