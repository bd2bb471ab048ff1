/*
 * Connects AWT drag-and-drop to an editor view for three kinds of payload: a node figure, an edge
 * realizer, or a drag whose target listener is chosen up front. A node or edge transferable
 * carries only a string key; the key maps in refs to a weak reference, so the drop side recovers
 * the live object, and it falls back to draggedItem when the transferable can't be read. install
 * puts a Multiplexer on the editor component and registers it through a ComponentDropTarget, and
 * the Multiplexer forwards every target event to one listener per drag. NodeDropListener previews
 * a copy of the node and drops it through dropNode, which may split an edge under the mouse.
 * EdgeDropListener previews the source node and drops by replaying synthetic mouse events on the
 * editor's node handler, while drag-source watchers clear draggedItem or activeListener when the
 * drag ends.
 */
package app.dragdrop;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

import app.base.Rectangles;
import app.layout.ports.routing.Connector;
import app.dragdrop.ports.EdgeCarrier;
import app.dragdrop.ports.EdgePort;
import app.dragdrop.ports.PortPair;
import app.layout.ports.routing.PortRegion;
import app.dragdrop.ports.PortSettings;
import app.geom.Point2;
import app.list.Document2;
import app.list.ElementId;
import app.list.NodeList3;

public class DropSupport {

	/**
	 * Client property key under which install stores the component's Multiplexer; install checks
	 * it first, so a second install on the same component does nothing.
	 */
	private static final String MULTIPLEXER_KEY = "com.yworks.DropSupport.Multiplexer";
	/**
	 * Client property read from the editor itself, not its component; only Boolean.TRUE turns on
	 * splitting at the mouse location.
	 */
	private static final String SPLIT_KEY = "com.yworks.DropSupport.splitAtMouseLocation";
	/**
	 * Client property on the editor's component that carries the mouse point from
	 * NodeDropListener.drop to dropNode; getMouseLocation clears it on every read.
	 */
	private static final String MOUSE_LOCATION_KEY = "com.yworks.DropSupport.mouseLocation";
	/**
	 * True when the os.name property, lowercased, starts with "mac os"; the startDrag overloads
	 * then pass an explicit drag image if the platform supports one.
	 */
	static boolean MAC_OS = System.getProperty("os.name").toLowerCase().startsWith("mac os");
	// 1x1 transparent image used as drag image on Mac OS
	static BufferedImage DRAG_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
	/**
	 * Offset of DRAG_IMAGE from the cursor; zero puts the image at the pointer.
	 */
	static Point DRAG_OFFSET = new Point(0, 0);
	/**
	 * Maps the decimal string of counter to a WeakReference of a dragged figure or edge; a
	 * reference cleared by the collector resolves to null in resolveNode and resolveEdge.
	 */
	private HashMap refs;
	/**
	 * Read and then incremented per transferable, so the first key is "0", the next "1", and so on
	 * within this instance.
	 */
	private long counter;
	/**
	 * Figure or edge of the drag started here; resolveNode and resolveEdge fall back to it when
	 * the transferable is missing or unreadable, and the node and edge watchers reset it to null
	 * at drag end.
	 */
	Object draggedItem;
	/**
	 * Supplies snapping and the inside preview for NodeDropListener; its preview starts hidden.
	 */
	private DropController controller;
	/**
	 * When true, NodeDropListener snaps the mouse through controller, builds the preview copy and
	 * shows the controller preview.
	 */
	boolean inside;
	/**
	 * When true, NodeDropListener adds the preview copy to the editor and moves it with the mouse;
	 * the constructor sets it.
	 */
	boolean enabled;
	/**
	 * Checked only by EdgeDropListener: when false it accepts drags without adding or updating its
	 * preview layer.
	 */
	boolean active;
	/**
	 * Receives the current drag's events. A preset value makes the Multiplexer skip flavor lookup,
	 * and drop and the listener watchers reset it to null; a looked-up one is also reset on exit.
	 */
	DropTargetListener activeListener;
	/**
	 * Reflective handle on DropTargetDragEvent.getTransferable, or null when the lookup failed;
	 * getTransferable then returns null.
	 */
	static final Method getTransferableMethod;
	/**
	 * Chooses dropNode's path: when true the drop runs inside an edit, may connect to an edge
	 * found under the mouse, and dragEnter asks the finder for a target.
	 */
	private boolean dropping;
	private TargetFinder finder;
	/**
	 * The three flavors are compared by identity in getTransferData and hasNodeFlavor, but by
	 * equals in isDataFlavorSupported and in the Multiplexer's map lookup.
	 */
	private static final DataFlavor NODE_FLAVOR;
	private static final DataFlavor EDGE_FLAVOR;
	private static final DataFlavor DATA_FLAVOR;
	public static boolean enabledFlag;
	
	/**
	 * Starts with an empty key registry, a controller with its preview hidden, and enabled true;
	 * inside, active and dropping keep the default false.
	 */
	public DropSupport () {
		refs = new HashMap();
		controller = new DropController(null);
		controller.setPreviewVisible(false);
		enabled = true;
	}
	
	/**
	 * Factory hook used by getFinder the first time a finder is needed.
	 */
	protected TargetFinder createFinder () {
		return new TargetFinder();  
	}
	
	/**
	 * Creates the finder lazily; NodeDropListener takes it in its constructor, so a later
	 * setFinder does not reach listeners already built.
	 */
	public TargetFinder getFinder () {
		if (finder == null) {
			finder = createFinder(); 
		}

		return finder;
	}
	
	public void setFinder (TargetFinder finder) {
		this.finder = finder;
	}
	
	/**
	 * Also builds the node and edge listeners, which installs the Multiplexer on the editor's
	 * component.
	 */
	public DropSupport (EditorView editor) {
		this();
		addListeners(editor);
	}

	/**
	 * Presets activeListener so the Multiplexer forwards this drag to it without any flavor
	 * lookup; the transferable holds a fresh ObjectKey whose key stays unset, and the watcher
	 * clears activeListener when the drag ends.
	 */
	public void startDrag (DragSource dragSource, DropTargetListener listener, DragGestureEvent dge, Cursor cursor) {
		activeListener = listener;

		// On Mac OS with drag-image support, the 1x1 transparent image is passed so the platform
		// shows no visible drag image.
		if (MAC_OS && DragSource.isDragImageSupported())
			dragSource.startDrag(dge, cursor, DRAG_IMAGE, DRAG_OFFSET, new ObjectTransferable(new ObjectKey()), new ImageListenerDragWatcher());
		else
			dragSource.startDrag(dge, cursor, new ObjectTransferable(new ObjectKey()), new ListenerDragWatcher());
	}

