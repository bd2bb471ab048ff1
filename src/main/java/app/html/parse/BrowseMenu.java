/*
 * Builds, once per instance, a popup listing an option item's preset values, each with its text
 * and a scaled icon, plus a browse entry when the item's allowBrowse property is TRUE. Choosing a
 * preset entry reports its value to the listener. The browse entry opens a file chooser filtered
 * to the suffixes ImageIO can read and reports the chosen file's URL. Canceling the popup,
 * canceling the chooser, or a URL that cannot be formed calls clearSelection instead. The listener
 * must be set before any entry is chosen or the popup is canceled, since every handler calls it.
 */
package app.html.parse;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Popup of an option item's preset values, with a browse entry when the item allows browsing.
 * Choosing an entry, or a file in the browse dialog, reports the value to the listener; closing
 * without a choice tells it to clear its selection.
 */
class BrowseMenu {
    interface BrowseMenuListener {
        void onMenuSelect(JPopupMenu parent, Object value);

        void clearSelection();
    }

    private final OptionItem item;
    private final JComponent owner;
    private final Rectangle bounds;
    private final ComponentFactory messages;
    private BrowseMenuListener listener;
    private JPopupMenu popupMenu;

    BrowseMenu(OptionItem item, JComponent owner, Rectangle bounds, ComponentFactory messages) {
        this.item = item;
        this.owner = owner;
        this.bounds = bounds;
        this.messages = messages;
    }

    void setListener(BrowseMenuListener listener) {
        this.listener = listener;
    }

    JPopupMenu getPopupMenu() {
        // Built lazily and cached, so later calls return the same popup and values added to the
        // mapping afterwards are not shown.
        if (popupMenu != null) {
            return popupMenu;
        }
        popupMenu = new JPopupMenu();
        for (Iterator i = item.getMapping().getValues().iterator(); i.hasNext(); ) {
            // Declared final so that each entry's action reports that entry's own value.
            final Object value = i.next();
            JMenuItem entry = new JMenuItem(text(value), icon(value));
            entry.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    listener.onMenuSelect(popupMenu, value);
                }
            });
            popupMenu.add(entry);
        }
        // Boolean.TRUE.equals is false for a missing or non-Boolean property, so either one hides
        // the browse entry.
        if (Boolean.TRUE.equals(item.getProperty("ImageOptionItem.allowBrowse"))) {
            popupMenu.addSeparator();
            JMenuItem entry = new JMenuItem(string("IMAGE_OPTION_ITEM.BROWSE"));
            entry.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    browse(popupMenu);
                }
            });
            popupMenu.add(entry);
        }
        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            // Only a cancel clears the selection; when an entry is chosen the popup hides without
            // calling clearSelection.
            public void popupMenuCanceled(PopupMenuEvent e) {
                listener.clearSelection();
            }
        });
        return popupMenu;
    }

    /**
     * Lets the user choose an image file and reports its URL to the listener with the given popup,
     * or with this menu's popup when none is given.
     */
    void browse(JPopupMenu parent) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Images", ImageIO.getReaderFileSuffixes()));
        // Cancel, closing the dialog and a dialog error all count as no choice.
        if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION) {
            listener.clearSelection();
            return;
        }
        File file = chooser.getSelectedFile();
        try {
            listener.onMenuSelect(parent == null ? getPopupMenu() : parent, file.toURI().toURL());
        } catch (MalformedURLException e) {
            listener.clearSelection();
        }
    }

    private String string(String key) {
        // Without a ComponentFactory the strings come from the application-wide AppContext bundle.
        return messages == null ? AppContext.getInstance().getString(key) : messages.getString(key);
    }

    private String text(Object value) {
        // && binds tighter than ||, so this case covers null and an ImageOptionItem without an
        // image.
        if (value == null || value instanceof ImageOptionItem && ((ImageOptionItem) value).isEmpty()) {
            return string("IMAGE_OPTION_ITEM.NO_IMAGE");
        }
        if (value instanceof ImageOptionItem) {
            URL source = ((ImageOptionItem) value).getSource();
            return source == null ? "" : source.toString();
        }
        return value instanceof URL ? value.toString() : "";
    }

    /**
     * The value's image scaled to the owner's height less its padding, or null.
     */
    private ImageIcon icon(Object value) {
        Image image = null;
        if (value instanceof ImageOptionItem) {
            image = ((ImageOptionItem) value).getImage();
        } else if (value instanceof Image) {
            image = (Image) value;
        } else if (value instanceof URL) {
            try {
                image = ImageIO.read((URL) value);
            } catch (IOException e) {
                // an unreadable URL is shown as text only
            }
        }
        if (image == null) {
            return null;
        }
        // Width -1 keeps the aspect ratio. The height is the bounds height less 8 with 16 as its
        // floor: a bounds height of 30 gives 22, and 20 gives 16.
        return new ImageIcon(image.getScaledInstance(-1, Math.max(bounds.height - 8, 16), Image.SCALE_FAST));
    }
}
