/*
 * Tests the building of API call graphs from smali code and APKs. Each test sets up fixtures in
 * the working folder, runs the graph builder, and checks what it leaves behind: the tab-separated
 * API and edge files, or the Graphviz dot files. Fixtures.reset runs before every test. The lines
 * helper turns a graph file into a map, so an edge is looked up by its two API names joined by a
 * tab. Dot files go into the working folder itself, so the tests that read them also delete them.
 */
package CFGs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import util.Fixtures;

public class CallGraphTest {

	@BeforeEach
	void setUp() throws IOException {
		Fixtures.reset();
	}

	/**
	 * Splits each line at its last tab, so the key keeps every earlier field and the value is the
	 * weight. For example, "La;->a\tLb;->b\t3.0" gives the key "La;->a\tLb;->b" and the value
	 * "3.0". When a key repeats, the later line wins. A line with no tab gives substring(0, -1),
	 * which throws StringIndexOutOfBoundsException.
	 */
	static Map<String, String> lines(String f) throws IOException {
		Map<String, String> m = new HashMap<>();
		for (String l : Files.readAllLines(Paths.get(f))) {
			int t = l.lastIndexOf('\t');
			m.put(l.substring(0, t), l.substring(t + 1));
		}
		return m;
	}

	@Test
	void apiCallGraphOfASmaliApp() throws IOException {
		Fixtures.apk("in/apk", "app.apk", Fixtures.MAL_APP);
		// The run is expected to return 1 and to write app.apk_API.txt and app.apk_Edges.txt into
		// in/graphs.
		assertEquals(1, new APIcallgraphs().RunExtractCFG("in/apk/app.apk", "in/graphs"));
		Map<String, String> apis = lines("in/graphs/app.apk_API.txt");
		Map<String, String> edges = lines("in/graphs/app.apk_Edges.txt");
		String log = "Landroid/util/Log;->a", sms = "Landroid/telephony/SmsManager;->getDefault",
				loc = "Landroid/location/LocationManager;->get", uri = "Landroid/net/Uri;->parse",
				exit = "Ljava/lang/System;->exit", rec = "Landroid/media/AudioRecord;->start";
		// The API set must match exactly, so a missing or extra API fails the test.
		assertEquals(new HashSet<>(List.of(log, sms, loc, uri, exit, rec)), apis.keySet());
		// the two overloads of parse are counted as one API
		assertEquals(2 * Double.parseDouble(apis.get(log)), Double.parseDouble(apis.get(uri)));
		// both targets of the branch; the helper's first call stands where the helper is called
		assertTrue(edges.containsKey(log + "\t" + sms));
		assertTrue(edges.containsKey(log + "\t" + loc));
		assertTrue(edges.containsKey(sms + "\t" + exit));
		// the helper's last call leads on to the call after the call site
		assertTrue(edges.containsKey(rec + "\t" + exit));
		// a fall-through call is counted once
		assertEquals("1.0", edges.get(uri + "\t" + rec));
		// the call through Lcom/other/Lib; is kept as a call between the APIs around it
		assertTrue(edges.containsKey(loc + "\t" + uri));
		// No "output" folder may be left behind in the working folder.
		assertFalse(new File("output").exists());
	}

	@Test
	void aRecursiveCallIsLinkedToItsOwnMethod() throws Exception {
		new File("in/rec").mkdirs();
		// One method, work, calls Log.a and then, on one branch of if-eqz, calls itself.
		Files.write(Paths.get("in/rec/Main.smali"), (".class public Lcom/example/rec/Main;\n.super Ljava/lang/Object;\n"
				+ ".method public work()V\n.registers 2\ninvoke-static {}, Landroid/util/Log;->a()V\nif-eqz p0, :cond_0\n"
				+ "invoke-virtual {p0}, Lcom/example/rec/Main;->work()V\n:cond_0\nreturn-void\n.end method\n").getBytes());
		Map<String, List<CFGNode>> methods = new HashMap<>();
		// BuildCFGFiles fills the methods map, keyed by the full method signature, with each
		// method's list of nodes.
		new APIcallgraphs().BuildCFGFiles("in/rec/Main.smali", "rec.apk/com_example_rec_Main", new HashMap<>(), methods);
		CFGGeneration g = new CFGGeneration();
		List<CFGNode> work = methods.get("Lcom/example/rec/Main;->work()V");
		// the call, the method's other call and its root: the recursion is not expanded again
		assertEquals(3, g.exploreGraph(work.get(1), methods).size());
		g.constructGraph(methods, new HashMap<>());
		// The file name is the signature with each of / ; > ( ) turned into '-', followed by
		// "_0_Simplified.dot".
		File dot = new File("Lcom-example-rec-Main---work--V_0_Simplified.dot");
		String text = Fixtures.read(dot.getPath());
		dot.delete();
		// (?s) lets .* run across line breaks. The file must hold an edge into a node named
		// newNode<digits>_ followed by the method's own name.
		assertTrue(text.matches("(?s).*-> \"newNode\\d+_Lcom-example-rec-Main---work--V\";.*"), text);
	}

