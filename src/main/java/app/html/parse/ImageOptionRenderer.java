package app.html.parse;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * Renders {@link ColorIcon} with the corresponding {@code Color} name.
 * @see javax.swing.JList#setCellRenderer(javax.swing.ListCellRenderer)
 * @see javax.swing.JComboBox#setRenderer(javax.swing.ListCellRenderer)
 */
public class ImageOptionRenderer extends DefaultListCellRenderer
{
	public static boolean iconsEnabled = false;
	{
		// Installs the single reused icon through super, because the overridden setIcon ignores
		// it.
		super.setIcon(new ColorIcon(null));
	}

	public ImageOptionRenderer()
	{
	}

	/**
	 * Overridden so the text the superclass sets from the value does not stick.
	 */
	public void setText(String text)
	{
		// ignored: the text always comes from the icon
	}

	public void setIcon(Icon icon)
	{
		// ignored: the color icon is fixed
	}

	public Component getListCellRendererComponent(JList list,
		Object selectedColor, int index, boolean isSelected, boolean cellHasFocus)
	{
		Component c = super.getListCellRendererComponent(list, selectedColor, index, isSelected, cellHasFocus);
		ColorIcon icon = (ColorIcon) super.getIcon();
		// Each list value must be a Color. The text shown is the icon's string.
		icon.setColor((Color) selectedColor);
		super.setText(icon.toString());
		return c;
	}
}
