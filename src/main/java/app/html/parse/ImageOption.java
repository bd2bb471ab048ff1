package app.html.parse;

import java.net.URL;

import javax.swing.Icon;

/**
 * An image choice seen as an icon; an empty option is the "no image" choice.
 */
public interface ImageOption {
    Icon getIcon();

    URL getUrl();

    boolean isEmpty();
}