	@Test
	void adjustedEdgesKeepTheWeightOfTheFile() throws IOException {
		new File("in").mkdirs();
		Files.write(Paths.get("in/g_Edges.txt"), "Landroid/a;->a\tLandroid/b;->b\t3.0\nLandroid/a;->a\tLandroid/c;->c\t5.0\n".getBytes());
		Files.write(Paths.get("in/g_API.txt"), "Landroid/a;->a\t1.0\n".getBytes());
		// The edge file comes with a matching g_API.txt beside it. The adjusted edges in
		// g_TEdges.txt must keep the weights 3.0 and 5.0 exactly as read.
		new AdjustGraph().explore("in/g_Edges.txt", -1);
		Map<String, String> edges = lines("in/g_TEdges.txt");
		assertEquals("3.0", edges.get("Landroid/a;->a\tLandroid/b;->b"));
		assertEquals("5.0", edges.get("Landroid/a;->a\tLandroid/c;->c"));
	}

	@Test
	void runExtractCFGSkipsGraphsAlreadyStored() throws IOException {
		Fixtures.apk("in/apk", "a.apk", Fixtures.MAL_APP);
		Fixtures.apk("in/apk", "b.apk", Fixtures.BEN_APP);
		new File("in/store").mkdirs();
		// a.apk already has a stored API file, so its content "kept" must survive the run. b.apk
		// has none, so its graphs get written.
		Files.write(Paths.get("in/store/a.apk_API.txt"), "kept\t1.0\n".getBytes());
		new APIcallgraphs().RunExtractCFG(new String[] { "in/store/", "in/apk" });
		assertEquals("kept\t1.0\n", Fixtures.read("in/store/a.apk_API.txt"));
		assertTrue(Fixtures.read("in/store/b.apk_API.txt").contains("Landroid/os/Handler;->post"));
		assertTrue(new File("in/store/b.apk_Edges.txt").exists());
	}

	@Test
	void constructGraphWritesADotFilePerMethod() throws Exception {
		new File("in/dot").mkdirs();
		Files.write(Paths.get("in/dot/Main.smali"), Fixtures.MAL_APP.getBytes());
		Map<String, String> instances = new HashMap<>();
		Map<String, List<CFGNode>> methods = new HashMap<>();
		new APIcallgraphs().BuildCFGFiles("in/dot/Main.smali", "app.apk/com_example_app_Main", instances, methods);
		assertEquals("Landroid/app/Activity;", instances.get("Lcom/example/app/Main;"));
		new CFGGeneration().constructGraph(methods, new HashMap<>());
		// The filter scans the working folder for every file ending in _Simplified.dot; MAL_APP is
		// expected to yield two of them.
		File[] dots = new File(".").listFiles((d, n) -> n.endsWith("_Simplified.dot"));
		try {
			assertEquals(2, dots.length);
			for (File f : dots) {
				String dot = Fixtures.read(f.getPath());
				assertTrue(dot.startsWith("digraph G {") && dot.trim().endsWith("}"), dot);
				assertTrue(dot.contains("\" -> \""), dot);
			}
			// Both files are joined because listFiles gives no fixed order, so the helper-call
			// node may sit in either file.
			String helperCall = Fixtures.read(dots[0].getPath()) + Fixtures.read(dots[1].getPath());
			assertTrue(helperCall.contains("\"newNode"), helperCall);
		} finally {
			// Deleting in finally clears the dot files even after a failed assertion, since a
			// leftover file would change the count of 2 in the next run.
			for (File f : dots)
				f.delete();
		}
	}
}
