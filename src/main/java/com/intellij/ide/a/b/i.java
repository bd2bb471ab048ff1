/*
 * c() must run first. It sets the dialog-open flag, creates the option panels, groups their radio
 * buttons and lays them out above a refusal label. b() and d() then find the selected panel by
 * scanning the radio buttons. If the selected panel gives no licence, d() shows the refusal text
 * and re-packs the window. Otherwise it clears the label and passes the licence to the dialog,
 * wrapped in r.
 */
package com.intellij.ide.a.b;

import com.intellij.ide.a.q;
import com.intellij.ide.a.r;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Controller of the registration dialog: it builds the option panels (the licence-server log-in
 * panel h), switches them by their radio buttons and, on OK, asks the selected panel for its
 * licence. A licence closes the dialog through l.a(r); a refusal keeps it open and is shown.
 */
class i implements c {
    static final String REFUSED = "The licence server refused the log-in.";

    private final l dialog;
    private final m credentials;
    private final List panels = new ArrayList();
    private final JPanel centerPanel = new JPanel(new BorderLayout());
    /**
     * A single space keeps the label's row height while there is nothing to show.
     */
    private final JLabel refusalLabel = new JLabel(" ");

    i(q callback, m credentials, int requestCount, l dialog) {
        this.credentials = credentials;
        this.dialog = dialog;
    }

    public void c() {
        // Marks a registration dialog as open for code that reads d.d_2.
        d.d_2.set(true);
        panels.add(new h(credentials.a(), dialog));
        JPanel options = new JPanel();
        options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));
        ButtonGroup group = new ButtonGroup();
        for (int index = 0; index < panels.size(); index++) {
            e panel = (e) panels.get(index);
            group.add(panel.d());
            // Only the first panel starts selected, so selected() finds a panel before the user
            // clicks anything.
            panel.d().setSelected(index == 0);
            options.add(panel.a());
        }
        // This second pass runs after every button has been selected or cleared. The listeners are
        // added only now, so the initial selection never fires a_4.
        for (int index = 0; index < panels.size(); index++) {
            final e panel = (e) panels.get(index);
            panel.d_3();
            panel.d().addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    // A selection change fires for both buttons: the panel losing selection gets
                    // b_4 and the one gaining it gets a_4.
                    if (event.getStateChange() == ItemEvent.SELECTED) {
                        panel.a_4();
                    } else {
                        panel.b_4();
                    }
                }
            });
        }
        refusalLabel.setForeground(Color.RED);
        centerPanel.add(options, BorderLayout.CENTER);
        centerPanel.add(refusalLabel, BorderLayout.SOUTH);
    }

    /**
     * Runs on window activation. It calls a_4 for the selected panel, which the initial selection
     * did not trigger.
     */
    public void b() {
        e panel = selected();
        if (panel != null) {
            panel.a_4();
        }
    }

    public void d() {
        e panel = selected();
        // Having no selected panel counts as a refusal, the same as panel.b() returning null.
        Object licence = panel == null ? null : panel.b();
        if (licence == null) {
            refusalLabel.setText(REFUSED);
            Window window = SwingUtilities.getWindowAncestor(centerPanel);
            if (window != null) {
                // Re-packing lets the window grow to fit the refusal text.
                window.pack();
            }
            return;
        }
        refusalLabel.setText(" ");
        dialog.a(new r(licence));
    }

    public JComponent a() {
        return centerPanel;
    }

    /**
     * Returns the first panel whose radio button is selected, or null. The button group allows at
     * most one.
     */
    private e selected() {
        for (int index = 0; index < panels.size(); index++) {
            e panel = (e) panels.get(index);
            if (panel.d().isSelected()) {
                return panel;
            }
        }
        return null;
    }
}
