/*
 * Renders image-bearing values as thumbnails in list and table cells. Each render call picks the
 * cell's icon, works out a scaled width and height that fit the thumbnail box, and hands this
 * object to the shared delegate renderer as its icon. The delegate then reads
 * getIconWidth/getIconHeight and calls paintIcon, which draws the stored icon scaled to those
 * sizes. The icon and size fields therefore carry state from one render call to the paint that
 * follows it, so a render must come before each paint.
 */
package app.html.parse;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.net.URL;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
Renders image options as scaled thumbnails in lists and tables.
The object also serves as the scaled icon that the shared list and
table renderers display.
*/

public class Item implements Icon, ListCellRenderer, TableCellRenderer {
/**
 * Unscaled icon of the cell rendered most recently; each render call replaces it, and paintIcon
 * draws whichever cell's icon was stored last.
 */
private Icon icon;
/**
 * The scaled width and height reported to the delegate renderer; paintIcon divides them by the
 * source size to get its scale factor.
 */
private int iconWidth;
private int iconHeight;

/**
 * Source-to-thumbnail ratio of the longer side. For a 96x64 icon in a 48x48 box it is 96/48 = 2,
 * giving a 48x32 thumbnail.
 */
double scale;

private DefaultListCellRenderer listRenderer;
private DefaultTableCellRenderer tableRenderer;

private String noImageText;

/**
 * Only the list path uses these bounds; the table path fits icons into a fixed 48x48 box.
 */
int thumbWidth;
int thumbHeight;

public static int defaultSize;

public Item(ComponentFactory f, int thumbWidth, int thumbHeight){
	this.listRenderer = new DefaultListCellRenderer();
	this.tableRenderer = new DefaultTableCellRenderer(); 
 	this.thumbHeight = this.thumbWidth = 48;  
	
 	// With no factory, the localized "no image" text comes from the application-wide context
 	// instead.
 	if(null==f){
 		this.noImageText = AppContext.getInstance().getString("IMAGE_OPTION_ITEM.NO_IMAGE");
 	} else
 		this.noImageText = f.getString("IMAGE_OPTION_ITEM.NO_IMAGE");

 	this.thumbWidth = thumbWidth;
 	this.thumbHeight = thumbHeight;
}

/**
Implementation of ListCellRenderer.
<p>
The same list renderer is reused for each cell; this object is set
as its icon and scales the value's icon to the thumbnail size.
*/		 

public Component getListCellRendererComponent(
		JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	
	// Calling the delegate first with empty text applies this row's selection colours, font and
	// border; the icon and text are set afterwards.
	this.listRenderer.getListCellRendererComponent(
				list, "", index, isSelected, cellHasFocus);
	
	// A null value gives an empty row with no icon, and the stored icon is cleared as well.
	if(null==value) {
		this.icon=null;
		this.listRenderer.setIcon(null);
		this.listRenderer.setText(" ");
		return this.listRenderer;
	}
	
	this.icon = null;
	
	if(value instanceof ImageOption) {
		this.icon = ((ImageOption)value).getIcon();
		
	} else if(value instanceof Icon) { 
		this.icon = (Icon)value;
		
	} else if(value instanceof URL){
		// URL values are rejected, while any other unrecognised type leaves the icon null and
		// renders an empty cell.
		throw new IllegalArgumentException(
				"value cannot be of type URL");	
	} 

	
	if(null!=this.icon) {
		iconWidth = this.icon.getIconWidth();
		iconHeight = this.icon.getIconHeight();
	
		// The taller side is pinned to thumbHeight. A 30x60 icon with a 48-high thumbnail gives
		// scale 1.25, width (int)(30/1.25) = 24, and height 48.
		if(this.iconWidth<=this.iconHeight) {
			scale = iconHeight/(double)thumbHeight;
			iconWidth = (int)(iconWidth/this.scale);			
			this.iconHeight = thumbHeight; 
		} else {
			scale = iconWidth/(double)thumbWidth;
			iconHeight = (int)(iconHeight/this.scale);			
			this.iconWidth = thumbWidth;
		}

		// Passing this object rather than the raw icon makes the label lay out with the scaled
		// size and paint through paintIcon.
		listRenderer.setIcon(this);
	} else {
		listRenderer.setIcon(null);
		listRenderer.setText("");
	}

	return this.listRenderer;
	
}

public void paintIcon(Component c, Graphics g, int x, int y) {
    if(null!=this.icon) {
    	Graphics2D g2d = (Graphics2D)g;
    	final AffineTransform at = 
    		g2d.getTransform();
    	
    	double width = icon.getIconWidth();
    	double height = icon.getIconHeight();
    	
    	// A single factor is used for both axes so the aspect ratio holds. A 96-wide source shown
    	// at 48 gives 0.5.
    	double scaleX =this.iconWidth/width;

    	// shrink further when the component is lower than the thumbnail
    	if(c.getHeight()<this.iconHeight) {
        	// For example, a 48-high thumbnail in a 25-high row multiplies the factor by 25/48.
        	scaleX *= (double)c.getHeight()/this.iconHeight;
        } 

    	// The label's (x, y) is applied before scale(), so it stays in pixels.
    	g2d.translate(x, y);
        // The offset is in pixels because it precedes scale(): the label puts an iconHeight-high
        // icon at (x, y), so one shrunk to the component's height moves down by half the
        // difference, rounded up as the label rounds its centring down. Example: iconHeight 48
        // and component height 25 give an offset of 12.
        if(c.getHeight()<this.iconHeight)
        	g2d.translate(0.0, Math.ceil((this.iconHeight-c.getHeight())*0.5));
    	g2d.scale(scaleX, scaleX);
    	
    	// Painting at the origin is enough because the translation already carries the label's
    	// position.
    	icon.paintIcon(c, g2d, 0, 0);
        // The original transform is restored so the label's later painting is not scaled or
        // shifted.
        g2d.setTransform(at);
    }
}

public int getIconWidth() {
    return this.iconWidth;
}

public int getIconHeight() {
    return this.iconHeight;
}

public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

