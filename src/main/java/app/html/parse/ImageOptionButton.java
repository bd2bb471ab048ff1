/*
 * Shows one image option as a toggle button that opens a browse menu and reports value, selection
 * and enabled changes to listeners. The starting value comes from the option item and may be an
 * ImageOptionItem, an Image or a URL read through ImageIO. A click builds a BrowseMenu, and a pick
 * comes back through onMenuSelect, select and setValue into updateImage or clearImage. Those two
 * fire a vetoable change before altering the button and a value change after, but only while
 * notifying is true, so the value set during initialization raises no events.
 */
package app.html.parse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

class ImageOptionButton extends ItemButtonBase implements BrowseMenu.BrowseMenuListener
{
	private JToggleButton button;
	private ImageOptionItem selectedImage;
	private Color defaultBackground;
	private boolean selected;
	/**
	 * Gates every vetoable and value-changed event; it is false only while initialize applies the
	 * starting value.
	 */
	private boolean notifying;
	private ComponentFactory messages;
	private String noImageText;

	private static final int BUTTON_WIDTH = 32;
	private static final int BUTTON_HEIGHT = 32;
	/**
	 * Inset around the icon: with 32-pixel buttons, images are scaled to 32 - 2*4 = 24 pixels
	 * high.
	 */
	private int padding = 4;

	public ImageOptionButton(OptionItem item, ComponentFactory messages)
	{
		super(item);
		initialize(item, messages);
	}

