package ML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import libsvm.svm;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_problem;

/**
 * LIBSVM's training in its command-line form: options, then the data file, then the model file.
 * Options: -s svm type, -t kernel type (4: precomputed), -d degree, -g gamma, -r coef0, -c cost,
 * -n nu, -p epsilon of the loss, -m cache size, -e tolerance, -h shrinking, -b probability.
 */
public class svm_train {

	public static void main(String[] argv) {
		svm_parameter param = new svm_parameter();
		param.svm_type = svm_parameter.C_SVC;
		param.kernel_type = svm_parameter.RBF;
		param.degree = 3;
		param.nu = 0.5;
		param.cache_size = 100;
		param.C = 1;
		param.eps = 1e-3;
		param.p = 0.1;
		param.shrinking = 1;
		param.weight_label = new int[0];
		param.weight = new double[0];
		int i = 0;
		for (; i < argv.length - 2 && argv[i].startsWith("-"); i += 2) {
			String v = argv[i + 1];
			switch (argv[i].charAt(1)) {
			case 's': param.svm_type = Integer.parseInt(v); break;
			case 't': param.kernel_type = Integer.parseInt(v); break;
			case 'd': param.degree = Integer.parseInt(v); break;
			case 'g': param.gamma = Double.parseDouble(v); break;
			case 'r': param.coef0 = Double.parseDouble(v); break;
			case 'c': param.C = Double.parseDouble(v); break;
			case 'n': param.nu = Double.parseDouble(v); break;
			case 'p': param.p = Double.parseDouble(v); break;
			case 'm': param.cache_size = Double.parseDouble(v); break;
			case 'e': param.eps = Double.parseDouble(v); break;
			case 'h': param.shrinking = Integer.parseInt(v); break;
			case 'b': param.probability = Integer.parseInt(v); break;
			}
		}
		try {
			List<Double> y = new ArrayList<>();
			List<svm_node[]> x = new ArrayList<>();
			svm_predict.readRows(argv[i], y, x);
			svm_problem prob = new svm_problem();
			prob.l = y.size();
			prob.y = new double[prob.l];
			prob.x = x.toArray(new svm_node[prob.l][]);
			int maxIndex = 0;
			for (int k = 0; k < prob.l; k++) {
				prob.y[k] = y.get(k);
				for (svm_node node : prob.x[k])
					maxIndex = Math.max(maxIndex, node.index);
			}
			// gamma defaults to 1/number of features
			if (param.gamma == 0 && maxIndex > 0)
				param.gamma = 1.0 / maxIndex;
			String error = svm.svm_check_parameter(prob, param);
			if (error != null) {
				System.err.println("ERROR: " + error);
				return;
			}
			svm.svm_save_model(argv[i + 1], svm.svm_train(prob, param));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
