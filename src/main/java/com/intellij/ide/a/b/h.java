/*
 * Shows a login form for the provider b: a radio button, user and password fields, and a hint
 * label, placed in a grid by buildUi. d_3 fills the form from b, registers h$a so edits re-run
 * updateOkState, and enables the fields through a_4 or locks them through b_4. b() writes the
 * typed values back into b, runs b.d(), and updates the hint that b then reports. Most branches
 * depend on the static flag d.g, and the texts come from the strings table built in the static
 * block.
 */
package com.intellij.ide.a.b;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nullable;

public class h extends e<com.intellij.ide.a.i.k> {
    private JTextField userField;
    private JPasswordField passwordField;
    private JLabel hintLabel;
    /**
     * Returned by d(); d_3 enables the editors only when this button is selected.
     */
    private JRadioButton storedRadioButton;
    private JPanel mainPanel;


    public h(com.intellij.ide.a.i.k provider, l dialog) {
        super(provider, dialog);
        buildUi();
    }

    @Override
    public void d_3() {
        boolean flag = d.g;
        super.d_3();
        String login = b.e_3();
        // With d.g false, a null login becomes empty text; with d.g true, the value is set exactly
        // as returned.
        userField.setText(flag ? login : login != null ? login : "");
        String password = b.k();
        passwordField.setText(flag ? password : password != null ? password : "");
        a_2.a(userField);
        a_2.a(passwordField);
        hintLabel.setText(formatHint(b.j_3()));
        hintLabel.setForeground(Color.BLACK);

        // A new listener is added on every call, so each edit to the user name re-runs
        // updateOkState.
        userField.getDocument().addDocumentListener(new h$a(this));
        // The fields become editable only when d.g is false and the radio button is selected;
        // every other case goes to b_4, which disables them.
        if (!flag && storedRadioButton.isSelected()) {
            a_4();
        } else {
            b_4();
        }
    }

    final void updateOkState() {
        boolean empty = StringUtil.isEmpty(userField.getText());
        // With d.g false, the value passed is true exactly when the user field has text, e.g. ""
        // gives false and "bob" gives true.
        a.a(d.g ? empty : !empty);
    }


    /**
     * A null hint yields ""; any other hint yields strings[0] followed by the hint's e() text.
     */
    private static String formatHint(@Nullable com.intellij.a.e.h hint) {
        return hint == null ? "" : strings[0] + hint.e();
    }

    @Override
    public com.intellij.ide.a.i.k b() {
        boolean normal = !d.g;
        String user = userField.getText();
        String password = new String(passwordField.getPassword());
        if (normal) {
            // With d.g false, if b already has a hint and both fields equal its stored values
            // (Comparing.equal counts two nulls as equal), b is returned at once and b.d() is
            // skipped.
            if (b.j_3() != null && Comparing.equal(b.e_3(), user) && Comparing.equal(b.k(), password))
                return b;
            // Otherwise the field values are written into b before b.d() runs.
            b.c(user);
            b.a(password);
        }
        try {
            b.d();
        } catch (com.intellij.ide.a.m e) {
            return null;
        }

        com.intellij.a.e.h hint = b.j_3();
        // With d.g false, a missing hint after b.d() also gives null; a present hint gets a(true)
        // before b(false).
        if (normal) {
            if (hint == null) return null;
            hint.a(true);
        }
        hint.b(false);
        return b;
    }

    @Override
    protected void b_4() {
        super.b_4();
        userField.setEnabled(false);
        userField.setEditable(false);
        passwordField.setEnabled(false);
        passwordField.setEditable(false);
    }

    @Override
    protected void a_4() {
        super.a_4();
        userField.setEnabled(true);
        userField.setEditable(true);
        passwordField.setEnabled(true);
        passwordField.setEditable(true);
        // updateOkState runs last, so the OK state matches the user field as soon as editing is
        // turned on.
        userField.requestFocus();
        updateOkState();
    }

    @Override
    public JRadioButton d() {
        return storedRadioButton;
    }

    @Override
    public JPanel a() {
        return mainPanel;
    }

    private void createUIComponents() {}

    /**
     * Builds a grid of 4 rows and 3 columns with a 10-pixel top inset. Row 0 spans all columns
     * with the radio button and a spacer. Rows 1 and 2 put a label in column 1 and a field with
     * preferred width 150 in column 2. Row 3 puts the hint label across columns 1 and 2, and
     * column 0 receives no component.
     */
    private void buildUi() {
        JPanel panel = new JPanel();
        mainPanel = panel;
        panel.setLayout(new GridLayoutManager(4, 3, new Insets(10, 0, 0, 0), -1, -1, false, false));
        Container container = new JPanel();
        container.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(container, new GridConstraints(0, 0, 1, 3, 0, 3, 3, 3, null, null, null));
        JRadioButton radioButton = new JRadioButton();
        storedRadioButton = radioButton;
        radioButton.setText(strings[2]);
        container.add(radioButton, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        container.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
        JTextField userInput = new JTextField();
        userField = userInput;
        panel.add(userInput, new GridConstraints(1, 2, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JLabel userLabel = new JLabel();
        userLabel.setText(strings[3]);
        panel.add(userLabel, new GridConstraints(1, 1, 1, 1, 8, 0, 0, 0, null, null, null, 5));
        JPasswordField passwordInput = new JPasswordField();
        passwordField = passwordInput;
        panel.add(passwordInput, new GridConstraints(2, 2, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JLabel passwordLabel = new JLabel();
        passwordLabel.setText(strings[1]);
        panel.add(passwordLabel, new GridConstraints(2, 1, 1, 1, 8, 0, 0, 0, null, null, null, 5));
        JLabel hint = new JLabel();
        hintLabel = hint;
        hint.setText(strings[4]);
        panel.add(hint, new GridConstraints(3, 1, 1, 2, 8, 0, 0, 0, null, null, null, 5));
    }

    /**
     * Returns the same panel as a().
     */
    public JComponent getRootComponent() {
        return mainPanel;
    }

    private static final String[] strings;

    // texts are stored XOR-encoded and decoded once on class load
    static {
        String[] encoded = {"", "", "", "", ""};
        strings = new String[encoded.length];
        // Each char is XORed with a key chosen by its position modulo 5, e.g. positions 0 and 5
        // use 97 and position 7 uses 88; intern() makes equal results share one instance.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 97;
                        break;
                    case 1:
                        key = 19;
                        break;
                    case 2:
                        key = 88;
                        break;
                    case 3:
                        key = 126;
                        break;
                    default:
                        key = 12;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            strings[index] = new String(chars).intern();
        }
    }
}
