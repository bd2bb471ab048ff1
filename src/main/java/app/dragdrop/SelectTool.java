/*
 * Routes mouse events on an editor view to one selection model at a time. Each event first goes
 * through selectAt. When nothing is selected, findTarget maps the pointer's world position to a
 * SelectionModel, first asking registered items and then, per the include flags, elements tied to
 * the hit, and setSelection activates it and listens for it going inactive. While a model is
 * active it consumes every event; otherwise the event falls through to the base tool. The
 * selection field is shared by the mouse path, the public setters and the listener, which clears
 * it through deselect.
 */
package app.dragdrop;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.list.Cursor3;
import app.list.Document2;
import app.list.EntityId;

public class SelectTool extends BaseTool {

    /**
     * The current model. setSelection keeps it only if it is active after activate(); deselect
     * nulls it and setSelection replaces it.
     */
    private SelectionModel selection;
    /**
     * A single listener instance serves every model, so it can be removed by identity from
     * whichever model it was added to.
     */
    private ChangeListener selectionListener = new SelectionListener();
    
    final class SelectionListener implements ChangeListener {

        /**
         * Only a change to inactive matters. The listener detaches from that model even if it is
         * no longer current, but only the current model's deactivation clears the tool, so an
         * older model going inactive cannot drop a newer selection.
         */
        public void stateChanged(ChangeEvent e) {
            SelectionModel selection0 = (SelectionModel)e.getSource();
            if(!selection0.isActive()) {
                selection0.removeChangeListener(this);
                if(selection0 == selection && !selection.isActive()) {
                    deselect();
                }
            }
        } // end of stateChanged(ChangeEvent)

    } // end of class SelectionListener

    
    /**
     * Element2 entries, asked in insertion order before any hit-based lookup. Duplicates are
     * allowed, and removeItem drops only the first equal entry.
     */
    private java.util.List items = new ArrayList();

    // Selectability
    private boolean includeChildren;
    private boolean includeSelected;
    private boolean includeParents;
    /**
     * enabled defaults to true and here only decides whether deselect calls refresh; the three
     * include flags default to false.
     */
    private boolean enabled = true;

    public boolean getIncludeChildren() {
        return includeChildren;
    } // end of getIncludeChildren

