package tfidf;

/**
 * An API of the graphs.
 */
public class TermNodes extends Term {
	TermNodes(String api, double posFreq, double negFreq) {
		super(api, posFreq, negFreq);
	}
}
