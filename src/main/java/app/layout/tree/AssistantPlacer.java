package app.layout.tree;

import app.geom.Point2;
import app.graph.NodeRealizer;
import app.layout.LayoutGraph;
import app.list.Cursor2;
import app.list.DistanceMap;
import app.list.Document2;
import app.list.EdgeList;
import app.list.ElementId;
import app.list.NodeList2;
import app.list.Predicate;

import java.util.ArrayList;
import java.util.Comparator;

public class AssistantPlacer extends NodePlacer {
	/**
	 * The data provider key to specify assistant nodes.
	 * The data provider's getBool is queried with the target of an edge.
	 */
	public final static Object ASSISTANT_KEY = "y.layout.tree.AssistantPlacer.ASSISTANT_DPKEY";

	private ChildPlacer childPlacer;

	//delegate for placement, scaling and comparators
	private AssistantHelper assistantHelper;

	public AssistantPlacer() {
		this(Config.DEFAULT_CONFIG);
	}

	public AssistantPlacer(final Config scope) {
		super(scope);

		assistantHelper = new AssistantHelper(scope);
		childPlacer = new ChildPlacerImpl(scope,
										  Strategy.DEFAULT_STRATEGY);
		((ChildPlacerImpl) childPlacer).setAlignTops(true);
		((ChildPlacerImpl) childPlacer).setStrategy(Strategy.FALLBACK_STRATEGY);
	}

	protected byte computeLevel(Document2 root) {
		throw new IllegalStateException("Should not be called");
	}

	/**
	 * Delegates the assistant placement to the helper.
	 */
	public void placeAssistants(Document2 parent, DistanceMap results) {
		assistantHelper.placeAssistants(parent, results);
	}

	/**
	 * Returns the placement stored for the given node.
	 */
	protected PlacementData.PlacementResult lookupChildPlacement(Document2 root) {
		return ((PlacementData.PlacementResult) nodeData.get(root));
	}

	/**
	 * Creates the placement for the given node, or returns null if it has no children.
	 */
	public Layerer createAssistantLayerer(PlacementData pd, LayoutGraph context, Document2 parent) {
		// Null signals that no assistant placement is needed.
		if (parent.size() == 0) {
			return null;
		}

		return new AssistantPlacement(context, parent);
	}

	public void setScale(double scale) {
		super.setScale(scale);
		// Keeps the helper at the same scale as this placer.
		assistantHelper.setScale(scale);
	}

	public PlacementData.PlacementResult placeNodes(Predicate nodeData,
									  Predicate edgeData,
									  LayoutGraph context,
									  Document2 parent,
									  final byte orientation) {
		// A parent without edges returns its stored result and leaves this placer's fields
		// unchanged.
		if (parent.size() == 0) {
			return (PlacementData.PlacementResult) nodeData.get(parent);
		}

		this.nodeData = nodeData;
		this.edgeData = edgeData;
		this.context = context;

		assistantEdges = new ArrayList();

		//find the real edge, i.e. an edge that is not an assistant edge
		final ElementId assistantEdge = findAssistantEdge(context, parent);

		//insert an edge between the ends of the non-assistant edge
		context.insertEdge(
				assistantEdge,
				assistantEdge.source(),
				assistantEdge.source().lastEdge(),
				0,
				assistantEdge.target(),
				null,
				1
		);

		return assistantHelper.placeNodes(nodeData, edgeData, context, parent, orientation);
	}

	/**
	 * Returns an edge that is not an assistant.
	 */
	private static ElementId findAssistantEdge(LayoutGraph context, Document2 parent) {
		final Predicate assistant = context.getDataProvider(ASSISTANT_KEY);
		ElementId e = parent.firstEdge();
		// Skips edges whose target the assistant provider marks. If no provider is registered, the
		// first edge is returned as is.
		while (e != null && assistant != null && assistant.getBool(e.target())) {
			e = e.next();
		}
		// Reached only when the parent has no edges or every child is an assistant; that case is
		// not supported and throws.
		if (e == null) {
			throw new IllegalStateException("No edge found that is *not* an assistant");
		}
		return e;
	}

	protected LayoutResult unsupportedPlacement(Document2 node, byte orientation) {
		throw new IllegalStateException("Should not be called");
	}

	/**
	 * Specifies a ChildPlacer that will be used to place the assistant children
	 */
	public void setChildPlacer(ChildPlacer cp) {
		this.childPlacer = cp;
	}

	/**
	 * Returns a ChildPlacer that will be used to place the assistant children
	 */
	public ChildPlacer getChildPlacer() {
		return this.childPlacer;
	}

	/**
	 * @return a comparator that sorts assistant nodes to the beginning of the list of
	 * outgoing edges.
	 */
	public Comparator getEdgeComparator() {
		final Comparator ac = assistantHelper.getComparator();
		final Comparator cc = childPlacer instanceof ComparatorChildPlacer
							  ? ((ComparatorChildPlacer) childPlacer).getComparator()
							  : null;
		return combineComparators(ac, cc);
	}