    // Null cells show the "no image" text and have no tooltip.
    if(value == null) {
       	this.tableRenderer.setIcon(null);
       	JComponent c = (JComponent)this.tableRenderer.getTableCellRendererComponent(table,
                this.noImageText, isSelected, hasFocus, row, column);
        c.setToolTipText(null);
        return c;
    }
    
    // Non-ImageOption values use their string form as the tooltip; ImageOption values use their
    // URL instead.
    final String tooltip = value.toString();        
    
    this.icon = null;
        	
        if(value instanceof ImageOption) {
            final ImageOption io = (ImageOption)value;
            
            // An empty option is rendered the same way as a null value.
            if(io.isEmpty()) {
                this.tableRenderer.setIcon(null);
                JComponent c = (JComponent)this.tableRenderer.getTableCellRendererComponent(table,
                        this.noImageText, isSelected, hasFocus, row, column);
                c.setToolTipText(null);
                return c;
            }
            
            this.icon = io.getIcon();
            
            final URL url = io.getUrl();
                    
            // The delegate is configured first for selection colours, and the icon and text are
            // overridden afterwards on the same component.
            JComponent c = (JComponent)this.tableRenderer.getTableCellRendererComponent(
                    table, "", isSelected, hasFocus, row, column);

            if(null!=this.icon) {
            	this.iconWidth = this.icon.getIconWidth();
            	this.iconHeight = this.icon.getIconHeight();
            	
            	// The longer side becomes 48. An 80x40 icon gives scale 80/48, width 48 and height
            	// (int)(40/(80/48.0)) = 24.
            	if(this.iconWidth>this.iconHeight) {
            		double scale = this.iconWidth/48.0;
            		this.iconWidth = 48;
            		this.iconHeight = (int)(this.iconHeight/scale);			
            	} else {
            		double scale = this.iconHeight/48.0;
            		this.iconWidth = (int)(this.iconWidth/scale);			
            		this.iconHeight = 48;                		
            	}
            	
                this.tableRenderer.setIcon(this);
                this.tableRenderer.setText("");
            } else
                this.tableRenderer.setIcon(null);
            
            // The tooltip shows the option's URL, or nothing when the URL is null.
            c.setToolTipText((null==url) ? null : 
            		url.toString());
            return c;
        } else if(value instanceof Icon) {
            this.icon = (Icon)value;  
            
            JComponent c = (JComponent)this.tableRenderer.getTableCellRendererComponent(table,
                    "", isSelected, hasFocus, row, column);
            
            if(this.icon==null)
                this.tableRenderer.setIcon(null);
            else {
                
            	this.iconWidth = this.icon.getIconWidth();
            	this.iconHeight = this.icon.getIconHeight();
            	
            	if(this.iconWidth>this.iconHeight) {
            		double scale = this.iconWidth/48.0;
            		this.iconWidth = 48;
            		this.iconHeight = (int)(this.iconHeight/scale);			
            	} else {
            		double scale = this.iconHeight/48.0;
            		this.iconWidth = (int)(this.iconWidth/scale);			
            		this.iconHeight = 48;                		
            	}

            	this.tableRenderer.setIcon(this);
                this.tableRenderer.setText("");
            }
            
            c.setToolTipText(tooltip);
            
            return c;
        } else if(value instanceof URL){
            throw new IllegalArgumentException(
                    "value cannot be of type URL");
        } else {
            // Other value types get a blank cell that keeps the value's text as its tooltip.
            this.tableRenderer.setIcon(null);
            
            JComponent c = (JComponent)this.tableRenderer.getTableCellRendererComponent(table,
                    "", isSelected, hasFocus, row, column);
                    c.setToolTipText(tooltip);
             return c;
        }
    }
}