	/**
	 * Drag-source watcher for the image path of the listener drag; only dragDropEnd acts, clearing
	 * the preset listener so later drags look up listeners by flavor again.
	 */
	class ImageListenerDragWatcher implements DragSourceListener {

		ImageListenerDragWatcher () 
		{
		}

		public void dragDropEnd (DragSourceDropEvent e) {
			activeListener = null;
		}
		
		public void dragOver (DragSourceDragEvent e) {
		}
		
		public void dragEnter (DragSourceDragEvent e) {
		}

		public void dragExit (DragSourceEvent e) {
		}

		public void dropActionChanged (DragSourceDragEvent e) {
		}
	
	}

	/**
	 * Records the figure as draggedItem and registers it in refs under a new key;
	 * createNodeTransferable runs once in whichever branch is taken.
	 */
	public void startDrag (DragSource dragSource, Figure figure, DragGestureEvent dge, Cursor cursor) {
		draggedItem = figure;

		if (MAC_OS && DragSource.isDragImageSupported())
			dragSource.startDrag(dge, cursor, DRAG_IMAGE, DRAG_OFFSET, createNodeTransferable(figure), new ImageNodeDragWatcher(figure));
		else
			dragSource.startDrag(dge, cursor, createNodeTransferable(figure), new NodeDragWatcher(figure));
	}

	/**
	 * Watcher for the image path of a node drag; the figure argument is not kept, and dragDropEnd
	 * clears draggedItem.
	 */
	class ImageNodeDragWatcher implements DragSourceListener {

		ImageNodeDragWatcher (Figure figure) 
		{
		}

		public void dragDropEnd (DragSourceDropEvent e) {
			draggedItem = null;
		}
		
		public void dragOver (DragSourceDragEvent e) {
		}
		
		public void dragEnter (DragSourceDragEvent e) {
		}

		public void dragExit (DragSourceEvent e) {
		}

		public void dropActionChanged (DragSourceDragEvent e) {
		}
	
	}

	/**
	 * Non-image counterpart of ImageNodeDragWatcher with the same dragDropEnd reset.
	 */
	class NodeDragWatcher implements DragSourceListener {

		NodeDragWatcher (Figure figure) 
		{
		}

		public void dragDropEnd (DragSourceDropEvent e) {
			draggedItem = null;
		}
		
		public void dragOver (DragSourceDragEvent e) {
		}
		
		public void dragEnter (DragSourceDragEvent e) {
		}

		public void dragExit (DragSourceEvent e) {
		}

		public void dropActionChanged (DragSourceDragEvent e) {
		}
	
	}

	/**
	 * Edge counterpart of the figure overload: records the edge as draggedItem and sends an
	 * EdgeTransferable keyed in refs.
	 */
	public void startDrag (DragSource dragSource, EdgeRealizer edge, DragGestureEvent dge, Cursor cursor) {
		draggedItem = edge;

		if (MAC_OS && DragSource.isDragImageSupported())
			dragSource.startDrag(dge, cursor, DRAG_IMAGE, DRAG_OFFSET, createEdgeTransferable(edge), new ImageEdgeDragWatcher(edge));
		else
			dragSource.startDrag(dge, cursor, createEdgeTransferable(edge), new EdgeDragWatcher(edge));
	}

	/**
	 * Watcher for the image path of an edge drag; dragDropEnd clears draggedItem, whatever the
	 * drop's outcome.
	 */
	class ImageEdgeDragWatcher implements DragSourceListener {

		ImageEdgeDragWatcher (EdgeRealizer edge) 
		{
		}

		public void dragDropEnd (DragSourceDropEvent e) {
			draggedItem = null;
		}
		
		public void dragOver (DragSourceDragEvent e) {
		}
		
		public void dragEnter (DragSourceDragEvent e) {
		}

		public void dragExit (DragSourceEvent e) {
		}

		public void dropActionChanged (DragSourceDragEvent e) {
		}
	
	}

	/**
	 * Non-image counterpart of ImageEdgeDragWatcher.
	 */
	class EdgeDragWatcher implements DragSourceListener {

		EdgeDragWatcher (EdgeRealizer edge) 
		{
		}

		public void dragDropEnd (DragSourceDropEvent e) {
			draggedItem = null;
		}
		
		public void dragOver (DragSourceDragEvent e) {
		}
		
		public void dragEnter (DragSourceDragEvent e) {
		}

		public void dragExit (DragSourceEvent e) {
		}

		public void dropActionChanged (DragSourceDragEvent e) {
		}
	
	}

	public boolean getInside () {
		return inside;
	}
	
	public void setInside (boolean value) {
		this.inside = value;
	}
	
	public boolean getEnabled () {
		return enabled;
	}
	
	public void setEnabled (boolean b) {
		this.enabled = b;
	}
	
	public boolean getActive () {
		return active;
	}
	
	public void setActive (boolean newActive) {
		this.active = newActive;
	}
	
	public DropController getController () {
		return controller;
	}
	
	/**
	 * NodeDropListener's constructor added the previous controller's layer to its DragHandler, so
	 * listeners built earlier keep drawing that layer while drop and dragOver use the new
	 * controller.
	 */
	public void setController (DropController value) {
		this.controller = value;
	}
	
	/**
	 * Starts from draggedItem, then replaces it with the referent of the transferable's key. A
	 * null transferable, a missing NODE_FLAVOR, or a key absent from refs (the null lookup throws
	 * inside the try) leaves draggedItem, while a cleared weak reference yields null.
	 */
	Figure resolveNode (Transferable transferable) {
		Figure node = null;

		if (draggedItem instanceof Figure) {
			node = (Figure)draggedItem;
		}

		try {

			if (transferable != null) {
				NodeKey key = (NodeKey)transferable.getTransferData(NODE_FLAVOR);
				node = (Figure)((WeakReference)refs.get(key.key)).get();
			}
		}
		catch (UnsupportedFlavorException ignored) {
		}
		catch (IOException ignored) {
		}
		catch (RuntimeException ignored) {
		}

		return node;
	}
	
