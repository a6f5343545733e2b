/*
 * Tests the TF-IDF detector: it trains family specifications from benign graphs and from folders
 * of family graphs, then tests and checks graphs or APKs against them. It also covers the
 * GraphTFIDF commands driven by declared files, and the Term, Dijkstra and ExtractSpecification
 * pieces. The graphs helper builds the shared data: two benign graphs, two identical famA graphs
 * of the seven FAMILY calls, a malicious test graph and a benign test graph. Results land in
 * working-folder files and folders such as TempSpec, specification and the tfidfOutput files, and
 * Fixtures.reset runs before each test.
 */
package tfidf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import CFGs.APIcallgraphs;
import util.Fixtures;

public class TfidfTest {

	static final String[] FAMILY = { "La/Log;->d", "La/Sms;->send", "La/Tel;->id", "La/Net;->post", "La/Sys;->exec",
			"La/File;->write", "La/Cam;->open" };

	@BeforeEach
	void setUp() throws IOException {
		Fixtures.reset();
	}

	/** Benign graphs, one family of two graphs, and a test graph of each kind, under dir. */
	static void graphs(String dir) throws IOException {
		Fixtures.graph(dir + "/ben", "b1", "La/Log;->d", "La/View;->draw", "La/Net;->get", "La/Ui;->show");
		Fixtures.graph(dir + "/ben", "b2", "La/Log;->d", "La/View;->draw", "La/Ui;->show");
		Fixtures.graph(dir + "/famA", "m1", FAMILY);
		Fixtures.graph(dir + "/famA", "m2", FAMILY);
		// The clone keeps FAMILY unchanged for the famA graphs. mal1 shares the family's last six
		// calls but starts with the benign call La/Ui;->show.
		String[] chain = FAMILY.clone();
		chain[0] = "La/Ui;->show";
		Fixtures.graph(dir + "/test", "mal1", chain);
		Fixtures.graph(dir + "/test", "ben1", "La/Log;->d", "La/View;->draw", "La/Ui;->show");
	}

	static void trainFromJar() throws IOException {
		graphs("in");
		new File("in/fams").mkdirs();
		// -M takes a folder of family folders, so famA is moved under in/fams.
		new File("in/famA").renameTo(new File("in/fams/famA"));
		// a line without a number is passed over
		Files.write(Paths.get("in/ben/b1_API.txt"), "La/Ui;->show\tx\n".getBytes(), StandardOpenOption.APPEND);
		ML.main.main(new String[] { "TFIDF", "train", "-B", "in/ben", "-M", "in/fams" });
	}

	@Test
	void trainWritesWeightsAndSpecifications() throws IOException {
		trainFromJar();
		for (String f : new String[] { "_APIs.txt", "_APIsVar.txt", "_Edges.txt", "_EdgesVar.txt" })
			assertTrue(new File("TempSpec/famA" + f).exists(), f);
		// Three S values, two W values and four F values give 24 configurations, each expected to
		// produce node, matrix and dot files with n5. No n10 files are expected.
		for (String s : new String[] { "S0", "S1", "S3" })
			for (int w = 1; w < 3; w++)
				for (int f = 0; f < 4; f++)
					for (String end : new String[] { "_Nodesv3.txt", "_Matrixv3.dat", "_g.dot" })
						assertTrue(new File("TempSpec/famA_" + s + "_W" + w + "_F" + f + "_n5" + end).exists(), s + w + f + end);
		assertFalse(new File("TempSpec/famA_S0_W1_F0_n10_Nodesv3.txt").exists());
	}

	@Test
	void testFindsTheFamilyChain() throws IOException {
		trainFromJar();
		String out = Fixtures.out(() -> ML.main.main(new String[] { "TFIDF", "test", "-S", "in/test" }));
		// Of the two test graphs, only mal1 is detected.
		assertTrue(out.contains("Detect/Total:1/2"), out);
		String file = Fixtures.read("tfidfOutput__Edges.txt");
		assertTrue(file.contains("in/test/mal1\tMalicious!\tTempSpec/famA_"), file);
		assertTrue(file.contains("in/test/ben1\tBenign!\tNone"), file);
	}

