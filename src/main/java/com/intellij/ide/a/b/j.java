/*
 * Wraps the controller i in a DialogWrapper: the constructor builds i before init(), so
 * createCenterPanel can take its panel from controller.a(). An OK click only calls controller.d()
 * and does not close the dialog. A later a(r) with a non-null r posts j$a, which runs the default
 * OK handling and then notifies callback. Cancel closes the dialog and calls callback.f(), and
 * dispose resets d.d_2 to false.
 */
package com.intellij.ide.a.b;

import com.intellij.CommonBundle;
import com.intellij.ide.a.q;
import com.intellij.ide.a.r;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.util.ui.UIUtil;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class j extends DialogWrapper implements l {

    private final c controller;
    q callback;
    public static int openCount;

    public j(q callback, m credentialsModel, int requestCount) {
        super(true);
        // With d.g false, the title is set, callback is stored and OK starts disabled. The cancel
        // button then reads strings[0] plus the product name when callback.h() is true, else the
        // standard cancel text. With d.g true, callback stays null and the cancel button shows the
        // title text.
        String title = ApplicationNamesInfo.getInstance().getFullProductName() + strings[1];
        boolean normal = !d.g;
        String cancelText = title;
        if (normal) {
            setTitle(title);
            this.callback = callback;
            this.setOKActionEnabled(false);
            cancelText = callback.h() ? strings[0] + ApplicationNamesInfo.getInstance().getFullProductName() : CommonBundle.getCancelButtonText();
        }
        this.setCancelButtonText(cancelText);
        // The controller must exist before init(), because init() builds the center panel through
        // createCenterPanel, which reads controller.a().
        controller = new i(callback, credentialsModel, requestCount, this);
        controller.c();
        init();

        Container contentPane = getContentPane();
        // Pins the content pane's minimum size to its preferred size as laid out by init().
        contentPane.setMinimumSize(contentPane.getPreferredSize());

        getWindow().addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                // Runs controller.b() each time the window is activated.
                controller.b();
            }
        });

    }

    @Override
    protected void doOKAction() {
        controller.d();
    }

    // runs the dialog's default OK handling, bypassing the override above
    void performDefaultOkAction() {
        super.doOKAction();
    }

    @Override
    public void doCancelAction() {
        super.doCancelAction();
        callback.f();
    }

    @Override
    protected JComponent createCenterPanel() {
        return controller.a();
    }

    @Override
    @Nullable
    protected JComponent createSouthPanel() {
        JComponent southPanel = super.createSouthPanel();
        // With d.g true or no south panel, the panel is returned as built; otherwise it gets
        // ourDefaultBorder.
        if (d.g || southPanel == null) {
            return southPanel;
        }
        southPanel.setBorder(ourDefaultBorder);
        return southPanel;
    }

    @Nullable
    protected Border createContentPaneBorder() {
        // Returning null leaves the content pane without a border.
        return null;
    }

    @Override
    protected void dispose() {
        super.dispose();
        d.d_2.set(false);
    }

    @Override
    public void a() {
        show();
    }

    @Override
    public void a(@NotNull String text) {
        // With d.g true the call does nothing; with d.g false, a null text throws
        // IllegalArgumentException before the OK button is relabeled.
        if (!d.g) {
            if (text == null) {
                throw new IllegalArgumentException(String.format(strings[4], strings[3], strings[2], strings[5]));
            }
            super.setOKButtonText(text);
        }
    }

    @Override
    public void a(boolean isOkAction) {
        setOKActionEnabled(isOkAction);
    }

    @Override
    public void a(r callback) {
        // A null r is ignored; otherwise invokeLaterIfNeeded runs j$a at once when already on the
        // event dispatch thread, or queues it there from any other thread.
        if (callback != null) {
            UIUtil.invokeLaterIfNeeded(new j$a(this, callback));
        }
    }

    private static final String[] strings;

    // texts are stored XOR-encoded and decoded once on class load
    static {
        String[] encoded = {"", "", "", "", "", ""};
        strings = new String[encoded.length];
        // Uses the same scheme as h's table, with keys 37, 6, 67, 18 and 29, e.g. position 6 gives
        // 6 mod 5 = 1 and so key 6.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 37;
                        break;
                    case 1:
                        key = 6;
                        break;
                    case 2:
                        key = 67;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 29;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            strings[index] = new String(chars).intern();
        }
    }
}