	/**
	 * Same resolution as resolveNode for EDGE_FLAVOR and EdgeKey: draggedItem unless the key
	 * resolves, null when its weak reference was cleared.
	 */
	EdgeRealizer resolveEdge (Transferable transferable) {
		EdgeRealizer edge = null;

		if (draggedItem instanceof EdgeRealizer) {
			edge = (EdgeRealizer)draggedItem;
		}

		try {

			if (transferable != null) {
				EdgeKey key = (EdgeKey)transferable.getTransferData(EDGE_FLAVOR);
				edge = (EdgeRealizer)((WeakReference)refs.get(key.key)).get();
			}
		}
		catch (UnsupportedFlavorException ignored) {
		}
		catch (IOException ignored) {
		}
		catch (RuntimeException ignored) {
		}

		return edge;
	}
	
	/**
	 * Creates the Multiplexer once per component and records it as a client property so later
	 * calls and addListener find it.
	 */
	public void install (EditorView editor) {
		JComponent component = editor.getComponent();
		Multiplexer multiplexer = getMultiplexer(component);

		if (multiplexer != null) {
			return;
		}

		Multiplexer mux = new Multiplexer();
		// the drop target registers itself with the component
		new ComponentDropTarget(component, mux); 
		component.putClientProperty(MULTIPLEXER_KEY, mux);
	}
	
	/**
	 * Drops all flavor listeners and the client property; the component's drop target is removed
	 * only when it is the ComponentDropTarget that install created.
	 */
	public void uninstall (EditorView editor) {
		JComponent component = editor.getComponent();
		Multiplexer mux = getMultiplexer(component);

		if (mux == null)
			return;
		mux.clearListeners();
		component.putClientProperty(MULTIPLEXER_KEY, null);

		if (component.getDropTarget() instanceof ComponentDropTarget) {
			component.setDropTarget(null);
		}

	}
	
	/**
	 * Each call builds new listener objects that replace any registered under NODE_FLAVOR and
	 * EDGE_FLAVOR.
	 */
	public void addListeners (EditorView editor) {
		DropTargetListener nodeListener = new NodeDropListener(editor);
		addListener(editor, NODE_FLAVOR, nodeListener);
		DropTargetListener edgeListener = new EdgeDropListener(editor);
		addListener(editor, EDGE_FLAVOR, edgeListener);
	}
	
	/**
	 * Removes both flavor listeners but leaves the Multiplexer and drop target installed.
	 */
	public void removeListeners (EditorView editor) {
		addListener(editor, NODE_FLAVOR, null);
		addListener(editor, EDGE_FLAVOR, null);
	}
	
	/**
	 * A null listener removes the flavor's entry; install runs only for a non-null listener, so
	 * removing from an editor that was never installed does nothing.
	 */
	public void addListener (EditorView editor, DataFlavor flavor, DropTargetListener listener) {
		JComponent component = editor.getComponent();
		Multiplexer multiplexer = getMultiplexer(component);
		Multiplexer mux;

		if (multiplexer == null && listener != null) {
			install(editor);
			multiplexer = getMultiplexer(component);
		}
		mux = multiplexer;

		if (mux == null)
			return;
		mux.putListener(flavor, listener);
	}
	
	public void removeListener (EditorView editor, DataFlavor flavor) {
		addListener(editor, flavor, null);
	}
	
	private Multiplexer getMultiplexer (JComponent component) {
		return (Multiplexer)component.getClientProperty(MULTIPLEXER_KEY);
	}
	
	/**
	 * Pads the figure's box outward by 10 on every side after rounding outward; left 10.3 and
	 * width 20 give left 0 and right ceil(30.3)+10 = 41, so width 41.
	 */
	protected Rectangle getNodeBounds (Figure figure) {
		double x = figure.getLeft();
		double y = figure.getTop();
		int left = ((int)Math.floor(x)) - 10;
		int right = ((int)Math.ceil(x + figure.getWidth())) + 10;
		int top = ((int)Math.floor(y)) - 10;
		int bottom = ((int)Math.ceil(y + figure.getHeight())) + 10;

		return new Rectangle(left, top, right - left, bottom - top);
	}
	
	protected void paintNode (Graphics2D g, Figure figure) {
		PreviewRenderer.paint(g, figure);
	}
	
	/**
	 * Scans every item and returns the last NodeHandler found, or null if there is none.
	 */
	protected NodeHandler findNodeHandler (EditorView editor) {
		Iterator iterator = editor.getItems();
		NodeHandler newHandler = null;
		while (iterator.hasNext()) {
			BaseTool tool = (BaseTool)iterator.next();

			if (tool instanceof NodeHandler) {
				newHandler = (NodeHandler)tool;
			}
		}

		return newHandler;
	}
	
	/**
	 * Any failure of the reflective call, including an Error, yields null, and resolveNode then
	 * falls back to draggedItem.
	 */
	private Transferable getTransferable (DropTargetDragEvent e) {
		Transferable tr = null;
		Object obj;

		if (getTransferableMethod != null) {

			try {
				obj = getTransferableMethod.invoke(e);
				tr = (Transferable)obj;
			}
			catch (InvocationTargetException ignored) {
			}
			catch (IllegalAccessException ignored) {
			}
			catch (Exception ignored) {
			}
			catch (Error ignored) {
			}
		}
		return tr;
	}
	
	/**
	 * With dropping off, creates the node through findNodeTarget and commits; with it on, the work
	 * runs between beginEdit and endEdit, and the finally block ends the edit even when the method
	 * returns false.
	 */
	protected boolean dropNode (EditorView editor, Figure figure, double x, double y) {

		if (!getDropping()) {

			if (findNodeTarget(editor, figure, x, y) != null) {
				editor.refresh();
				editor.getGraph().commitEdit();
				return true;
			}
		}
		else {
			Graph graph = editor.getGraph();
			graph.beginEdit();

			try {
				// getMouseLocation returns the stored point only when splitting at the mouse is
				// on; otherwise the drop point stands in.
				Point2 mouseLoc = getMouseLocation(editor);

				if (mouseLoc == null) {
					mouseLoc = new Point2(x, y);
				}

				Point2 mousePos = mouseLoc;
				TargetFinder finder = getFinder();
				// Looked up before the node is created; findTarget turns a failing lookup into
				// null, so the drop then goes ahead without connecting to an edge.
				ElementId targetEdge = findTarget(finder, editor, mousePos);
				Document2 targetHandle = findNodeTarget(editor, figure, x, y);

				if (targetHandle == null) {
					return false;
				}

				// Only with an edge under the mouse is the new node handed to the finder to
				// connect at the mouse position.
				if (targetEdge != null) {
					finder.connect(editor.getGraph(), targetEdge, mousePos, targetHandle);
				}

				editor.refresh();
				graph.commitEdit();
				return true;
			}
			finally {
				graph.endEdit();
			}
		}

		return false;
	}
	
