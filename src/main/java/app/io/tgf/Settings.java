package app.io.tgf;

import app.dragdrop.Graph;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of a graph file format: its name, its file extension, and reading and writing a graph.
 */
public abstract class Settings {
    public abstract String getFormatName();

    public abstract String getExtension();

    public abstract void readGraph(Graph graph, InputStream in) throws IOException;

    public abstract void writeGraph(Graph graph, OutputStream out) throws IOException;
}
