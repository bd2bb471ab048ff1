/*
 * Loads the graph from the first argument, runs two layout passes on it in a fixed order, and
 * writes it to the second argument with one extra node key whose values come from the graph's
 * labels. The same Graph object is used by every step and, with --show, is handed to the Swing
 * thread, where show builds the view, its tools, the drop palette and the frame.
 */
import app.base.PredicateAdapter;
import app.dragdrop.DropSupport;
import app.dragdrop.EditorView;
import app.dragdrop.Figure;
import app.dragdrop.GraphBuilder;
import app.dragdrop.Graph;
import app.dragdrop.NavigationComponent;
import app.dragdrop.SelectTool;
import app.io.tgf.TgfFormat;
import app.layout.LayoutController;
import app.layout.OutputRestriction;
import app.layout.SpringLayout;
import app.list.Document2;
import io.graphml.AttributeType;
import io.graphml.GraphMLHandler;
import io.graphml.KeyTarget;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Reads a TGF file, lays it out inside a cage and removes node overlaps, writes it as GraphML and,
 * with --show, shows it in a view with the navigation panel, selection and a palette to drop from.
 * Usage: GraphExample in.tgf out.graphml [--show]
 */
public class GraphExample {
    /**
     * args[0] and args[1] are required; with fewer arguments the array access throws, and I/O
     * errors leave main through its throws clause.
     */
    public static void main(String[] args) throws Exception {
        final Graph graph = new Graph();
        InputStream in = new FileInputStream(args[0]);
        new TgfFormat().readGraph(graph, in);
        in.close();

        LayoutController controller = new LayoutController();
        // The restriction is set before doLayout runs.
        controller.setRestriction(OutputRestriction.rectangularCage(0, 0, 600, 400));
        controller.doLayout(graph);
        // Runs after the controller, on the positions it left.
        new SpringLayout(20).doLayout(graph);

        GraphMLHandler handler = new GraphMLHandler();
        // Only get is overridden, so the writer must ask for these values as objects; the other
        // getters of PredicateAdapter throw UnsupportedOperationException.
        handler.addGraphmlListener("label", new PredicateAdapter() {
            public Object get(Object node) {
                return graph.getLabelText((Document2) node);
            }
        }, KeyTarget.NODE, AttributeType.STRING);
        OutputStream out = new FileOutputStream(args[1]);
        handler.write(graph, out);
        out.close();
        System.out.println("wrote " + graph.nodeCount() + " nodes and " + graph.edgeCount() + " edges to " + args[1]);

        // The flag counts only as the exact third argument; any other extra argument is ignored.
        if (args.length > 2 && "--show".equals(args[2])) {
            // Swing components are built on the event dispatch thread, after main has written the
            // file.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    show(graph);
                }
            });
        }
    }

    static void show(Graph graph) {
        EditorView view = new EditorView(graph);
        view.add(new NavigationComponent(view));
        SelectTool selectTool = new SelectTool();
        selectTool.setIncludeSelected(true);
        view.addTool(selectTool);
        final DropSupport dropSupport = new DropSupport(view);

        // One template serves every drag from the palette.
        final Figure template = new GraphBuilder();
        template.setLabel("new node");
        final JList palette = new JList(new Object[] {"node"});
        DragSource dragSource = DragSource.getDefaultDragSource();
        dragSource.createDefaultDragGestureRecognizer(palette, DnDConstants.ACTION_COPY, new DragGestureListener() {
            public void dragGestureRecognized(DragGestureEvent event) {
                dropSupport.startDrag(event.getDragSource(), template, event, Cursor.getDefaultCursor());
            }
        });

        JFrame frame = new JFrame("Graph example");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(palette, BorderLayout.WEST);
        frame.add(view, BorderLayout.CENTER);
        frame.setSize(900, 600);
        frame.setVisible(true);
        // Runs after setSize and setVisible, once the view has its place in the frame.
        view.fitContent(false);
    }
}