	private static boolean isSplitAtMouse (EditorView editor) {
		Object property = editor.getClientProperty(SPLIT_KEY);
		return Boolean.TRUE.equals(property);
	}
	
	// Reads and clears the mouse location stored for the current drop.
	private static Point2 getMouseLocation (EditorView editor) {
		JComponent component = editor.getComponent();
		Object result = component.getClientProperty(MOUSE_LOCATION_KEY);
		// Cleared before the split check, so a point stored for one drop can't carry over to a
		// later one even when splitting is off.
		component.putClientProperty(MOUSE_LOCATION_KEY, null);
		boolean split = isSplitAtMouse(editor);

		if (!(split))
			return null;

		if (!(result instanceof Point2))
			return null;

		return (Point2)result;
	}
	
	/**
	 * A null location clears the property.
	 */
	private static void setMouseLocation (EditorView editor, Point2 location) {
		JComponent component = editor.getComponent();
		component.putClientProperty(MOUSE_LOCATION_KEY, location);
	}
	
	/**
	 * Any exception from locate gives null, meaning no edge to connect.
	 */
	private static ElementId findTarget (TargetFinder finder, EditorView editor, Point2 mousePos) {
		ElementId ret = null;
		try {
			ret = finder.locate(editor, mousePos);
		}
		catch (Exception ignored) {
		}
		return ret;
	}
	
	/**
	 * Places a copy of the figure centred at (x, y) and creates it in the graph. With snap to
	 * grid, each coordinate rounds to the nearest multiple of the zoom: zoom 2 and x 5 give
	 * floor(3.0)*2 = 6, x 4.9 gives floor(2.95)*2 = 4.
	 */
	protected Document2 findNodeTarget (EditorView editor, Figure figure, double x, double y) {
		Graph graph = editor.getGraph();
		Figure newFigure = figure.createCopy();

		if (editor.isSnapToGrid()) {
			double zoom = editor.getZoom();
			double snapX = Math.floor((x / zoom) + 0.5) * zoom;
			double snapY = Math.floor((y / zoom) + 0.5) * zoom;
			newFigure.setCenter(snapX, snapY);
		}
		else {
			newFigure.setCenter(x, y);
		}

		// With a port region, the handle hit at the drop point, or the one the region resolves
		// from it, becomes the target that the new handle is moved to.
		PortRegion portRegion = editor.getGraph().getPortRegion();
		Document2 handle = null;

		if (portRegion != null) {
			Document2 targetHandle = hitTest(editor, x, y, true).getHandle();

			if (targetHandle != null) {

				if (portRegion.accepts(targetHandle)) {
					handle = targetHandle;
				}
				else {
					handle = portRegion.resolveHandle(targetHandle);
				}
			}
		}

		// When a target was found, creation and reconnect share one beginEdit/endEdit pair.
		if (handle != null) {
			graph.beginEdit();
		}

		Document2 foundHandle = resolveTarget(graph, newFigure);

		if (handle != null) {
			reconnect(foundHandle, handle);
			graph.endEdit();
		}

		return foundHandle;
	}
	
	public boolean getDropping () {
		return dropping;
	}
	
	public void setDropping (boolean value) {
		this.dropping = value;
	}
	
	/**
	 * Every caller in this class passes split true. Without a hit tester, a HitInfo is built
	 * directly, with the extra argument 4 when splitting; with a tester, split maps to mode 1 and
	 * otherwise to -1.
	 */
	private HitInfo hitTest (EditorView editor, double x, double y, boolean split) {
		HitTester tester = editor.getHitTester();

		if (tester == null) {

			if (split)
				return new HitInfo(editor, x, y, true, 4);

			return new HitInfo(editor, x, y, true);
		}

		int hitMode = split ? 1 : -1;
		return tester.hitTest(x, y, hitMode, true);
	}
	
	/**
	 * For an ItemGroup, the group's source decides the port case, and the node created is the
	 * child other than the source when there are at least two children, moved onto the source's
	 * centre. A Connector or EdgePort source with a PortPair port is wired into the pair
	 * temporarily: a pending carrier becomes the pair's source and creates a handle; otherwise it
	 * becomes the target and the handle is laid out. Every other figure is created as a plain
	 * node.
	 */
	private Document2 resolveTarget (Graph graph, Figure figure) {
		Figure source = figure;
		Figure node = figure;

		if (figure instanceof ItemGroup) {
			ItemGroup group = (ItemGroup)figure;
			source = group.getSource();

			if (group.getChildCount() > 1) {
				node = source == group.getChildAt(0) ? group.getChildAt(1) : group.getChildAt(0);
				node.setCenter(source.getCenterX(), source.getCenterY());
			}
			else {
				node = source;
			}
		}

		Figure portSource = source;
		PortRegion portRegion = graph.getPortRegion();

		if (portRegion != null && (portSource instanceof Connector || portSource instanceof EdgePort)
				&& portRegion.getPort() instanceof PortPair) {
			PortPair portEdge = (PortPair)portRegion.getPort();
			Figure oldTarget = portEdge.getTarget();
			Figure oldSource = portEdge.getSource();
			Document2 ret;

			graph.beginEdit();

			// The cast assumes every Connector and EdgePort here is an EdgeCarrier.
			if (((EdgeCarrier)portSource).isPending()) {
				portEdge.setTarget(node);
				portEdge.setSource(portSource);
				ret = portRegion.createHandle(graph);
			}
			else {
				portEdge.setTarget(portSource);
				portEdge.setSource(node);
				ret = portRegion.layoutHandle(graph);
			}

			graph.endEdit();
			// restore the port pair
			portEdge.setSource(oldSource);
			// The pair's old ends are put back after endEdit, so the port region's pair is
			// unchanged once the drop is done.
			portEdge.setTarget(oldTarget);
			return ret;
		}

		return graph.createNode(node);
	}
	
	/**
	 * When the target's port settings are routed, the target node is made the graph's item set and
	 * routing is switched off for the move; the finally block switches it back on even if
	 * moveHandle throws.
	 */
	protected void reconnect (Document2 sourceHandle, Document2 targetHandle) {
		Graph graph = (Graph)sourceHandle.getGraph();
		PortRegion portRegion = PortRegion.of(graph);
		PortSettings settings = null;

		if (targetHandle != null) {
			settings = graph.getFigureFor(targetHandle).getPortSettings();
		}

		boolean toDo = settings != null && settings.isRouted();

		if (toDo) {
			graph.setItems(new NodeList3(targetHandle).nodes());
			settings.setRouted(false);
		}

		try {
			portRegion.moveHandle(sourceHandle, targetHandle);
		}
		finally {

			if (toDo)
				settings.setRouted(true);
		}
	}
	
