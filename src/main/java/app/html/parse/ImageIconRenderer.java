/*
 * Renders images as list and table cells by acting as its own icon: a render call loads an image
 * from an option item, an Image or a URL, scales it, and installs this object as the icon of a
 * shared default renderer. The image, width and height fields are shared state, so paintIcon and
 * the size getters reflect whichever cell was rendered last. Missing or placeholder values in
 * tables show a no-image text taken from the factory or, without one, from the application
 * context.
 */
package app.html.parse;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ImageIconRenderer implements Icon,ListCellRenderer,TableCellRenderer{
	int maxWidth,maxHeight;
	private Image image;
	/**
	 * Scaled size of the image prepared by the last render call, read by the size getters and
	 * paintIcon.
	 */
	private int width,height;
	private DefaultListCellRenderer listRenderer = new DefaultListCellRenderer();
	private DefaultTableCellRenderer tableRenderer= new DefaultTableCellRenderer();
	private ComponentFactory factory;
	private String noImageText;
	public static boolean enabled=false;
	public ImageIconRenderer(ComponentFactory factory,int maxWidth,int maxHeight){
		this.factory=factory;
		//text strings can't be received if factory is null
		if (factory==null){
			noImageText=AppContext.getInstance().getString("IMAGE_OPTION_ITEM.NO_IMAGE");
		}else{			
			noImageText=factory.getString("IMAGE_OPTION_ITEM.NO_IMAGE");
		}
		this.maxWidth=maxWidth;
		this.maxHeight=maxHeight;
	}
	public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus){
		// Called with an empty string so the delegate applies this cell's selection colours and
		// focus border; icon and text are then overridden below.
		listRenderer.getListCellRendererComponent(list,"",index,isSelected,cellHasFocus);
		if (value==null){
			//TODO:implement no image text for lists
			listRenderer.setIcon(null);
			listRenderer.setText(" ");
			image=null;
		}else{
			image=null;
			if (value instanceof ImageOptionItem){
				image=((ImageOptionItem)value).getImage();
			}else if (value instanceof Image){
				image = (Image)value;
			}else if (value instanceof URL){
				try{
					image=ImageIO.read((URL)value);
				}catch(IOException e){
					image=null;
				}
			}
			if (image!=null){
				width=image.getWidth(listRenderer);
				height=image.getHeight(listRenderer);
				// The longer side is fitted to its limit and the other kept in proportion: a
				// 200x100 image with maxWidth 50 gives a factor of 4 and a 50x25 icon.
				if (width>height){
					double scaleFactor=(double)width / maxWidth;
					int tempWidth=maxWidth;
					int tempHeight=(int)(height/scaleFactor);
					width=tempWidth;
					height=tempHeight;
				}else{
					double scaleFactor=(double)height / maxHeight;
					int tempWidth=(int)(width/scaleFactor);
					int tempHeight=this.maxHeight;
					width=tempWidth;
					height=tempHeight;
				}
				// This object becomes the icon, so paintIcon draws the image just stored.
				listRenderer.setIcon(this);
			}else{
				listRenderer.setIcon(null);
				listRenderer.setText("");//causes no spacing to be left, whereas a blank string leaves a blank icon that it spaces to
			}
		}
		return listRenderer;
	}
	public void paintIcon(Component c,Graphics g,int x,int y){
		if (image!=null){
			int componentHeight = c.getHeight();
			//shrink the image to fit a component that is lower than it
			if (componentHeight < this.height){
				float scale = (float)c.getHeight() / height;
				g.drawImage(image,x,(int) (y+height*0.5f*(1-scale)),(int)(width*scale),(int)(height*scale),c);
				return;
			}
			g.drawImage(image,x,y,width,height,c);
		}
	}
	public int getIconWidth(){
		//width and height may be modified to scale
		return width;
	}
	public int getIconHeight(){
		return height;
	}
	
	
	//TableCellRenderer methods	(tooltip is displayed on image but not list/combo renderings)
	public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column){
		JComponent component;
		String tooltipText=null;
		if (value!=null){
			image=null;
			// The tooltip defaults to the value's text; for option items it becomes the item's
			// URL, or none when it has no URL.
			tooltipText=value.toString();
			
				if (value instanceof ImageOptionItem){
					ImageOptionItem item = (ImageOptionItem)value;
					if (item.isPlaceholder()){//placeholder items show the no-image text
						tableRenderer.setIcon(null);
						component=(JComponent)tableRenderer.getTableCellRendererComponent(table,noImageText,isSelected,hasFocus,row,column);
						component.setToolTipText(null);
						return component;
					}else{
						image=item.getImage();
						if (item.getUrl()==null){
							tooltipText=null;
						}else{
							tooltipText=item.getUrl().toString();
						}
					}
				}else if (value instanceof Image){
					image=(Image)value;
				}else if (value instanceof URL){
					try{
						image=ImageIO.read((URL)value);
					}catch(IOException e){
						image=null;
					}
				}
			component=(JComponent)tableRenderer.getTableCellRendererComponent(table,"",isSelected,hasFocus,row,column);
			if (image!=null){
				width=image.getWidth(listRenderer);
				height=image.getHeight(listRenderer);
				// Table cells use a fixed 48-pixel box rather than maxWidth and maxHeight: a 96x64
				// image gives a factor of 2 and a 48x32 icon.
				if (width>height){
					double scaleFactor=width / 48.0;
					width=48;
					height=(int) (height/scaleFactor);
				}else{
					double scaleFactor=height / 48.0;
					width= (int)(width/scaleFactor);
					height=48;
				}
				tableRenderer.setIcon(this);
				tableRenderer.setText("");
				component.setToolTipText(tooltipText);
				return component;
			}else{
				// An unreadable URL or an unrecognised type leaves the cell blank, while still
				// keeping the tooltip computed above.
				tableRenderer.setIcon(null);
				component.setToolTipText(tooltipText);
				return component;
			}
		}else{
			tableRenderer.setIcon(null);
		}
		// Reached only for a null value, which shows the no-image text with no tooltip.
		component=(JComponent)tableRenderer.getTableCellRendererComponent(table,noImageText,isSelected,hasFocus,row,column);
		component.setToolTipText(null);
		return component;
	}
}
