package b.i;

import app.graph.CopiedLayoutGraph;
import app.layout.EdgeLayout;
import app.list.Document2;
import app.list.ElementId;
import app.model.Graph;

/**
 * A copied layout graph whose nodes and edges are b.j.k and b.j.j, with its data providers
 * under the short names.
 */
public class B extends CopiedLayoutGraph {

    public B(Graph source) {
        super(source);
    }

    protected Document2 newNode() {
        return new b.j.k();
    }

    protected ElementId newEdge(Document2 source, Document2 target) {
        return new b.j.j();
    }

    /** Reverses the edge: its source becomes its target. */
    public void h(b.j.j edge) {
        changeEdge(edge, edge.target(), edge.source());
    }

    public EdgeLayout c_3(b.j.j edge) {
        return getEdgeLayout(edge);
    }
}
