package app.html.parse;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Supplies buttons, actions and text strings by key.
 */
public interface ComponentFactory {
		public JButton createButton(String buttonKey);
		/**
		 * Also supplies the no-image text shown by ImageIconRenderer.
		 */
		public String getString(String key);
		public Action createAction(String name);
}