	// Drops an edge by replaying mouse events on the node handler, starting at the node under (x, y).
	protected boolean simulateDrop (EditorView editor, EdgeRealizer edge, double x, double y) {
		// Gives up with false when there is no node handler, it isn't active, it already runs a
		// tool, or its default tool isn't an ItemTool.
		NodeHandler handler = findNodeHandler(editor);

		if (handler == null)
			return false;

		if (!canAcceptDrop(handler))
			return false;

		if (handler.getTool() != null)
			return false;

		BaseTool baseTool = handler.getDefaultTool();

		if (!(baseTool instanceof ItemTool))
			return false;

		ItemTool tool2 = (ItemTool)baseTool;
		Graph graph = editor.getGraph();
		// The current connection is saved so every exit path below can put it back after the
		// dropped edge was used.
		EdgeRealizer connection = graph.getConnection();

		if (edge != null) {
			graph.setConnection(edge);
		}

		Point viewPoint = new Point(editor.toViewX(x), editor.toViewY(y));
		Document2 handle;

		// The tool probes only while attached to a view, so a detached tool is attached for the
		// probe and detached again.
		if (tool2.view == null) {
			tool2.view = editor;
			handle = tool2.probeAt(x, y).getHandle();
			tool2.view = null;
		}
		else {
			handle = tool2.probeAt(x, y).getHandle();
		}

		// A failed drop puts the connection that was current back.
		if (handle == null) {
			graph.setConnection(connection);
			return false;
		}

		if (!tool2.acceptSourceNode(handle, x, y)) {
			graph.setConnection(connection);
			return false;
		}

		// The handle becomes the graph's handle only when the graph accepts it; the simulated
		// press still goes ahead either way.
		if (graph.canAccept(handle)) {
			graph.setHandle(handle, false);
		}

		// Timestamps start 6 ms before the current time and grow by 1 per event, so the simulated
		// events stay ordered and all lie before the time read.
		long lt = System.currentTimeMillis() - 6;
		JComponent component = editor.getComponent();
		// A button-1 press at the node's view position starts the gesture on the handler.
		MouseEvent event = new MouseEvent(component, MouseEvent.MOUSE_PRESSED, lt, InputEvent.BUTTON1_MASK, viewPoint.x, viewPoint.y, 0, false, 1);
		handler.mousePressed(event);
		component = editor.getComponent();
		lt = lt + 1;
		// A first drag 1000 view pixels away from the press point; whether the handler then left
		// tool2 decides how the gesture is finished below.
		event = new MouseEvent(component, MouseEvent.MOUSE_DRAGGED, lt, InputEvent.BUTTON1_MASK, viewPoint.x + 1000, viewPoint.y + 1000, 0, false);
		handler.mouseDragged(event);
		lt = lt + 1;

		// If the handler switched to another tool, the gesture is completed: drag back to the
		// node, release, commit, and restore the connection.
		if (handler.getTool() != tool2) {
			component = editor.getComponent();
			event = new MouseEvent(component, MouseEvent.MOUSE_DRAGGED, lt, InputEvent.BUTTON1_MASK, viewPoint.x, viewPoint.y, 0, false);
			handler.mouseDragged(event);
			component = editor.getComponent();
			lt = lt + 1;
			event = new MouseEvent(component, MouseEvent.MOUSE_RELEASED, lt, 0, viewPoint.x, viewPoint.y, 0, false, 1);
			handler.mouseReleased(event);
			editor.getGraph().commitEdit();
			editor.getGraph().setConnection(connection);
			return true;
		}

		// Otherwise the pointer is dragged back and tool2's dragging flag is cleared without any
		// release event.
		component = editor.getComponent();
		event = new MouseEvent(component, MouseEvent.MOUSE_DRAGGED, lt, InputEvent.BUTTON1_MASK, viewPoint.x, viewPoint.y, 0, false);
		handler.mouseDragged(event);
		tool2.setDragging(false);
		editor.getGraph().setConnection(connection);
		return true;
	}
	
	/**
	 * Override point for the drop's precondition; by default only an active handler accepts.
	 */
	protected boolean canAcceptDrop (NodeHandler handler) {
		return handler.isActive();
	}
	
	/**
	 * Only the key string crosses the drag-and-drop boundary; with counter at 0 the key is "0" and
	 * counter becomes 1.
	 */
	public Transferable createNodeTransferable (Figure figure) {
		String key = Long.toString(counter++);
		refs.put(key, new WeakReference(figure));
		NodeKey nodeKey = new NodeKey();
		nodeKey.key = key;
		return new NodeTransferable(nodeKey);
	}
	
	public Transferable createEdgeTransferable (EdgeRealizer edge) {
		String key = Long.toString(counter++);
		refs.put(key, new WeakReference(edge));
		EdgeKey edgeKey = new EdgeKey();
		edgeKey.key = key;
		return new EdgeTransferable(edgeKey);
	}
	
	static {
		// Looks up getTransferable reflectively and builds the three flavors once per class load;
		// any failure of the lookup leaves the method handle null.
		Method transferMethod = null;
		try {
			// looked up reflectively, the method is missing on older JREs
			transferMethod = DropTargetDragEvent.class.getMethod("getTransferable");
		}
		catch (NoSuchMethodException ignored) {
		}
		catch (Exception ignored) {
		}
		catch (Error ignored) {
		}
		getTransferableMethod = transferMethod;

		// Each flavor is built from its key class, so it names that class as its representation
		// for serialized objects.
		NODE_FLAVOR = new DataFlavor(NodeKey.class, "Node");
		EDGE_FLAVOR = new DataFlavor(EdgeKey.class, "Edge");
		DATA_FLAVOR = new DataFlavor(ObjectKey.class, "Data");
	}
	
	/**
	 * BaseFinder subclass with no added behaviour; createFinder returns one, and overriding
	 * createFinder or calling setFinder replaces it.
	 */
	public static class TargetFinder extends BaseFinder {
		public static int count;
	}
	
	/**
	 * Handles edge drops: while active it previews the node the edge would start from, and drop
	 * replays the gesture through simulateDrop.
	 */
	private class EdgeDropListener implements DropTargetListener {
		private final EditorView editor;
		private final DragHandler handler;
		private final EdgePreviewLayer layer;
		/**
		 * The node handler's default ItemTool found on dragEnter, cleared on exit and drop; while
		 * null, updatePreview falls back to a plain hit test.
		 */
		private ItemTool tool;
		
