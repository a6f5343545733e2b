/*
 * Tests the SVM pipeline run through main: packing graph folders or APKs into zips, training,
 * testing, checking APKs and clearing the work folders. Lower down, it tests Graph_2's
 * convolutions and product and Kernel.computeRDW, plus svm_train and predict on a hand-built
 * precomputed kernel. main keeps listB, listM, options, trainingModel and predictOutput in static
 * fields, which last across tests in one JVM. So setUp resets the first three, and the test that
 * changes the paths restores them in finally. KernelTest reuses several helpers from here.
 */
package ML;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import Graph.Graph_2;
import util.Fixtures;

public class SvmTest {

	@BeforeEach
	void setUp() throws IOException {
		Fixtures.reset();
		// These fields are static, so a value set by one test would carry into the next.
		main.listB = main.listM = null;
		main.options = -1;
	}

	/** Two benign and two malware graphs whose calls do not overlap. */
	static void trainingGraphs() throws IOException {
		// Benign and malware calls share no name, so the kernel between any benign and any malware
		// graph is zero (checked in trainingAndTestMatricesPutBenignFirst).
		Fixtures.graph("in/ben", "b1", "La;->a", "La;->b");
		Fixtures.graph("in/ben", "b2", "La;->a", "La;->b", "La;->c");
		Fixtures.graph("in/mal", "m1", "Ls;->x", "Ls;->y", "Ls;->z");
		Fixtures.graph("in/mal", "m2", "Ls;->x", "Ls;->y", "Ls;->z", "Ls;->w");
	}

	static void trainFromGraphs() throws IOException {
		trainingGraphs();
		main.main(new String[] { "SVM", "packGraph", "-PB", "in/ben", "-PM", "in/mal", "-B", "in/ben.zip", "-M", "in/mal.zip" });
		// -T 3 and -l 0.4 reappear as the third and fourth lines of rdwConfigure.
		main.main(new String[] { "SVM", "train", "-B", "in/ben.zip", "-M", "in/mal.zip", "-T", "3", "-l", "0.4" });
	}

	/** A precomputed kernel of two clearly separate classes, three rows each. */
	static String kernelFile() throws IOException {
		new File("in").mkdirs();
		PrintWriter w = new PrintWriter("in/kernel");
		// Rows 0–2 are labelled -1 and rows 3–4 1. Column j reads 5.0 on the diagonal, 4.0 for the
		// same class and 0.0 across classes, with 0:i+1 as the row id.
		for (int i = 0; i < 6; i++) {
			w.print((i < 3 ? "-1" : "1") + "\t0:" + (i + 1));
			for (int j = 0; j < 6; j++)
				w.print("\t" + (j + 1) + ":" + ((i < 3) == (j < 3) ? (i == j ? 5.0 : 4.0) : 0.0));
			w.println();
		}
		w.close();
		return "in/kernel";
	}

	@Test
	void svmTrainingAndPredictOnPrecomputedKernel() throws IOException {
		String data = kernelFile();
		main.trainingModel = "in/model";
		main.predictOutput = "in/predicted";
		try {
			main.svmTraining(data);
			main.svmPredict(data);
			assertEquals(List.of("-1.0", "-1.0", "-1.0", "1.0", "1.0", "1.0"), Files.readAllLines(Paths.get("in/predicted")));
		} finally {
			// Restored in finally because these static paths would otherwise stay set for later
			// tests.
			main.trainingModel = main.trainPath + "trainingModel";
			main.predictOutput = "predictOutput";
		}
	}

	@Test
	void predictionRanksLabelOneRowsHigher() throws IOException {
		String data = kernelFile();
		// svm_train reads options only while i < argv.length - 2. With six arguments, i = 0 and i
		// = 2 are read, and at i = 4 the loop stops, so argv[4] is the data and argv[5] the model.
		svm_train.main(new String[] { "-h", "0", "-t", "4", data, "in/model" });
		// The cap of 6 covers every row. Because predict signs each value by the model's first
		// label, the comparison holds whichever label LIBSVM stores first.
		predict.prediction(new String[] { data, "in/model", "6" });
		List<String> v = Files.readAllLines(Paths.get(data + "_output"));
		assertEquals(6, v.size());
		for (int i = 0; i < 3; i++)
			for (int j = 3; j < 6; j++)
				assertTrue(Double.parseDouble(v.get(j)) > Double.parseDouble(v.get(i)));
	}

	@Test
	void startChoosesTheClassifierByTheFirstWord() {
		// With no arguments the SVM usage is printed; with "TFIDF" alone, the TFIDF usage.
		assertTrue(Fixtures.out(() -> main.main(new String[0])).contains("SVM train <Options>"));
		assertTrue(Fixtures.out(() -> main.main(new String[] { "TFIDF" })).contains("TFIDF train <Options>"));
	}

