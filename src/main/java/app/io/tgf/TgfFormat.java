/*
 * Reads and writes graphs as TGF text: node lines of an id and optional label, a '#' line, then
 * edge lines of source id, target id and optional label. readGraph holds the graph in an update
 * block while bufferInput collects the whole stream into one string and parseContent turns it into
 * nodes and edges. writeGraph numbers each node by its index plus one and builds the full text
 * before writing it. Both paths keep the graph and the id-to-node map in fields for the length of
 * one call.
 */
package app.io.tgf;

import app.dragdrop.Connection;
import app.dragdrop.Graph;
import app.list.Cursor2;
import app.list.Document2;
import app.list.ElementId;
import app.list.NodeIterator;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class TgfFormat extends Settings {
	private Graph graph;
	/**
	 * Maps each id string from the file to the node created for it; it only lives for one read or
	 * write.
	 */
	private Map nodeMap;
	private boolean skipNodeLabels = false;
	private boolean edgeLabels = true;
	
	public TgfFormat() {
	}

	public void setSkipNodeLabels(boolean skipNodeLabels) {
		this.skipNodeLabels = skipNodeLabels;
	}

	public void setEdgeLabels(boolean edgeLabels) {
		this.edgeLabels = edgeLabels;
	}

	public boolean isSkipNodeLabels() {
		return skipNodeLabels;
	}

	public boolean isEdgeLabels() {
		return edgeLabels;
	}

	public String getFormatName() {
		return "TGF Format";
	}

	public String getExtension() {
		return "tgf";
	}

	public void readGraph(Graph graph, InputStream in) throws IOException {
		graph.beginUpdate();
		try {
			bufferInput(graph, in);
		} finally {
			graph.endUpdate();
		}
	}

	private void bufferInput(Graph graph, InputStream in)
		throws IOException {
		nodeMap = new HashMap();
		this.graph = graph;
		StringBuffer content = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		boolean eof;
		String line;
		for (eof = false; ((line = reader.readLine()) != null) || !eof;) {
			if (line != null)
				content.append(line).append("\n");
			else
				eof = true;
		}

		reader.close();
		if (content.length() == 0)
			return;
		parseContent(content.toString());
		nodeMap = null;
	}

	private void parseContent(String content) {
		nodeMap.clear();
		// Empty tokens are skipped, so text starting with '#' (as written with skipNodeLabels set)
		// yields one token and is read as edges only; tokens after the second are ignored, so a
		// '#' inside a label splits the text there.
		StringTokenizer tokens = new StringTokenizer(content, "#");
		String nodeSection = null;
		String edgeSection;
		StringTokenizer st;
		if (tokens.countTokens() == 1) {
			// without a '#' separator the whole content is read as edges
			edgeSection = tokens.nextToken().trim();
		} else {
			nodeSection = tokens.nextToken().trim();
			edgeSection = tokens.nextToken().trim();
			st = new StringTokenizer(nodeSection, "\n\r");

			do {
				if (!st.hasMoreTokens())
					break;

				String line = st.nextToken();
				StringTokenizer nodeTokens = new StringTokenizer(line);
				String id = null;
				String label = null;
				if (nodeTokens.hasMoreTokens())
					id = nodeTokens.nextToken();
				if (nodeTokens.hasMoreTokens())
					label = line.substring(id.length()).trim();
				Document2 node = graph.createNode();
				// A repeated id replaces the mapping, and later edges attach to the newest node
				// while the earlier one stays in the graph.
				nodeMap.put(id, node);
				if (skipNodeLabels || label == null);
				else
					graph.setLabel(node, label);
			} while (true);
		}
		st = new StringTokenizer(edgeSection, "\n\r");
		try {
			do {
				if (!st.hasMoreTokens())
					break;

				String line = st.nextToken();
				StringTokenizer edgeTokens = new StringTokenizer(line);
				if (!edgeTokens.hasMoreTokens())
					continue;
				String sourceId = edgeTokens.nextToken();
				String targetId;
				String label = null;
				// For "1 2 calls foo" rest becomes "2 calls foo", then "calls foo" after the
				// target is cut off, and that becomes the label.
				String rest = line.substring(sourceId.length()).trim();
				if (edgeTokens.hasMoreTokens()) {
					targetId = edgeTokens.nextToken();
					rest = rest.substring(targetId.length()).trim();
					if (edgeTokens.hasMoreTokens())
						label = rest;
				} else {
					// a line with a single id yields a self-loop
					targetId = sourceId;
				}
				Document2 source = (Document2)nodeMap.get(sourceId);
				// An id never seen in the node section gets a new node whose label is the id
				// itself.
				if (source == null) {
					source = graph.createNode();
					nodeMap.put(sourceId, source);
					if (!skipNodeLabels)
						graph.setLabel(source, sourceId);
				}
				Document2 target = (Document2)nodeMap.get(targetId);
				if (target == null) {
					target = graph.createNode();
					nodeMap.put(targetId, target);
					if (!skipNodeLabels)
						graph.setLabel(target, targetId);
				}
				ElementId edge = this.graph.createEdge(source, target);
				if (edgeLabels && label != null)
					graph.setLabel(edge, label);
			} while (true);
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	public void writeGraph(Graph graph, OutputStream out)
		throws IOException {
		this.graph = graph;
		nodeMap = new HashMap();
		Logger.info(this, "saving in tgf format....");
		String text = buildTgfText();
		byte[] bytes = text.getBytes();
		out.write(bytes, 0, bytes.length);
		Logger.info(this, "done.");
		nodeMap = null;
	}

	private String buildTgfText() {
		StringBuffer sb = new StringBuffer();
		String newline = System.getProperty("line.separator");

		{
			if (!skipNodeLabels) {
				NodeIterator it = graph.nodes();
				while (it.ok()) {
					Document2 n = it.node();
					String label = this.graph.getLabelText(n);
					label = label.replace('\n', ' ').replace('\r', ' ');
					// Ids are index plus one, so the node at index 0 is written as 1; labels have
					// line breaks turned into spaces so each record stays on one line.
					sb.append(n.index() + 1).append(' ').append(label);
					sb.append(newline);
					it.next();
				}
			}
			// With skipNodeLabels no node lines are written, so on reading back nodes come only
			// from edge ids and get numeric labels, and nodes without edges are not restored.
			sb.append("#" + newline);

			{
				Cursor2 cursor = graph.edges();
				while (cursor.ok()) {
					ElementId e = cursor.edge();
					sb.append(e.source().index() + 1).append(' ');
					sb.append(e.target().index() + 1);
					if (edgeLabels) {
						Connection connection = graph.getConnection(e);
						int size = connection.labelCount();
						// Only connections that carry at least one label add a third field to the
						// edge line.
						if (size > 0) {
							String label = connection.getLabelText();
							label = label.replace('\n', ' ').replace('\r', ' ');
							sb.append(' ').append(label);
						}
					}
					sb.append(newline);
					cursor.next();
				}
			}
		}
		return sb.toString();
	}
}
