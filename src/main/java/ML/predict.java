package ML;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;

/**
 * Decision values of a trained model, for the one-vs-rest family models of preprocess.
 */
public class predict {

	/**
	 * Writes to "<test data>_output" one decision value a line for at most n rows, signed so that
	 * a higher value means label 1.
	 * @param argv -- test data file, model file, n
	 */
	public static void prediction(String[] argv) {
		try {
			svm_model model = svm.svm_load_model(argv[1]);
			// LIBSVM's value is positive for the model's first label.
			double sign = model.label[0] == 1 ? 1 : -1;
			List<Double> y = new ArrayList<>();
			List<svm_node[]> x = new ArrayList<>();
			svm_predict.readRows(argv[0], y, x);
			int n = Integer.parseInt(argv[2]);
			PrintWriter w = new PrintWriter(argv[0] + "_output");
			double[] value = new double[1];
			for (int i = 0; i < x.size() && i < n; i++) {
				svm.svm_predict_values(model, x.get(i), value);
				w.println(sign * value[0]);
			}
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