	@Test
	void packGraphRenamesAndZipsEachFolder() throws IOException {
		trainingGraphs();
		main.main(new String[] { "SVM", "packGraph", "-PB", "in/ben", "-PM", "in/mal", "-B", "in/ben.zip", "-M", "in/mal.zip" });
		try (ZipFile b = new ZipFile("in/ben.zip"); ZipFile m = new ZipFile("in/mal.zip")) {
			// Two graphs times an API file and an Edges file give four entries, renamed to
			// B<index> and M<index>.
			assertEquals(4, b.size());
			assertNotNull(b.getEntry("B1_Edges.txt"));
			assertNotNull(m.getEntry("M0_API.txt"));
		}
	}

	@Test
	void unzipExtractsEntriesInFolders() throws IOException {
		new File("in").mkdirs();
		// The zip holds a directory entry "g/", a file inside it and a file at the top level, and
		// both files must be extracted.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream("in/d.zip"))) {
			for (String e : new String[] { "g/", "g/B0_API.txt", "B1_API.txt" })
				z.putNextEntry(new ZipEntry(e));
		}
		util.util_2.unzip("in/d.zip", "in/out");
		assertTrue(new File("in/out/g/B0_API.txt").exists());
		assertTrue(new File("in/out/B1_API.txt").exists());
	}

	@Test
	void trainWritesModelAndConfiguration() throws IOException {
		trainFromGraphs();
		assertTrue(new File("TrainData/trainingModel").exists());
		List<String> conf = Files.readAllLines(Paths.get("TrainData/rdwConfigure"));
		// These lines are pinned exactly: the two zips, the walk length, lambda, then 2; the
		// eighth line is also 2.
		assertEquals(List.of("in/ben.zip", "in/mal.zip", "3", "0.4", "2"), conf.subList(0, 5));
		assertEquals("2", conf.get(7));
		// outputTrainSVM has one line per training graph: two benign and two malware.
		assertEquals(4, Files.readAllLines(Paths.get("TrainData/outputTrainSVM")).size());
	}

	@Test
	void testCallsGraphsLikeTheirTrainingClass() throws IOException {
		trainFromGraphs();
		Fixtures.graph("in/test", "t1", "La;->a", "La;->b", "La;->c");
		// t1 repeats b2's calls and t2 repeats m2's, so each should be classed like its training
		// twin.
		Fixtures.graph("in/test", "t2", "Ls;->x", "Ls;->y", "Ls;->z", "Ls;->w");
		String out = Fixtures.out(() -> main.main(new String[] { "SVM", "test", "-S", "in/test", "-n", "2" }));
		assertTrue(out.contains("t1 is benign."), out);
		assertTrue(out.contains("t2 is malicious!"), out);
		assertTrue(out.contains("#Mal=1 #Ben=1 Total=2"), out);
	}

	static void trainFromAPKs() throws IOException {
		Fixtures.apk("in/apkB", "ben.apk", Fixtures.BEN_APP);
		Fixtures.apk("in/apkM", "mal.apk", Fixtures.MAL_APP);
		main.main(new String[] { "SVM", "packAPK", "-PB", "in/apkB", "-PM", "in/apkM", "-B", "in/ben.zip", "-M", "in/mal.zip" });
	}

	@Test
	void packAPKZipsTheGraphsOfEachFolder() throws IOException {
		trainFromAPKs();
		try (ZipFile b = new ZipFile("in/ben.zip"); ZipFile m = new ZipFile("in/mal.zip")) {
			assertNotNull(b.getEntry("ben.apk_API.txt"));
			assertNotNull(m.getEntry("mal.apk_Edges.txt"));
		}
	}

	@Test
	void checkDisassemblesAndClassifiesAPKs() throws IOException {
		trainFromAPKs();
		main.main(new String[] { "SVM", "train", "-B", "in/ben.zip", "-M", "in/mal.zip" });
		Fixtures.apk("in/check", "a.apk", Fixtures.MAL_APP);
		Fixtures.apk("in/check", "b.apk", Fixtures.BEN_APP);
		// The non-APK file counts toward the total but not toward successes, which gives 2/3.
		Files.write(Paths.get("in/check/notes.txt"), "not an APK".getBytes());
		String out = Fixtures.out(() -> main.main(new String[] { "SVM", "check", "-S", "in/check" }));
		assertTrue(out.contains("Success/total:2/3"), out);
		assertTrue(out.contains("a.apk is malicious!"), out);
		assertTrue(out.contains("b.apk is benign."), out);
	}

	@Test
	void clearRemovesTheWorkFolders() throws IOException {
		new File("TempData/x").mkdirs();
		new File("TrainData").mkdirs();
		main.main(new String[] { "SVM", "clear" });
		assertFalse(new File("TempData").exists());
		assertFalse(new File("TrainData").exists());
	}

	@Test
	void graphConvolutionsAndProduct() throws IOException {
		Fixtures.graph("in", "g1", "a", "b", "c");
		Fixtures.graph("in", "g2", "b", "c", "d");
		Files.write(Paths.get("in/g2_API.txt"), "b\t2.0\nc\t3.0\nd\t5.0\n".getBytes());
		// The edge file has a blank line and a one-field line "d"; only a->b and b->c carry
		// weights.
		Files.write(Paths.get("in/g1_Edges.txt"), "a\tb\t1.0\n\nb\tc\t4.0\nd\n".getBytes());
		// The graph is opened once from an _API.txt path and once from a bare prefix.
		Graph_2 g1 = new Graph_2("in/g1_API.txt");
		Graph_2 g2 = new Graph_2("in/g2");
		// g2's weights of the shared nodes b and c; g1's weight of the shared edge b->c
		assertEquals(5.0, g1.Convolution(g2));
		assertEquals(4.0, g1.ConvolutionEdges(g2));
		double[][] A = g1.product(g2);
		assertEquals(2, A.length);
		double sum = 0;
		for (double[] row : A)
			for (double v : row)
				sum += v;
		// For the two shared nodes the product matrix is 2×2, and its entries sum to 1.0.
		assertEquals(1.0, sum);
	}

	@Test
	void walkKernelWeighsWalksOfEachLengthByLambda() throws IOException {
		Fixtures.graph("in", "g", "a", "b", "c", "d");
		Kernel k = new Kernel();
		StringWriter raw = new StringWriter();
		k.wout = new PrintWriter(raw);
		Graph_2 g = new Graph_2("in/g");
		// 3 common calls, 2 walks of two calls, 1 of three
		assertEquals(3 + 0.5 * 2 + 0.25 * 1, k.computeRDW(g, g, 3, 0.5), 1e-9);
		k.wout.flush();
		// The raw counts are written to wout with ':' before each one, for lengths 1 to 4, even
		// with 3 steps.
		assertEquals(":3.0:2.0:1.0:0.0", raw.toString());
	}

	@Test
	void trainingAndTestMatricesPutBenignFirst() throws IOException {
		Fixtures.graph("in/ben", "b1", "La;->a", "La;->b");
		Fixtures.graph("in/mal", "m1", "Ls;->x", "Ls;->y", "Ls;->z");
		Fixtures.graph("in/mal", "m2", "Ls;->x", "Ls;->y", "Ls;->z", "Ls;->w");
		Fixtures.graph("in/test", "t1", "Ls;->x", "Ls;->y", "Ls;->z");
		util.util_2.zipfile("in/ben.zip", "in/ben");
		util.util_2.zipfile("in/mal.zip", "in/mal");
		main.computeTrainKernelOutput("in/ben.zip", "in/mal.zip");
		double[][] A = matrix("TrainData/outputTrainMatrix");
		// Benign graphs come first: b1 is row 0, and its single call pair gives 1.0.
		assertEquals(1.0, A[0][0]);
		assertEquals(0.0, A[0][1] + A[0][2] + A[1][0] + A[2][0]);
		// m1 and m2 share 2 pairs and 1 walk of length 2, so their entry is 2 + 0.4·1 = 2.4. On
		// the diagonal, m1 gives 2.4 and m2 gives 3 + 0.8 + 0.16 = 3.96.
		assertEquals(2.4, A[1][2], 1e-9);
		assertEquals(A[1][2], A[2][1]);
		assertEquals(2.4 + 3.96, A[1][1] + A[2][2], 1e-9);
		main.computeTestKernelOutput(1, "in/test", "in/ben.zip", "in/mal.zip");
		double[][] T = matrix("TempData/outputTestMatrix");
		// t1 repeats m1, so it scores 0 against b1 and 2.4 against both m1 and m2.
		assertArrayEquals(new double[] { 0.0, 2.4, 2.4 }, T[0], 1e-9);
	}

	static double[][] matrix(String f) throws IOException {
		// Trims each line, then parses its tab-separated fields as doubles, one array per row.
		return Files.readAllLines(Paths.get(f)).stream()
				.map(l -> java.util.Arrays.stream(l.trim().split("\t")).mapToDouble(Double::parseDouble).toArray())
				.toArray(double[][]::new);
	}
}