		public EdgeDropListener (EditorView editor) {
			this.editor = editor;
			// The preview layer is drawn through this DragHandler, and refreshView repaints it.
			handler = new DragHandler(editor);
			layer = new EdgePreviewLayer();
			handler.addEntity(layer);
		}

		/**
		 * In both branches the accepted action is the source's actions masked to copy or move;
		 * only the active branch also shows the preview layer and takes the handler's tool.
		 */
		public void dragEnter (DropTargetDragEvent e) {

			if (!(getActive())) {
				// The mask keeps only ACTION_COPY and ACTION_MOVE of the source actions. An
				// inactive listener accepts without any preview.
				e.acceptDrag(e.getSourceActions() & DnDConstants.ACTION_COPY_OR_MOVE);
			}
			else {
				editor.removeEntity(layer);
				editor.addEntity(layer);
				NodeHandler handler = findNodeHandler(editor);

				if (handler != null) {
					BaseTool defaultTool = handler.getDefaultTool();

					if (defaultTool instanceof ItemTool)
						tool = (ItemTool)defaultTool;
				}

				updatePreview(e);
				e.acceptDrag(e.getSourceActions() & DnDConstants.ACTION_COPY_OR_MOVE);
			}
		}

		/**
		 * Inactive listeners ignore movement, since they set up no preview on enter.
		 */
		public void dragOver (DropTargetDragEvent e) {

			if (getActive())
				updatePreview(e);
		}

		public void dropActionChanged (DropTargetDragEvent e) {
		}

		/**
		 * Inactive listeners added nothing on enter, so there is nothing to remove.
		 */
		public void dragExit (DropTargetEvent e) {

			if (!getActive())
				return;

			tool = null;
			editor.removeEntity(layer);
			editor.updateView();
		}

		/**
		 * active is read once so preview cleanup and the final view update agree; simulateDrop
		 * runs whether or not the listener is active.
		 */
		public void drop (DropTargetDropEvent e) {
			boolean active = getActive();
			
			if (active) {
				tool = null;
				editor.removeEntity(layer);
			}

			// resolveEdge falls back to draggedItem, and a null edge makes simulateDrop keep the
			// graph's current connection.
			EdgeRealizer edge = resolveEdge(e.getTransferable());
			Point dropPoint = e.getLocation();
			double x = editor.toWorldX(dropPoint.x);
			double y = editor.toWorldY(dropPoint.y);
			boolean success = simulateDrop(editor, edge, x, y);
			e.dropComplete(success);

			if (active)
				editor.updateView();
		}

		/**
		 * Converts the drag point to world coordinates and shows the node the edge would start
		 * from, or nothing, repainting in each branch.
		 */
		private void updatePreview (DropTargetDragEvent e) {
			Point dropPoint = e.getLocation();
			double x = editor.toWorldX(dropPoint.x);
			double y = editor.toWorldY(dropPoint.y);
			Document2 handle;

			// Without an ItemTool, the preview shows whatever node the hit tester finds in mode 1,
			// or, without a hit tester, the node under the point.
			if (tool == null) {
				HitInfo hit = hitTest(editor, x, y, true);
				
				if (hit.isHit()) {
					Figure newNode = editor.getGraph().getFigureFor(hit.getHandle());
					layer.setNode(newNode);
				}
				else {
					layer.setNode(null);
				}

				handler.refreshView();
				return;
			}
			
			if (tool.view == null) {
				// the tool can only probe while it is attached to a view
				tool.view = editor;
				handle = tool.probeAt(x, y).getHandle();
				tool.view = null;
			}
			else
				handle = tool.probeAt(x, y).getHandle();

			// A node is previewed only if the tool also accepts it as a source at that point,
			// matching the test simulateDrop applies on drop.
			if (handle != null && tool.acceptSourceNode(handle, x, y)) {
				Figure node = editor.getGraph().getFigureFor(handle);
				layer.setNode(node);
				handler.refreshView();
				return;
			}

			layer.setNode(null);
			handler.refreshView();
		}

		/**
		 * Paints the previewed node with getNodeBounds padding; with no node its bounds have
		 * negative size and so are empty.
		 */
		final class EdgePreviewLayer implements Entity {
			private Figure node;
		
			public Rectangle getBounds () {
				return node == null ? new Rectangle(0, 0, -1, -1) : DropSupport.this.getNodeBounds(node);
			}
		
			public void paint (Graphics2D g2d) {
				if (node != null) {
					DropSupport.this.paintNode(g2d, node);
				}
			}
		
			void setNode (Figure figure) {
				node = figure;
			}

		}
		
	}
	
	/**
	 * Handles node drops. The preview copy keeps the offset it had to the mouse on entry, and
	 * dropNode receives the matching position.
	 */
	private class NodeDropListener implements DropTargetListener {
		/**
		 * World position of the mouse when the drag entered.
		 */
		private Point2D.Double offset;
		private DragHandler controller;
		private PreviewPainter edgePreview;
		private Entity figureEntity;
		/**
		 * Centre of the preview copy on entry, or offset when no copy was built; with offset it
		 * fixes the node-to-mouse distance.
		 */
		private Point2D.Double dragStart;
		private final EditorView editor;
		/**
		 * The copy in the preview graph that dragOver moves; it keeps its value between drags.
		 */
		private Figure figure;
		private final TargetFinder finder;
		/**
		 * Taken from isSplitAtMouse on enter when dropping is on, reset to false on each enter.
		 */
		private boolean splitAtMouse;

		/**
		 * Three entities share one DragHandler: the preview graph, the finder's target marker and
		 * the shared controller's layer, all repainted by refreshView.
		 */
		public NodeDropListener (EditorView editor) {
			this.editor = editor;
			offset = new Point2D.Double();
			controller = new DragHandler(editor);
			edgePreview = new PreviewPainter();
			finder = getFinder();
			figureEntity = finder.createEntity();
			controller.addEntity(edgePreview);
			controller.addEntity(figureEntity);
			controller.addEntity(DropSupport.this.controller.getLayer());
			dragStart = new Point2D.Double();
		}
		
