package tfidf;

import java.util.ArrayList;
import java.util.List;

/**
 * A term of the TF-IDF model, an API (TermNodes) or a call between two APIs (TermEdge). tf holds
 * its weight in each file: the numPos malware files first, then the benign ones.
 */
public class Term {
	String name;
	double[] tf;
	int posDF;
	int negDF;
	double posFreq;
	double negFreq;
	int numPos;
	int numNeg;
	List<String> var = new ArrayList<String>(); // extra fields, in order
	/**
	 * weight[4*f+w] = TF_f x IDF_w, for the term frequency type f and the weight type w.
	 */
	double[] weight = new double[16];

	Term(String name, double posFreq, double negFreq) {
		this.name = name;
		this.posFreq = posFreq;
		this.negFreq = negFreq;
	}

	/**
	 * TF_f is the mean over the malware files i of: F0 tf[i]; F1 tf[i]/S[i]; F2 1+ln(tf[i]); F3
	 * the BM25 form tf[i](k+1)/(tf[i]+k(1-b+b S[i]/AVG)). IDF_w is: W0 1; W1
	 * ln((numPos+numNeg+1)/(posDF+negDF+1)); W2 ln((numNeg+1)/(negDF+1)); W3 posDF/numPos -
	 * negDF/numNeg.
	 * @param S -- the total weight of each file
	 * @param AVG -- the mean total weight of a file
	 */
	void computeWeight(double[] S, double AVG) {
		double k = 1.2, b = 0.75;
		double[] TF = new double[4];
		for (int i = 0; i < numPos; i++) {
			TF[0] += tf[i];
			if (S[i] != 0)
				TF[1] += tf[i] / S[i];
			if (tf[i] > 0) {
				TF[2] += 1 + Math.log(tf[i]);
				TF[3] += tf[i] * (k + 1) / (tf[i] + k * (1 - b + b * S[i] / AVG));
			}
		}
		double[] IDF = { 1, Math.log((numPos + numNeg + 1.0) / (posDF + negDF + 1)),
				Math.log((numNeg + 1.0) / (negDF + 1)),
				(numPos == 0 ? 0 : posDF * 1.0 / numPos) - (numNeg == 0 ? 0 : negDF * 1.0 / numNeg) };
		for (int f = 0; f < 4; f++)
			for (int w = 0; w < 4; w++)
				weight[4 * f + w] = (numPos == 0 ? 0 : TF[f] / numPos) * IDF[w];
	}

	/**
	 * The name, posDF, negDF, posFreq, negFreq, the number of files holding the term, then the 16
	 * weights, tab separated.
	 */
	String getWeight() {
		int files = 0;
		for (int i = 0; i < tf.length; i++)
			if (tf[i] > 0) files++;
		String ret = name + "\t" + posDF + "\t" + negDF + "\t" + posFreq + "\t" + negFreq + "\t" + files;
		for (int i = 0; i < weight.length; i++)
			ret += "\t" + weight[i];
		return ret;
	}

	String getVar() {
		return String.join("\t", var);
	}
}