	private void initialize(final OptionItem item, ComponentFactory messages)
	{
		this.messages = messages;
		noImageText = messages != null
			? messages.getString("IMAGE_OPTION_ITEM.NO_IMAGE")
			: "No Image";
		Object value = item.getValue();
		Image image = null;
		String sourceText = null;
		if (value != null && !item.isUnset())
		{
			if (value instanceof ImageOptionItem)
			{
				ImageOptionItem i = (ImageOptionItem) value;
				image = i.getImage();
				URL source = i.getSource();
				sourceText = source == null ? "" : source.toString();
			}
			else if (value instanceof Image)
				{
					image = (Image) value;
				}
				else if (value instanceof URL)
					{
						try { image = ImageIO.read((URL) value); sourceText = value.toString(); }
						catch (IOException e) { /* unreadable URL: the button starts without an image */ }
					}
		}
		if (image != null)
		{
			// sourceText holds the image's source text here. The noImageText field keeps the label
			// used when there is no image.
			button = new JToggleButton(scaleToButton(image));
			if (sourceText != null)
				button.setText(sourceText);
		}
		else
		{
			button = new JToggleButton();
		}

		// A null or unset value gets the no-image label even when the button was built without an
		// image.
		if (value == null || item.isUnset())
		{
			button.setText(this.noImageText);
		}
		button.setMinimumSize(new Dimension(36, BUTTON_HEIGHT));
		button.setPreferredSize(new Dimension(36, BUTTON_HEIGHT));
		button.setHorizontalAlignment(SwingConstants.LEADING);
		button.setMargin(new Insets(padding, 3 * padding, padding, 3 * padding));
		defaultBackground = button.getBackground();
		button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					showBrowseMenu(item);
				}
			});
		// Applying the value with notifying off sets selectedImage and the label silently;
		// notifying is switched on only afterwards.
		notifying = false;
		setValue(value);
		notifying = true;

		// Resetting to false makes setSelected act only when the item is selected, since equal
		// states return early.
		selected = false;
		setSelected(optionItem.isSelected());
		setItemEnabled(optionItem.isEnabled());
	}

	private ImageIcon scaleToButton(Image image)
	{
		// The height is fixed and the width follows the aspect ratio: a 100x50 image gives ratio 2
		// and a 48x24 icon.
		double sourceWidth = image.getWidth(null);
		double sourceHeight = image.getHeight(null);
		double aspectRatio = sourceWidth / sourceHeight;
		int buttonSide = BUTTON_HEIGHT - 2 * padding;
		Image scaled = image.getScaledInstance((int)(aspectRatio * buttonSide), buttonSide, Image.SCALE_FAST);
		return new ImageIcon(scaled);
	}

	private void showBrowseMenu(OptionItem i)
	{
		// The number of preset values in the item's mapping decides between a popup and direct
		// browsing.
		int defaultSize = i.getMapping().getValues().size();
		BrowseMenu menu = new BrowseMenu(i, button, new Rectangle(button.getWidth(), button.getHeight()), messages);
		menu.setListener(this);
		if (defaultSize > 0)
		{
			JPopupMenu popupMenu = menu.getPopupMenu();
			// The popup matches the button's width and opens just below it.
			popupMenu.setSize(button.getWidth(), popupMenu.getHeight());
			popupMenu.show(button, 0, button.getHeight());
		}
		// without preset choices, browse directly when allowed
		else if (((Boolean) i.getProperty("ImageOptionItem.allowBrowse")).booleanValue())
			menu.browse(null);
	}

	public Object getSelectedImage()
	{
		return selectedImage;
	}

	public void setValue(Object value)
	{
		if (value == null)
		{
			clearImage();
			return;
		}
		if (value instanceof ImageOptionItem)
		{
			updateImage((ImageOptionItem) value);
			return;
		}
		// A URL that cannot be read falls through to the Image test, which fails for a URL, so the
		// value stays as it was; types other than these three are ignored.
		if (value instanceof URL)
		{
			try {
				BufferedImage image = ImageIO.read((URL) value);
				updateImage(new ImageOptionItem(image, (URL) value));
				return;
			} catch (IOException e) { /* unreadable URL leaves the value unchanged */ }
		}
		if (value instanceof Image)
			updateImage(new ImageOptionItem((Image) value, null));
	}

	public boolean isItemEnabled()
	{
		return button.isEnabled();
	}

	public void setItemEnabled(boolean enabled)
	{
		// Listeners hear only real transitions; setting the current state again does nothing.
		boolean old = button.isEnabled();
		if (old == enabled)
			return;
		button.setEnabled(enabled);
		fireEnabledChanged(old, enabled);
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		boolean old = this.selected;
		if (old == selected)
			return;
		this.selected = selected;
		// Selecting blanks the text and icon and applies the highlight background; deselecting
		// restores only the background.
		if (selected)
		{
			button.setText("");
			button.setIcon(null);
			button.setBackground(Palette.selectedBackground);
		}
		else
			button.setBackground(defaultBackground);
		fireSelectedChanged(old, selected);
	}

	public JComponent getComponent()
	{
		return button;
	}

	void updateImage(ImageOptionItem newImage)
	{
		ImageOptionItem old = selectedImage;
		String oldText = button.getText();
		// Returns early when ItemMatcher finds no difference, so repeated values raise no events.
		if (!(ItemMatcher.differs(old, newImage)))
			return;
			try { if (notifying)
				fireVetoableChange(valueProperty, old, newImage); }
				catch (PropertyVetoException e)
				{
					// A veto puts back the previous icon, rescaled from the old image, and the
					// text captured before the change.
					button.setIcon(old == null || old.getImage() == null ? null : scaleToButton(old.getImage()));
					button.setText(oldText);
					return;
				}
			// An empty item is still stored, but it is shown with the no-image label instead of an
			// icon.
			if (newImage.isEmpty())
			{
				selectedImage = newImage;
				button.setIcon(null);
				button.setText(noImageText);
			}
			else
			{
				selectedImage = newImage;
				Image image = newImage.getImage();
				button.setIcon(image == null ? null : scaleToButton(image));
				URL source = newImage.getSource();
				// The source URL becomes the label; without one the label is blank.
				if (source != null)
					button.setText(source.toString());
				else
					button.setText("");
			}
			if (notifying)
			fireValueChanged(old, newImage);
	}

	void clearImage()
	{
		ImageOptionItem old = selectedImage;
		String oldText = button.getText();
		// Nothing happens when no image is held, since clearing would change nothing.
		if (!(ItemMatcher.differs(old, null)))
			return;
			try { if (notifying)
				fireVetoableChange(valueProperty, old, null); }
				catch (PropertyVetoException e)
				{
					button.setIcon(old == null || old.getImage() == null ? null : scaleToButton(old.getImage()));
					button.setText(oldText);
					return;
				}
			selectedImage = null;
			button.setIcon(null);
			button.setText(noImageText);
			if (notifying)
			fireValueChanged(old, null);
	}

	void select(JPopupMenu menu, Object value)
	{
		// Applies the pick, drops the selection highlight, hides the menu and releases the toggle
		// so the button looks unpressed again.
		setValue(value);
		setSelected(false);
		menu.setVisible(false);
		button.setSelected(false);
	}

	public void onMenuSelect(JPopupMenu parent, Object value)
	{
		select(parent, value);
	}

	public void clearSelection()
	{
		button.setSelected(false);
	}
}