		/**
		 * Everything after the resolve happens only when a node is found; a failing transferable
		 * read counts as no node.
		 */
		public void dragEnter (DropTargetDragEvent e) {
			splitAtMouse = false;
			Figure node;
			
			try {
				node = resolveNode(getTransferable(e));
			}
			catch (InvalidDnDOperationException ignored) {
				node = null;
			}
			
			if (node != null) {
				updateDragFeedback(e);
				Point startPoint = e.getLocation();
				offset.x = editor.toWorldX(startPoint.x);
				offset.y = editor.toWorldY(startPoint.y);

				// The copy is created in the cleared preview graph and centred on the mouse, so
				// dragStart equals offset on entry; the difference only matters once dragOver
				// moves it.
				if (enabled || inside) {
					// put a copy of the dragged node into the preview graph
					Graph graph = edgePreview.graph;
					graph.clear();
					Figure created = node.createCopy();
					created.setCenter(offset.x, offset.y);
					Document2 figureHandle = graph.createNode(created);
					figure = graph.getFigureFor(figureHandle);
					dragStart.x = figure.getCenterX();
					dragStart.y = figure.getCenterY();
				}
				else {
					dragStart.x = offset.x;
					dragStart.y = offset.y;
				}

				if (enabled) {
					editor.addEntity(edgePreview);
				}

				// The finder marks a target at the entry point, and the marker entity is re-added
				// so it sits in the editor once.
				if (getDropping()) {
					splitAtMouse = isSplitAtMouse(editor);

					if (canSplit()) {
						finder.updateTarget(editor, offset.x, offset.y, figureEntity);
						editor.removeEntity(figureEntity);
						editor.addEntity(figureEntity);
					}
				}

				// inside implies the copy was just built above, so figure is the fresh copy whose
				// bounds seed the controller preview.
				if (inside) {
					ArrayList items = new ArrayList(1);
					items.add(figure.getDocument());
					DropSupport.this.controller.attach(editor);
					DropSupport.this.controller.showPreview(new Point2(offset.x, offset.y), items, Collections.EMPTY_LIST, Collections.EMPTY_SET, Rectangles.of(new Rectangle2D.Double(figure.getLeft(), figure.getTop(), figure.getWidth(), figure.getHeight())));
					this.controller.refreshView();
				}
			}
		}
		
		/**
		 * Accepts copy or move only when the drag offers NODE_FLAVOR itself; other drags are
		 * rejected.
		 */
		private void updateDragFeedback (DropTargetDragEvent e) {

			if (hasNodeFlavor(e)) {
				e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
				return;
			}

			e.rejectDrag();
		}
		
		/**
		 * Compares by identity, so an equal but separately built flavor does not match.
		 */
		private boolean hasNodeFlavor (DropTargetDragEvent e) {
			DataFlavor[] array = e.getCurrentDataFlavors();
			int i = 0;
			while (i < array.length) {

				if (array[i] == NODE_FLAVOR)
					return true;
				i = i + 1;
			}
			return false;
		}
		
		/**
		 * With dragStart (100,50), offset (110,60) and a drop at (200,80), the node goes to
		 * (190,70), 10 left of and 10 above the mouse as on entry.
		 */
		public void drop (DropTargetDropEvent e) {
			Point dropPoint = e.getLocation();
			double x = editor.toWorldX(dropPoint.x);
			double y = editor.toWorldY(dropPoint.y);
			Point2 splitPoint;

			if (inside)
				splitPoint = DropSupport.this.controller.snap(new Point2(x, y));
			else
				splitPoint = new Point2(x, y);
			// The preview is cleared before resolving, so it is gone even when the drop fails.
			clearDrag();

			try {
				Figure node = resolveNode(e.getTransferable());

				if (node == null) {
					e.dropComplete(false);
					return;
				}

				double targetX;
				double targetY;
				
				if (enabled || inside) {
					// keep the offset between mouse and node center from the drag start
					targetX = dragStart.x + splitPoint.x - offset.x;
					targetY = dragStart.y + splitPoint.y - offset.y;
				}
				else {
					targetX = x;
					targetY = y;
				}

				// The raw, unsnapped mouse point is stored only with splitAtMouse; otherwise null
				// clears any earlier value.
				Point2 mouse = null;
				if (splitAtMouse)
					mouse = new Point2(x, y);
				setMouseLocation(editor, mouse);
				boolean success = dropNode(editor, node, targetX, targetY);
				e.dropComplete(success);
			}
			catch (RuntimeException re) {
				e.dropComplete(false);
				throw re;
			}
		}
		

		/**
		 * Removes both preview entities and commits the editor graph's edit; the controller
		 * preview is cleared only in inside mode.
		 */
		private void clearDrag () {
			editor.removeEntity(figureEntity);
			editor.removeEntity(edgePreview);
			editor.getGraph().commitEdit();

			if (inside) {
				DropSupport.this.controller.clear();
				controller.refreshView();
			}
		}
		
		public void dragExit (DropTargetEvent e) {
			clearDrag();
		}

		public void dropActionChanged (DropTargetDragEvent e) {
			updateDragFeedback(e);
		}

		/**
		 * The local enabled also needs a preview copy; when neither it nor splitting applies, only
		 * the accept/reject feedback is updated.
		 */
		public void dragOver (DropTargetDragEvent e) {
			Figure fig = this.figure;
			boolean enabled = DropSupport.this.enabled && fig != null;
			boolean splitAllowed = canSplit();

			if (!enabled && !splitAllowed) {
				updateDragFeedback(e);
				return;
			}

			Point dragPoint = e.getLocation();
			double x = editor.toWorldX(dragPoint.x);
			double y = editor.toWorldY(dragPoint.y);

			if (enabled) {
				Point2 mousePos;

				if (inside)
					mousePos = DropSupport.this.controller.snap(new Point2(x, y));
				else
					mousePos = new Point2(x, y);

				// Without splitAtMouse the target lookup uses the snapped point; with it, the raw
				// mouse point.
				if (!splitAtMouse) {
					x = mousePos.x;
					y = mousePos.y;
				}

				// Moves the copy so its distance to the mouse stays as it was on entry.
				fig.setCenter(dragStart.x + mousePos.x - offset.x, dragStart.y + mousePos.y - offset.y);
			}

			if (splitAllowed) {
				finder.updateTarget(editor, x, y, figureEntity);
			}

			controller.refreshView();
			updateDragFeedback(e);
		}
		
		private boolean canSplit () {
			return finder.hasSplit();
		}
		
		/**
		 * Holds its own Graph, separate from the editor's graph, which dragEnter clears and fills
		 * with the one preview copy.
		 */
		class PreviewPainter implements Entity {
			Graph graph = new Graph();
			Renderer renderer = new GraphRenderer();
		
			public void paint (Graphics2D g2d) {
				renderer.paint(g2d, graph);
			}
		
