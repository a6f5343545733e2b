/*
 * Tests the Kernel command-line program in its train, test, predict and kerneldirect modes, and
 * the preprocess tools that split, mark and add kernel files. setUp makes the four graphs of
 * SvmTest.trainingGraphs and writes four list files, so b2 and m1 appear both in training and in
 * testing. Kernel rows use the LIBSVM precomputed form: a label, 0:row id, then j:value for each
 * column j. Malware rows are labelled 1 and benign rows -1.
 */
package ML;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import util.Fixtures;

/**
 * The Kernel program, run on the folder "in" of the working folder, and preprocess.
 */
public class KernelTest {

	@BeforeEach
	void setUp() throws IOException {
		Fixtures.reset();
		SvmTest.trainingGraphs();
		list("svmlsBTrain.txt", "in/ben/b1_API.txt", "in/ben/b2_API.txt");
		list("svmlsMTrain.txt", "in/mal/m1_API.txt", "in/mal/m2_API.txt");
		list("svmlsBTest.txt", "in/ben/b2_API.txt");
		list("svmlsMTest.txt", "in/mal/m1_API.txt");
	}

	/**
	 * Writes the graph paths into in/<name>, one per line, ending with a newline.
	 */
	static void list(String name, String... graphs) throws IOException {
		Files.write(Paths.get("in", name), (String.join("\n", graphs) + "\n").getBytes());
	}

	@Test
	void trainWritesTheHistogramKernelAndTheModel() {
		Kernel.main(new String[] { "train", "in" });
		assertTrue(new File("in/_Kernel").exists());
		assertTrue(new File("in/_Model").exists());
	}

	@Test
	void blankListLinesKeepTheGraphsInPlace() throws IOException {
		new File("in/k").mkdirs();
		for (String l : new String[] { "svmlsBTrain.txt", "svmlsMTest.txt" })
			Files.copy(Paths.get("in", l), Paths.get("in/k", l));
		// The malware training list ends with a blank line, and the benign test list starts with
		// one.
		Files.write(Paths.get("in/k/svmlsMTrain.txt"), "in/mal/m1_API.txt\nin/mal/m2_API.txt\n\n".getBytes());
		Files.write(Paths.get("in/k/svmlsBTest.txt"), "\nin/ben/b2_API.txt\n".getBytes());
		Kernel.main(new String[] { "train", "in/k" });
		List<String> rows = Files.readAllLines(Paths.get("in/k/_Kernel"));
		// the blank line keeps an empty slot, and the last benign graph stays
		assertEquals("1\t0:3\t1:0.0\t2:0.0\t3:0.0\t4:0.0\t5:0.0", rows.get(2));
		// The rows run m1, m2, the blank slot as id 3 with all zeros, then b1 and b2, so the fifth
		// row is b2 with label -1.
		assertTrue(rows.get(4).startsWith("-1\t0:5\t"), rows.toString());
		String out = Fixtures.out(() -> Kernel.main(new String[] { "test", "in/k" }));
		// The blank line in the test list does not count as a test row: accuracy is over the two
		// real graphs.
		assertTrue(out.startsWith("Accuracy = 100.0% (2/2)"), out);
	}

	@Test
	void trainWithATypeWritesTheWalkKernelOfTheRows() throws IOException {
		// The type and the two extra arguments form the file suffix "_RDW_3_0.4_0_1".
		Kernel.main(new String[] { "train", "in", "RDW_3_0.4", "0", "1" });
		List<String> rows = Files.readAllLines(Paths.get("in/_Kernel_RDW_3_0.4_0_1"));
		// Each length's walk count is weighted by 0.4 to the power of (length - 1). For m1 against
		// itself the counts 2, 1, 0, 0 give 2 + 0.4·1 = 2.4.
		assertEquals("1\t0:1\t1:2.4\t2:2.4\t3:0.0\t4:0.0", rows.get(0));
		assertTrue(rows.get(2).endsWith("3:0.0\t4:0.0"), rows.get(2));
		// the walk counts of lengths 1 to 4 of each pair
		assertTrue(Fixtures.read("output_RDW_3_0.4_0_1").startsWith(":2.0:1.0:0.0:0.0:2.0:1.0:0.0:0.0:0.0"));
	}

	@Test
	void testPredictsTheTestLists() throws IOException {
		Kernel.main(new String[] { "train", "in" });
		String out = Fixtures.out(() -> Kernel.main(new String[] { "test", "in" }));
		assertTrue(out.startsWith("Accuracy = 100.0% (2/2)"), out);
		// The test rows come out in the order m1 then b2, so their labels are 1.0 and -1.0.
		assertEquals(List.of("1.0", "-1.0"), Files.readAllLines(Paths.get("in/_Predict")));
	}

	@Test
	void predictClassifiesAnAPK() throws IOException {
		Fixtures.apk("in/apk", "mal.apk", Fixtures.MAL_APP);
		Kernel.main(new String[] { "train", "in" });
		String out = Fixtures.out(() -> Kernel.main(new String[] { "predict", "in", "in/apk/mal.apk" }));
		assertTrue(out.contains("in/apk/mal.apk\tAccuracy = "), out);
		assertTrue(new File("temp/c0_API.txt").exists());
		// The APK's graph is written to temp/c0_API.txt, and in/_output holds a single decision
		// value.
		assertEquals(1, Files.readAllLines(Paths.get("in/_output")).size());
		assertTrue(Fixtures.read("in/_Predict").startsWith("1\t0:1\t1:"));
	}

