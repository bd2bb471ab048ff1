package app.html.parse;

import java.awt.Image;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An image and the URL it was read from; either may be null. An item without an image is the
 * "no image" choice.
 */
public class ImageOptionItem implements ImageOption {
    private final Image image;
    private final URL source;

    public ImageOptionItem(Image image, URL source) {
        this.image = image;
        this.source = source;
    }

    public Image getImage() {
        return image;
    }

    public URL getSource() {
        return source;
    }

    public URL getUrl() {
        return source;
    }

    public boolean isEmpty() {
        return image == null;
    }

    public boolean isPlaceholder() {
        return isEmpty();
    }

    public Icon getIcon() {
        return image == null ? null : new ImageIcon(image);
    }
}