	/**
	 * Merges two Comparators for sorting edges in an assistant tree. The resulting Comparator
	 * ensures that the assistant edges are at the beginning of the list of outgoing edges.
	 * @param ac the Comparator to determine the ordering of assistants
	 * @param cc the Comparator to determine the ordering of non-assistants
	 * @return a merged (and complete) Comparator
	 */
	public static Comparator combineComparators(final Comparator ac, final Comparator cc) {
		//check whether edges belong to assistant trees
		return new Comparator() {
			public int compare(Object o1, Object o2) {
				final ElementId e1 = (ElementId) o1;
				final ElementId e2 = (ElementId) o2;

				// The provider is taken from the first edge's graph only, so both edges must
				// belong to the same graph.
				final Predicate assistant = e1.getGraph().getDataProvider(ASSISTANT_KEY);

				final boolean a1 = assistant != null && assistant.getBool(e1.target());
				final boolean a2 = assistant != null && assistant.getBool(e2.target());

				// Assistant edges always sort before non-assistant edges. Inside each group the
				// given comparator decides, and a null one leaves the pair equal.
				if (a1 != a2) {
					return a1 ? -1 : 1;
				} else if (a1 || a2) {
					return ac != null ? ac.compare(o1, o2) : 0;
				} else {
					return cc != null ? cc.compare(o1, o2) : 0;
				}
			}
		};
	}

	/**
	 * Treats all elements as equal.
	 */
	private static final class ZeroComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			return 0;
		}
	}

	private class AssistantPlacement implements Layerer {
		final NodeInfo childNodes = new NodeInfo();
		private final Document2 parentNode;
		private final LayoutGraph graph;
		private ElementId assistantEdge;

		AssistantPlacement(LayoutGraph graph, Document2 parentNode) {
			this.graph = graph;
			this.parentNode = parentNode;
		}

		/**
		 * Sets up a helper node, reattaches the non-assistant children of the parent
		 * to it and registers the child placer for it.
		 */
		public void layoutAssistant(DistanceMap nodePlacers,
									DistanceMap nodeInfos,
									DistanceMap childComparators) {
			final Document2 node = graph.createNode();
			final NodeRealizer r = graph.getRealizer(node);
			// The helper node is kept at unit size at the origin.
			r.setSize(1, 1);
			r.setLocation(0, 0);

			nodeInfos.put(node, childNodes);

			final Predicate assistant = graph.getDataProvider(ASSISTANT_KEY);

			//no children: nothing to reattach
			if (!(parentNode.size() > 0)) {
				this.assistantEdge = graph.createEdge(parentNode, node);
				nodePlacers.put(node, childPlacer);
				return;
			}

			//we have real children, but maybe some of them are also assistant nodes
			final Comparator oldChildComparator = (Comparator) childComparators.get(parentNode);

			// From here on the parent's entry is a comparator that treats all edges as equal; the
			// old comparator is only used to order the reattachment below.
			childComparators.put(parentNode, new ZeroComparator());

			if (oldChildComparator != null) {
				//reattach the non-assistant edges in the order of the old comparator
				final EdgeList sorted = new EdgeList();
				for (ElementId p = parentNode.firstEdge(); p != null; p = p.next()) {
					if (assistant == null || !assistant.getBool(p.target())) {
						sorted.add(p);
					}
				}
				// Non-assistant edges move to the helper node in the order the old comparator
				// gives them.
				sorted.sort(oldChildComparator);
				for (Cursor2 c = sorted.cursor(); c.ok(); c.next()) {
					graph.changeEdge(c.edge(), node, c.edge().target());
				}
				// The edges left on the parent, the assistants, keep the old comparator's order.
				parentNode.sortEdges(oldChildComparator);
			} else {
				//reattach all non-assistant edges to the new node
				for (ElementId next, p = parentNode.firstEdge(); p != null; p = next) {
					// The next edge is read before reattaching, because p may leave the parent's
					// edge list.
					next = p.next();

					if (assistant == null || !assistant.getBool(p.target())) {
						graph.changeEdge(p, node, p.target());
					}
				}
			}

			this.assistantEdge = graph.createEdge(parentNode, node);

			nodePlacers.put(node, childPlacer);
		}

		/**
		 * Updates the edge of the assistant edge.
		 */
		public void updatePath() {
			final Document2 node = assistantEdge.target();

			final Point2 p = graph.getSourcePointRel(assistantEdge);
			final NodeList2 path = graph.getPath(assistantEdge);
			path.add(graph.getCenter(node));

			for (ElementId next, a = node.firstEdge(); a != null; a = next) {
				// Read ahead for the same reason: each edge is moved from the helper node back to
				// the parent.
				next = a.next();
				graph.changeEdge(a, parentNode, a.target());
				// Each child's new path is the assistant edge's path plus the helper node's centre,
				// followed by the child's own path.
				final NodeList2 newPath = new NodeList2(path);
				newPath.addAll(graph.getPath(a));
				graph.setPath(a, newPath);
				// Every moved edge gets the same point, the one stored for the assistant edge.
				graph.setSourcePointRel(a, p);
			}

			graph.removeNode(node);
		}
	}
}