			public Rectangle getBounds () {
				return graph.getBounds();
			}
		}
		
	}
	
	/**
	 * Carries one EdgeKey; getTransferData accepts only the EDGE_FLAVOR instance itself.
	 */
	static final class EdgeTransferable implements Transferable {
		private final EdgeKey data;
		EdgeTransferable (EdgeKey key) 
		{
			data = key;
		}
		
		public Object getTransferData (DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			if (flavor != EDGE_FLAVOR) {
				throw new UnsupportedFlavorException(flavor);
			}
			return data;
		}
	
		public DataFlavor[] getTransferDataFlavors () {
			return new DataFlavor[] {EDGE_FLAVOR};
		}
	
		public boolean isDataFlavorSupported (DataFlavor flavor) {
			return EDGE_FLAVOR.equals(flavor);
		}
	
	}
	
	/**
	 * Carries one NodeKey; getTransferData accepts only the NODE_FLAVOR instance itself.
	 */
	static final class NodeTransferable implements Transferable {
		private final NodeKey data;
		NodeTransferable (NodeKey key) 
		{
			data = key;
		}
		
		public Object getTransferData (DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			if (flavor != NODE_FLAVOR) {
				throw new UnsupportedFlavorException(flavor);
			}
			return data;
		}
	
		public DataFlavor[] getTransferDataFlavors () {
			return new DataFlavor[] {NODE_FLAVOR};
		}
	
		public boolean isDataFlavorSupported (DataFlavor flavor) {
			return NODE_FLAVOR.equals(flavor);
		}
	
	}
	
	// Dispatches drop events to the listener registered for the first matching flavor.
	private final class Multiplexer implements DropTargetListener {
		/**
		 * Flavor-to-listener map; the event's own flavor order, not the map, decides which
		 * listener wins.
		 */
		private final Map listeners;
		/**
		 * Records whether dragEnter chose activeListener by flavor, so dragExit knows whether to
		 * reset it.
		 */
		private boolean lookedUp;
		
		Multiplexer () 
		{
			listeners = new HashMap();
		}
		
		public void putListener (DataFlavor flavor, DropTargetListener listener) {
			if (listener != null) {
				listeners.put(flavor, listener);
				return;
			}

			listeners.remove(flavor);
		}

		public void clearListeners () {
			listeners.clear();
		}

		/**
		 * Without a preset listener, the first of the event's flavors that has a registered
		 * listener picks it; with none found the drag is rejected.
		 */
		public void dragEnter (DropTargetDragEvent e) {
			lookedUp = activeListener == null;
			
			if (activeListener == null) {
				DataFlavor[] flavors = e.getCurrentDataFlavors();
				int i = 0;
				while (i < flavors.length) {
					DataFlavor flavor = flavors[i];
					DropTargetListener listener = (DropTargetListener)listeners.get(flavor);

					if (listener != null) {
						activeListener = listener;
						break;
					}
					i = i + 1;
				}
			}

			if (activeListener == null) {
				e.rejectDrag();
				return;
			}
			
			activeListener.dragEnter(e);
		}
		
		/**
		 * A preset activeListener is not reset on exit, so re-entering the component keeps the
		 * same listener. One looked up by flavor is, so the next drag looks up its own.
		 */
		public void dragExit (DropTargetEvent e) {
			DropTargetListener listener = activeListener;
			if (listener != null)
				activeListener.dragExit(e);
			if (lookedUp)
				activeListener = null;
		}

		/**
		 * With no listener the event is ignored rather than rejected.
		 */
		public void dragOver (DropTargetDragEvent e) {

			if (activeListener != null)
				activeListener.dragOver(e);
		}

		/**
		 * Resets activeListener after any forwarded drop, preset or looked up; with none, the drop
		 * completes as failed.
		 */
		public void drop (DropTargetDropEvent e) {
			DropTargetListener listener = activeListener;
			if (listener != null) {
				activeListener.drop(e);
				activeListener = null;
			}
			else {
				e.dropComplete(false);
			}
		}

		/**
		 * Without a listener the changed action is rejected.
		 */
		public void dropActionChanged (DropTargetDragEvent e) {
			DropTargetListener listener = activeListener;
			if (listener != null)
				activeListener.dropActionChanged(e);
			else
				e.rejectDrag();
		}
		
	}
	
	/**
	 * Serializable payload of ObjectTransferable; the listener overload of startDrag sends a fresh
	 * one.
	 */
	static final class ObjectKey implements Serializable {
		String key;
		ObjectKey () 
		{
		}
		
	}
	
	/**
	 * A separate subclass so uninstall can tell, by type, the drop target that install created.
	 */
	private static final class ComponentDropTarget extends DropTarget {
		public ComponentDropTarget (Component c, DropTargetListener listener) throws HeadlessException {
			super(c, listener);
		}
	}
	
	/**
	 * Offers only DATA_FLAVOR; any other flavor instance throws UnsupportedFlavorException.
	 */
	static final class ObjectTransferable implements Transferable {
		private ObjectKey key;
		
		ObjectTransferable (ObjectKey key) 
		{
			this.key = key;
		}
		
		public DataFlavor[] getTransferDataFlavors () {
			return new DataFlavor[] {
				DATA_FLAVOR
			};
		}
		
		public boolean isDataFlavorSupported (DataFlavor flavor) {
			return DATA_FLAVOR.equals(flavor);
		}
		
		public Object getTransferData (DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			if (flavor != DATA_FLAVOR) {
				throw new UnsupportedFlavorException(flavor);
			}
			return key;
		}
		
	}
	
	/**
	 * Holds the refs key of a dragged edge.
	 */
	static final class EdgeKey implements Serializable {
		String key;
		EdgeKey () 
		{
		}
		
	}
	
	/**
	 * Holds the refs key of a dragged node.
	 */
	static final class NodeKey implements Serializable {
		String key;
		NodeKey () 
		{
		}
		
	}
	
	/**
	 * Non-image counterpart of ImageListenerDragWatcher: dragDropEnd clears the preset listener.
	 */
	class ListenerDragWatcher implements DragSourceListener {
		ListenerDragWatcher () {}
		public void dragDropEnd (DragSourceDropEvent e) {
			activeListener = null;
		}
		public void dragOver (DragSourceDragEvent e) {
		}
		public void dragEnter (DragSourceDragEvent e) {
		}
		public void dragExit (DragSourceEvent e) {
		}
		public void dropActionChanged (DragSourceDragEvent e) {
		}
	}
	
}
