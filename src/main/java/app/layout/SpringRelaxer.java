package app.layout;

import app.graph.NodeRealizer;
import app.list.Document2;

/**
 * Plain version of the spring relaxer that SpringLayout runs.
 * Pushes overlapping node boxes apart. Each box is padded by half the ideal length on every
 * side; two padded boxes that overlap are moved apart along the axis of their smaller overlap,
 * half each way, until no two overlap, so neighbouring boxes end at least the ideal length
 * apart. The result depends only on the input, and positions change only through
 * {@link LayoutGraph#setLocation}.
 * Only this separating mode (2), started from the current positions, is provided; the
 * other settings are kept for the callers that set them.
 */
public class SpringRelaxer implements Layouter {

    static final int MAX_ROUNDS = 1000;

    private double idealLength;
    private boolean randomStart;
    private boolean incremental;
    private byte mode;

    public void setIdealLength(double idealLength) {
        this.idealLength = idealLength;
    }

    public void setRandomStart(boolean randomStart) {
        this.randomStart = randomStart;
    }

    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        Document2[] nodes = graph.getNodeArray();
        int n = nodes.length;
        double[] x = new double[n], y = new double[n], w = new double[n], h = new double[n];
        double pad = Math.max(idealLength, 0);
        for (int i = 0; i < n; i++) {
            NodeRealizer box = graph.realizerOf(nodes[i]);
            x[i] = graph.getX(nodes[i]);
            y[i] = graph.getY(nodes[i]);
            w[i] = box.getWidth() + pad;
            h[i] = box.getHeight() + pad;
        }
        for (int round = 0; round < MAX_ROUNDS; round++) {
            boolean moved = false;
            for (int i = 0; i < n; i++) {
                for (int j = i+1; j < n; j++) {
                    double ox = (w[i] + w[j])/2 - Math.abs(x[i] - x[j]);
                    double oy = (h[i] + h[j])/2 - Math.abs(y[i] - y[j]);
                    if (ox <= 0 || oy <= 0) continue;
                    moved = true;
                    if (ox <= oy) {
                        double d = (x[i] <= x[j] ? -0.5 : 0.5)*(ox + 1e-6);
                        x[i] += d;
                        x[j] -= d;
                    } else {
                        double d = (y[i] <= y[j] ? -0.5 : 0.5)*(oy + 1e-6);
                        y[i] += d;
                        y[j] -= d;
                    }
                }
            }
            if (!moved) break;
        }
        for (int i = 0; i < n; i++) {
            graph.setLocation(nodes[i], x[i], y[i]);
        }
    }
}