	@Test
	void kernelDirectWritesARowPerListedGraph() throws IOException {
		list("list.txt", "in/mal/m2_API.txt");
		Kernel.main(new String[] { "kerneldirect", "in", "list.txt", "RDW_3_0.4" });
		// m2 against itself has walk counts 3, 2, 1, 0, which give 3 + 0.4·2 + 0.16·1 = 3.96.
		assertEquals("1\t0:1\t1:0.0\t2:0.0\t3:2.4\t4:3.96", Fixtures.read("in/_Kernel_RDW_3_0.4").trim());
		assertTrue(Fixtures.read("in/outputRDW_3_0.4").contains("1:4:3.0:2.0:1.0:0.0"));
	}

	/** A precomputed kernel of two families, two rows each, and two test rows, one a family. */
	static void familyKernels() throws IOException {
		// Row i against column j holds 4.0 when both share a family (i/2 == j/2) and 0.0
		// otherwise. So rows 1–2 form famA and rows 3–4 form famB.
		new File("in").mkdirs();
		PrintWriter w = new PrintWriter("in/train");
		for (int i = 0; i < 4; i++) {
			w.print("1\t0:" + (i + 1));
			for (int j = 0; j < 4; j++)
				w.print("\t" + (j + 1) + ":" + (i / 2 == j / 2 ? 4.0 : 0.0));
			w.println();
		}
		w.close();
		w = new PrintWriter("in/test");
		w.println("1\t0:1\t1:4.0\t2:4.0\t3:0.0\t4:0.0");
		w.println("1\t0:2\t1:0.0\t2:0.0\t3:4.0\t4:4.0");
		w.close();
		// family, last train row, last test row
		Files.write(Paths.get("in/families"), "famA\t2\t1\nfamB\t4\t2\n".getBytes());
	}

	@Test
	void checkMultiClassesMarksEachTestRowWithItsFamily() throws IOException {
		familyKernels();
		new preprocess("in/families").CheckMultiClasses("in/train", "in/test");
		// train_famB keeps the third row, the first famB row, unchanged.
		assertEquals("1\t0:3\t1:0.0\t2:0.0\t3:4.0\t4:4.0", Files.readAllLines(Paths.get("in/train_famB")).get(2));
		List<String> out = Files.readAllLines(Paths.get("in/train_output0"));
		// Each line of train_output0 ends with the family of its test row.
		assertTrue(out.get(0).endsWith("\tfamA") && out.get(1).endsWith("\tfamB"), out.toString());
		assertTrue(new File("in/train_output1").exists());
	}

	@Test
	void trainAndPredictWritesDecisionValues() throws IOException {
		SvmTest.kernelFile();
		// The training data and the test data are the same kernel file, so there are six decision
		// values.
		new preprocess().TrainAndPredict("in/", "kernel", "kernel");
		List<String> v = Files.readAllLines(Paths.get("in/kernel_output"));
		assertEquals(6, v.size());
		// predict signs the values so that label 1 scores higher, so the last row (label 1) must
		// exceed the first (label -1).
		assertTrue(Double.parseDouble(v.get(5)) > Double.parseDouble(v.get(0)));
	}

	@Test
	void generateKernelSplitsByIdLists() throws IOException {
		new File("in").mkdirs();
		PrintWriter w = new PrintWriter("in/K");
		for (int i = 0; i < 4; i++) {
			// The row with id i holds 10i + j in column j. So training id 1 against training id 2
			// reads 12.
			w.print("1\t0:" + i);
			for (int j = 1; j <= 5; j++)
				w.print("\t" + j + ":" + (10 * i + j));
			w.println();
		}
		w.close();
		// a test row and a column come after the last training id
		Files.write(Paths.get("in/IDTrain"), "s1\t1\ns2\t2\n".getBytes());
		Files.write(Paths.get("in/IDTest"), "s0\t0\ns3\t3\n".getBytes());
		new preprocess("in/K", "in/IDTrain", "in/IDTest", "in/outTrain", "in/outTest");
		// Rows and columns are both picked by training id, and the rows are renumbered 1 and 2.
		assertEquals(List.of("1\t0:1\t1:11.0\t2:12.0", "1\t0:2\t1:21.0\t2:22.0"), Files.readAllLines(Paths.get("in/outTrain")));
		assertEquals(List.of("1\t0:1\t1:1.0\t2:2.0", "1\t0:2\t1:31.0\t2:32.0"), Files.readAllLines(Paths.get("in/outTest")));
	}

	@Test
	void hisConAddsTwoKernelFiles() throws IOException {
		new File("in").mkdirs();
		Files.write(Paths.get("in/his"), "1\t0:1\t1:2.0\t2:3.0\n".getBytes());
		Files.write(Paths.get("in/con"), "1\t0:1\t1:0.5\t2:1.0\n".getBytes());
		// The two files are added entry by entry (2.0 + 0.5 = 2.5 and 3.0 + 1.0 = 4.0), and the
		// sum goes to in/his_Con.
		new preprocess().HisCon("in/his", "in/con");
		assertEquals("1\t0:1\t1:2.5\t2:4.0", Fixtures.read("in/his_Con").trim());
	}
}
