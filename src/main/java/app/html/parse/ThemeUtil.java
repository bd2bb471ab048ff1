/*
 * Provides icons, colours and font sizes from the Swing look-and-feel defaults. Each lookup falls
 * back to a built-in value when the key is absent, has the wrong type, or the lookup throws.
 * Expand and collapse icons try a table-editor key, then the tree key, then a drawn 18x18 box. The
 * drawn boxes use one label colour read when the class loads.
 */
package app.html.parse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

class ThemeUtil {
/**
 * Read once at class initialization, so a later look-and-feel change does not recolour the drawn
 * icons.
 */
private static Color iconColor = 
    getLabelForeground();

/**
 * Lookup order is the table-editor key, then the tree icon, then the drawn plus box; exceptions
 * count as a miss.
 */
public static Icon getCollapsedIcon() {
    Icon icon = null;
    
    try {
            icon = UIManager.getIcon(
                    "TableEditor.collapsedIcon");
    } catch (Exception e) {
        //fall through
    }
    
    if(icon!= null)
        return icon;
    
    try {
            icon = UIManager.getIcon(
					"Tree.collapsedIcon");
    } catch (Exception e) {
        //fall through
    }
    
    if(icon!= null)
        return icon;
    
    return new CollapsedIcon();
}

public static Icon getExpandedIcon() {
    Icon icon = null;
    
    try {
        	icon = UIManager.getIcon(
        			"TableEditor.expandedIcon");
    } catch (Exception e) {
        //fall through
    }
    
    if(icon!= null)
        return icon;
    
    try {
        	icon = UIManager.getIcon(
        			"Tree.expandedIcon");
    } catch (Exception e) {
        //fall through
    }

    if(icon!= null)
        return icon;
    
    return new ExpandedIcon();
}

 /**
  * A missing key, a non-Color value or a thrown exception all yield the caller's default.
  */
 public static Color getColor(String key, Color defaultColor) {
        Object o;

        try {
        	o = UIManager.get(key);
        } catch (Exception e) {
            o = null;
        }
        
        return (o instanceof Color)
        ? (Color)o
        : defaultColor;
}
 
 public static Color getUndefinedColor() {
        return getColor("ItemEditor.undefined", 
        		Config.fallbackColor);
   	}
 
 
	/**
	Returns the look-and-feel color for the key, falling back to a
	fixed default color for the known keys.
	*/

 		public static Color getDefaultColor(final String key) {
	 		// Keys not listed here fall back to Config.fallbackColor. The listed colours apply
	 		// only when the look and feel supplies no Color.
	 		Color defaultColor = Config.fallbackColor;
	 		
	 		if("CheckBox.background".equals(key)) {
	 			defaultColor = Color.gray;
	 		} else if("TextArea.inactiveBackground".equals(key)) {
	 			defaultColor = Color.gray;
	 		} else if("TextField.inactiveBackground".equals(key)) {
	 			defaultColor = Color.gray;
	 		} else if("TextArea.background".equals(key)) {
	 			defaultColor = Color.white;
	 		} else if("TextField.background".equals(key)) {
	 			defaultColor = Color.white;
	 		} else if("Label.foreground".equals(key)) {
	 			defaultColor = Color.black;
	 		} else if("Label.disabledForeground".equals(key)) {
	 			defaultColor = Color.lightGray;
	 		}
	 		
	 		return ThemeUtil.getColor(key, defaultColor);
	 }
 		
 	/**
 	 * Returns the fractional point size of the key's font, or 12 when no font is found or the
 	 * lookup throws.
 	 */
 	public static float getFontSize(final String key) {
	 	try {
	 		final Font font = 
	 			UIManager.getFont(key);

	 		if(font!=null)
				return font.getSize2D();
		} catch (Exception e) {
				//fall through
		}

		if("Label.font".equals(key))
				return 12.0f;

		return 12.0f;
 	}
 
 private static Color getLabelForeground() {
     Color color = null;
     
    try {
        color = UIManager.getColor("Label.foreground");
    } catch (Exception e) {
        //fall through
    } 

    if(color!=null)
        return color;
     // Black is used when the look and feel has no label colour.
     return Color.black;
}

/**
 * The private constructor keeps this static-only class from being instantiated.
 */
private ThemeUtil() {
    //Avoid constructor
}

private static final class ExpandedIcon implements Icon {
    
    public int getIconHeight() {
        return 18;
    }

    public int getIconWidth() {
        return 18;
    }

    /**
     * Draws a 10x10 box inset by 4 pixels with a horizontal bar across its middle (a minus sign),
     * then restores the caller's colour.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Color cls = g.getColor();
        
        g.setColor(iconColor);
        g.drawRect(x+4, y+4,10,10);
        g.drawLine(x+7, y+9, x+11, y+9);
        
        g.setColor(cls);
    }
}

private static final class CollapsedIcon implements Icon {
    
    public int getIconHeight() {
        return 18;
    }

    public int getIconWidth() {
        return 18;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Color cls = g.getColor();
        g.setColor(iconColor);
        
        g.drawRect(x+4, y+4,10,10);
        g.drawLine(x+7, y+9, x+11, y+9);
        // The extra vertical bar through the box's centre turns the minus into a plus.
        g.drawLine(x+9, y+7, x+9, y+11);
        
        g.setColor(cls);
    }
}

}