	@Test
	void checkDisassemblesAndTestsAPKs() throws IOException {
		Fixtures.apk("in/apk", "mal.apk", Fixtures.MAL_APP);
		Fixtures.apk("in/apk", "ben.apk", Fixtures.BEN_APP);
		APIcallgraphs a = new APIcallgraphs();
		a.RunExtractCFG("in/apk/ben.apk", "in/ben");
		a.RunExtractCFG("in/apk/mal.apk", "in/fams/famA");
		a.RunExtractCFG("in/apk/mal.apk", "in/fams/famA/copy");
		// The second extraction is renamed to mal2, so famA holds two graphs built from the same
		// APK.
		new File("in/fams/famA/copy/mal.apk_API.txt").renameTo(new File("in/fams/famA/mal2_API.txt"));
		new File("in/fams/famA/copy/mal.apk_Edges.txt").renameTo(new File("in/fams/famA/mal2_Edges.txt"));
		ML.main.main(new String[] { "TFIDF", "train", "-B", "in/ben", "-M", "in/fams" });
		String out = Fixtures.out(() -> ML.main.main(new String[] { "TFIDF", "check", "-S", "in/apk" }));
		assertTrue(out.contains("Success/total:2/2"), out);
		assertTrue(out.contains("Detect/Total:1/2"), out);
		assertTrue(Fixtures.read("tfidfOutput__Edges.txt").contains("TempData/temp/mal.apk\tMalicious!"));
	}

	@Test
	void declaredFileCommandsTrainTestAndPredict() throws IOException {
		graphs("in/data");
		// each list ends at the key after it
		Files.write(Paths.get("in/train.txt"), "path:\nin/data\nmalList:\nfamA\nbenList:\nben\n".getBytes());
		Files.write(Paths.get("in/test.txt"),
				"path:\nin/data\nspecPath:\nspecification\nfamilies:\nfamA\nbenList:\nben\nmalList:\ntest\n".getBytes());
		GraphTFIDF.main(new String[] { "train", "in/train.txt" });
		assertTrue(new File("specification/famASave_Edges.txt").exists());
		assertTrue(new File("specification/famASave_S3_W2_F1_n5_Matrixv3.dat").exists());

		String table = Fixtures.out(() -> GraphTFIDF.main(new String[] { "test", "in/test.txt", "0.5" }));
		List<String> rows = Files.readAllLines(Paths.get("output5to5"));
		assertEquals(25, rows.size());
		// test holds one malicious and one benign graph, ben two benign ones: recall 0.5, precision 1
		assertTrue(rows.get(1).startsWith("S0\tW1\tF0\t5\t2.0\t2.0\t1.0\t1.0\t2.0\t0.0\t0.5\t1.0"), rows.get(1));
		assertTrue(table.contains(rows.get(24)));

		// The arguments are the graph, the specification folder, the threshold 0.5, the
		// configuration suffix and the declared file.
		String[] predict = { "predict", "in/data/test/mal1", "specification", "0.5", "Save_S1_W2_F2_n5", "in/test.txt" };
		assertEquals("in/data/test/mal1\t Malicious!", Fixtures.out(() -> GraphTFIDF.main(predict)).trim());
		predict[1] = "in/data/test/ben1";
		assertEquals("in/data/test/ben1\t OK!", Fixtures.out(() -> GraphTFIDF.main(predict)).trim());
	}

	@Test
	void testConfigureCountsDetectionsPerConfiguration() throws IOException {
		trainFromJar();
		GraphTFIDF g = new GraphTFIDF();
		// Both limits are set to 5, matching the n5 specifications that training writes.
		g.SBEST = 5;
		g.NBEST = 5;
		new File("in/bentest").mkdirs();
		new File("in/test/ben1_API.txt").renameTo(new File("in/bentest/ben1_API.txt"));
		new File("in/test/ben1_Edges.txt").renameTo(new File("in/bentest/ben1_Edges.txt"));
		g.tfidfTestConfigure("in/bentest", "in/test", "in/fams");
		List<String> rows = Files.readAllLines(Paths.get("tfidfTestConfigure_results__Edges.txt"));
		// There is one row per configuration (3 S × 2 W × 4 F = 24): the name, then two counts.
		assertEquals(24, rows.size());
		assertEquals("S0_W1_F0_n5\t0\t1", rows.get(0));
		assertTrue(rows.stream().allMatch(r -> r.endsWith("\t0\t1")), rows.toString());
	}

