package tfidf;

/**
 * A call from node1 to node2; its line in the weight file starts with both names.
 */
public class TermEdge extends Term {
	TermEdge(String node1, String node2, double posFreq, double negFreq) {
		super(node1 + "\t" + node2, posFreq, negFreq);
	}
}
