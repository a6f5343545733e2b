package ML;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;

/**
 * LIBSVM's prediction in its command-line form: test data, model, output.
 */
public class svm_predict {

	/**
	 * Reads the rows of a LIBSVM data file ("label index:value ..."), skipping blank lines. The
	 * labels go to y and the index:value pairs of each row to x.
	 */
	static void readRows(String file, List<Double> y, List<svm_node[]> x) throws IOException {
		BufferedReader buffer = new BufferedReader(new FileReader(file));
		String line;
		while ((line = buffer.readLine()) != null) {
			if (line.trim().isEmpty()) continue;
			String[] sp = line.trim().split("\\s+");
			y.add(Double.parseDouble(sp[0]));
			svm_node[] row = new svm_node[sp.length - 1];
			for (int i = 1; i < sp.length; i++) {
				String[] tt = sp[i].split(":");
				row[i - 1] = new svm_node();
				row[i - 1].index = Integer.parseInt(tt[0]);
				row[i - 1].value = Double.parseDouble(tt[1]);
			}
			x.add(row);
		}
		buffer.close();
	}

	/**
	 * Writes the predicted label of each row, one a line, and prints the accuracy against the
	 * labels of the file.
	 * @param argv -- test data file, model file, output file
	 */
	public static void main_run(String[] argv) {
		try {
			svm_model model = svm.svm_load_model(argv[1]);
			List<Double> y = new ArrayList<>();
			List<svm_node[]> x = new ArrayList<>();
			readRows(argv[0], y, x);
			PrintWriter w = new PrintWriter(argv[2]);
			int correct = 0;
			for (int i = 0; i < x.size(); i++) {
				double label = svm.svm_predict(model, x.get(i));
				w.println(label);
				if (label == y.get(i)) correct++;
			}
			w.close();
			System.out.println("Accuracy = " + (100.0 * correct / x.size()) + "% (" + correct + "/" + x.size() + ") (classification)");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