    public boolean getEnabled() {
        return enabled;
    } // end of getEnabled

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    } // end of setEnabled

    public void setIncludeChildren(boolean includeChildren) {
        this.includeChildren = includeChildren;
    } // end of setIncludeChildren

    public boolean getIncludeSelected() {
        return includeSelected;
    } // end of getIncludeSelected

    public void setIncludeSelected(boolean includeSelected) {
        this.includeSelected = includeSelected;
    } // end of setIncludeSelected

    public boolean getIncludeParents() {
        return includeParents;
    } // end of getIncludeParents

    public void setIncludeParents(boolean includeParents) {
        this.includeParents = includeParents;
    } // end of setIncludeParents

    public void addItem(Element2 item1) {
        // Nulls are rejected here so findTarget can call selectionAt on each entry without a
        // check.
        if(item1 == null)
            throw new NullPointerException();
        items.add(item1);
    } // end of addItem(Element2)

    public void removeItem(Element2 item1) {
        items.remove(item1);
    } // end of removeItem(Element2)

    public SelectionModel getSelection() {
        return selection;
    } // end of getSelection

    /**
     * Returns true when the selection consumed the event, so the caller skips the base tool. A
     * lookup runs only while nothing is selected; it converts with view.toWorldX/Y, while
     * forwarded events use worldX/worldY.
     */
    private boolean selectAt(MouseEvent mouseEvent0) {
        if(selection == null) {
            double x1 = view.toWorldX(mouseEvent0.getX());
            double y1 = view.toWorldY(mouseEvent0.getY());
            setSelection(findTarget(view, x1, y1, null));
        }
        // Still null when no target was found or the found model stayed inactive after activate().
        if(selection == null)
            return false;
        // an already active selection consumes the event
        if(selection.isActive()) {
            // An active model that refuses events still consumes them, so the base tool sees
            // nothing while it is active.
            if(selection.acceptsEvents())
                selection.handle(createToolEvent(mouseEvent0));
            return true;
        }
        // Reached only with a current model that is not active. It is reactivated only if
        // canHandle accepts this event.
        if(selection.acceptsEvents()) {
            ToolEvent ourEvent1 = createToolEvent(mouseEvent0);
            if(selection.canHandle(ourEvent1)) {
                // The same model is passed, so no clearing happens. On failure setSelection nulls
                // the field and the event goes to the base tool.
                if(setSelection(selection)) {
                    selection.handle(ourEvent1);
                    return true;
                }
                else
                    return false;
            }
            else
                return false;
        }
        else
            return false;
    } // end of selectAt(MouseEvent)

    public void clearSelection() {
        if(selection != null) {
            // An inactive model is left untouched and the method returns at once.
            if(!selection.isActive())
                return;
            // deactivate() may reach the listener, which deselects, so the model is held here.
            SelectionModel selection0 = selection;
            selection0.deactivate();
            selection0.removeChangeListener(selectionListener);
            // The field is not nulled here. If deactivate fires a change the listener's deselect
            // nulls it, and setSelection overwrites it anyway.
            updateState(false);
        }
    } // end of clearSelection

    /**
     * Any previous, different selection is cleared first. Returns true only if the new model is
     * active after activate(); a model that stays inactive is not kept, so the next event looks
     * for a target again. Passing null leaves nothing selected and returns false.
     */
    public boolean setSelection(SelectionModel selection0) {
        // Clearing needs the old value, so it must come before the assignment. Passing the current
        // model again skips it.
        if(selection != null && selection != selection0)
            clearSelection();
        selection = selection0;
        if(selection != null) {
            boolean active = selection.isActive();
            if(!active) {
                // Only inactive models are activated, so a model that is already active is kept
                // without a second activate() call.
                selection.activate();
            }
            active = selection.isActive();
            if(active) {
                // The listener is added only on success, so a model that fails to activate keeps
                // no reference to this tool.
                selection.addChangeListener(selectionListener);
                updateState(true);
                return active;
            }
            else {
                selection = null;
                return active;
            }
        }
        else
            return false;
    } // end of setSelection(SelectionModel)

    /**
     * Runs when the current model reports itself inactive. Unlike clearSelection it does not
     * deactivate anything, since the model already is inactive.
     */
    protected void deselect() {
        selection = null;
        updateState(false);
        if(enabled) {
            refresh();
        }
    } // end of deselect

    private ToolEvent createToolEvent(MouseEvent mouseEvent0) {
        EditorView editorView0 = view;
        double x1 = worldX(mouseEvent0.getX());
        double y1 = worldY(mouseEvent0.getY());
        // The event carries the view, this tool, world coordinates and the raw mouse event.
        ToolEvent ourEvent1 = new ToolEvent(editorView0, this, x1,
            y1, mouseEvent0);
        return ourEvent1;
    } // end of createToolEvent(MouseEvent)

    public void mousePressed(MouseEvent mouseEvent0) {
        // Focus is moved before dispatch so key input reaches the canvas during the interaction
        // the press starts.
        ensureFocus();
        // Recorded before dispatch, whether or not the selection consumes the event.
        lastPressed = mouseEvent0;
        if(selectAt(mouseEvent0)) {
            ;   // nothing more to do
        }
        else
            super.mousePressed(mouseEvent0);
    } // end of mousePressed

    /**
     * Does nothing when no component owns focus or when the owner already lies inside the view.
     * Otherwise it asks the view's canvas for focus within its window.
     */
    protected void ensureFocus() {
        if(hasFocusArea()) {
            KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            Component c1 = kfm.getFocusOwner();
            if(c1 != null) {
                boolean b1 = SwingUtilities.isDescendingFrom(c1, view);
                if(b1) {
                    ;
                }
                else
                    view.getCanvas().requestFocusInWindow();
            }
        }
    } // end of ensureFocus()

    public void mouseReleased(MouseEvent mouseEvent0) {
        lastReleased = mouseEvent0;
        if(selectAt(mouseEvent0)) {
            ;   // nothing more to do
        }
        else
            super.mouseReleased(mouseEvent0);
    } // end of mouseReleased

    public void mouseClicked(MouseEvent mouseEvent0) {
        lastClicked = mouseEvent0;
        if(selectAt(mouseEvent0)) {
            ;   // nothing more to do
        }
        else
            super.mouseClicked(mouseEvent0);
    } // end of mouseClicked

    public void mouseDragged(MouseEvent mouseEvent0) {
        lastDragged = mouseEvent0;
        if(selectAt(mouseEvent0)) {
            ;   // nothing more to do
        }
        else
            super.mouseDragged(mouseEvent0);
    } // end of mouseDragged

    public void mouseMoved(MouseEvent mouseEvent0) {
        lastMoved = mouseEvent0;
        if(selectAt(mouseEvent0)) {
            ;   // nothing more to do
        }
        else
            super.mouseMoved(mouseEvent0);
    } // end of mouseMoved

    public void mouseEntered(MouseEvent mouseEvent0) {
        // Entered and exited events are not stored in a last-event field, but they still pass
        // through selectAt, so with nothing selected they can start a lookup and activate a model.
        if(selectAt(mouseEvent0)) {
            ;   // nothing more to do
        }
        else
            super.mouseEntered(mouseEvent0);
    } // end of mouseEntered

    public void mouseExited(MouseEvent mouseEvent0) {
        if(selectAt(mouseEvent0)) {
            ;   // nothing more to do
        }
        else
            super.mouseExited(mouseEvent0);
    } // end of mouseExited

    public static boolean debug = false;

    /**
     * Returns the first non-null model in a fixed order: registered items, then the hit document's
     * element (includeSelected), then the hit entity's owner element (includeParents), then, with
     * includeChildren, each Element2 from the model's entity cursor, the primary entities and the
     * secondary entities. With the default flags only registered items are asked.
     */
    public SelectionModel findTarget(EditorView view0, double x, double y,
        HitInfo hitInfo0) {
        // A caller-supplied hit is reused; otherwise one is computed from the world point.
        if(hitInfo0 == null)
            hitInfo0 = hit(x, y);
        // registered items are asked first
        for(int i2=0; i2<items.size(); i2++) {
            Element2 item1 = (Element2)items.get(i2);
            SelectionModel result = item1.selectionAt(view0, x, y, hitInfo0);
            if(result != null)
                return result;
        }
        // Registered items were asked even without a hit, but every later stage reads the hit, so
        // none of them runs.
        if(hitInfo0 == null)
            return null;
        if(includeSelected) {
            Document2 document1 = hitInfo0.getDocument();
            if(document1 != null) {
                Element2 element1 = view0.getModel()
                    .forDocument(document1).getElement();
                if(element1 != null) {
                    SelectionModel selection1 = element1.selectionAt(view0, x, y, hitInfo0);
                    if(selection1 != null)
                        return selection1;
                }
            }
        }
        if(includeParents) {
            EntityId id1 = hitInfo0.getEntityId();
            if(id1 != null) {
                Element2 element1 = view0.getModel()
                    .forEntity(id1).getOwnerElement();
                if(element1 != null) {
                    SelectionModel selection1 = element1.selectionAt(view0, x, y, hitInfo0);
                    if(selection1 != null)
                        return selection1;
                }
            }
        }
        if(includeChildren) {
            Cursor3 i1 = view0.getModel().entityCursor();
            // The cursor is advanced only after its current entity is checked; non-Element2
            // entities are skipped.
            while(i1.isValid()) {
                Entity candidate1 = (Entity)i1.current();
                if(candidate1 instanceof Element2) {
                    SelectionModel selection1 = ((Element2)candidate1).selectionAt(view0,
                        x, y, hitInfo0);
                    if(selection1 != null)
                        return selection1;
                }
                i1.advance();
            }
            // Entities already checked through the cursor may be asked again here; the first
            // non-null result still wins.
            for(Iterator i2=view0.getPrimaryEntities()
                    .iterator(); i2.hasNext(); ) {
                Entity candidate1 = (Entity)i2.next();
                if(candidate1 instanceof Element2) {
                    SelectionModel selection1 = ((Element2)candidate1).selectionAt(view0,
                        x, y, hitInfo0);
                    if(selection1 != null)
                        return selection1;
                }
            }
            for(Iterator i2=view0.getSecondaryEntities()
                    .iterator(); i2.hasNext(); ) {
                Entity candidate1 = (Entity)i2.next();
                if(candidate1 instanceof Element2) {
                    SelectionModel selection1 = ((Element2)candidate1).selectionAt(view0,
                        x, y, hitInfo0);
                    if(selection1 != null)
                        return selection1;
                }
            }
        }
        // Null tells selectAt that nothing was found, so the event goes to the base tool.
        return null;
    } // end of findTarget(EditorView,double,double,HitInfo)

} // end of class SelectTool