	@Test
	void termWeights() {
		Term mal = new TermNodes("La;->only", 2, 0);
		Term both = new TermNodes("La;->both", 2, 1);
		mal.tf = new double[] { 2, 0 };
		both.tf = new double[] { 2, 1 };
		mal.posDF = both.posDF = both.negDF = 1;
		for (Term t : new Term[] { mal, both }) {
			t.numPos = t.numNeg = 1;
			// With numPos = numNeg = 1, S = {4, 2} and AVG = 3, only file 0 (the malware file)
			// feeds TF.
			t.computeWeight(new double[] { 4, 2 }, 3);
		}
		String[] sp = mal.getWeight().split("\t");
		// Six leading fields plus 16 weights gives 22, so weight[4f+w] sits at sp[6+4f+w]. sp[5]
		// is 1 because only tf[0] is above 0.
		assertEquals(22, sp.length);
		assertEquals("La;->only", sp[0]);
		assertEquals("1", sp[5]);
		// F0 x W2: tf 2 times ln((numNeg+1)/(negDF+1))
		assertEquals(2 * Math.log(2), Double.parseDouble(sp[6 + 2]), 1e-9);
		// W1 = ln((1+1+1)/(1+0+1)) = ln(3/2), multiplied by the F0 mean of 2.
		assertEquals(2 * Math.log(3.0 / 2), Double.parseDouble(sp[6 + 1]), 1e-9);
		// F1 x W0: tf/S; F2 x W0: 1+ln(tf); F3 x W0: the BM25 form
		assertEquals(0.5, Double.parseDouble(sp[6 + 4]), 1e-9);
		assertEquals(1 + Math.log(2), Double.parseDouble(sp[6 + 8]), 1e-9);
		assertEquals(2 * 2.2 / (2 + 1.2 * (0.25 + 0.75 * 4 / 3)), Double.parseDouble(sp[6 + 12]), 1e-9);
		// W3: posDF/numPos - negDF/numNeg
		assertEquals(2.0, Double.parseDouble(sp[6 + 3]), 1e-9);
		String[] spb = both.getWeight().split("\t");
		// "both" has negDF = 1, so W2 = ln(2/2) = 0 and every F·W2 weight is zero.
		assertEquals(0.0, Double.parseDouble(spb[6 + 4 + 2]), 1e-9);
		// W1 drops to ln(3/3) = 0 once the term also appears in a benign file.
		assertTrue(Double.parseDouble(sp[6 + 1]) > Double.parseDouble(spb[6 + 1]));

		Term edge = new TermEdge("La;->a", "La;->b", 1, 0);
		edge.tf = new double[] { 1 };
		edge.numPos = edge.posDF = 1;
		edge.var.add("x");
		edge.var.add("y");
		edge.computeWeight(new double[] { 1 }, 1);
		// An edge's name holds two tab-separated APIs, so every field shifts by one. spe[7+3] is
		// F0·W3 = 1·(1/1 − 0), since numNeg = 0 counts as 0.
		String[] spe = edge.getWeight().split("\t");
		assertEquals("La;->b", spe[1]);
		assertEquals(1.0, Double.parseDouble(spe[7 + 3]), 1e-9);
		assertEquals("x\ty", edge.getVar());
	}

	@Test
	void dijkstraPathAndNoPath() {
		double[][] A = { { 0, 1, 5 }, { 0, 0, 1 }, { 0, 0, 0 } };
		// The path 0→1→2 costs 1 + 1 = 2, which beats the direct edge of 5.
		assertArrayEquals(new int[] { 0, 1, 2 }, Dijkstra.findPath(A, 3, 0, 2));
		// Row 2 has no edges: node 2 is finished, the next search finds no node, and prev[0] stays
		// -1, so only {2} is returned.
		assertEquals(1, Dijkstra.findPath(A, 3, 2, 0).length);
	}

	/**
	 * Writes a specification's node list and matrix next to the given prefix f.
	 */
	static void spec(String f, String nodes, String matrix) throws IOException {
		Files.write(Paths.get(f + "_Nodesv3.txt"), nodes.getBytes());
		Files.write(Paths.get(f + "_Matrixv3.dat"), matrix.getBytes());
	}

	@Test
	void alignGraphNeedsTheWholeSpecificationChain() throws IOException {
		new File("in").mkdirs();
		// The specification is the chain a→b→c. "whole" has a, b, c in a row; "part" puts x
		// between b and c.
		spec("in/spec", "a\nb\nc\n", "0\t1.0\t0\n0\t0\t2.0\n0\t0\t0\n");
		Fixtures.graph("in", "whole", "x", "a", "b", "c");
		Fixtures.graph("in", "part", "a", "b", "x", "c");
		ExtractSpecification ex = new ExtractSpecification();
		assertEquals(1.0, ex.alignGraph("in/whole", "in/spec"));
		assertEquals(0.0, ex.alignGraph("in/part", "in/spec"));
		assertEquals(0.0, ex.alignGraph("in/whole", "in/missing"));
	}

	@Test
	void detectCycleDropsTheLightestEdgeOfACycle() throws IOException {
		new File("in").mkdirs();
		// The cycle is a→b (3), b→c (1), c→a (2). Its lightest edge, b→c, must go to 0, both in
		// the returned matrix and in the rewritten file.
		spec("in/cycle", "a\nb\nc\n", "0\t3.0\t0\n0\t0\t1.0\n2.0\t0\t0\n");
		double[][] A = new ExtractSpecification().detectCycle("in/cycle");
		assertArrayEquals(new double[][] { { 0, 3, 0 }, { 0, 0, 0 }, { 2, 0, 0 } }, A);
		// The rewritten matrix writes each entry as a double followed by a tab, including the last
		// one.
		assertTrue(Fixtures.read("in/cycle_Matrixv3.dat").startsWith("0.0\t3.0\t0.0\t\n0.0\t0.0\t0.0\t\n"));
	}
}
