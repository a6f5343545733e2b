package CFGs;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes a graph as a Graphviz digraph into <fileName>.dot. Ids and labels are quoted.
 */
public class GraphvizDotWriter {
	private PrintWriter writer;

	public GraphvizDotWriter(String fileName) throws IOException {
		writer = new PrintWriter(fileName + ".dot");
		writer.println("digraph G {");
	}

	public void writeNode(String id, String label) {
		writer.println("\"" + id + "\" [label=\"" + label.replace("\"", "\\\"") + "\"];");
	}

	public void writeEdge(String from, String to) {
		writer.println("\"" + from + "\" -> \"" + to + "\";");
	}

	public void close() {
		writer.println("}");
		writer.close();
	}
}
