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
		assertEquals(1, new APIcallgraphs().RunExtractCFG("in/apk/app.apk", "in/graphs"));
		Map<String, String> apis = lines("in/graphs/app.apk_API.txt");
		Map<String, String> edges = lines("in/graphs/app.apk_Edges.txt");
		String log = "Landroid/util/Log;->a", sms = "Landroid/telephony/SmsManager;->getDefault",
				loc = "Landroid/location/LocationManager;->get", uri = "Landroid/net/Uri;->parse",
				exit = "Ljava/lang/System;->exit", rec = "Landroid/media/AudioRecord;->start";
		assertEquals(new HashSet<>(List.of(log, sms, loc, uri, exit, rec)), apis.keySet());
		// the two overloads of parse are counted as one API
		assertEquals(2 * Double.parseDouble(apis.get(log)), Double.parseDouble(apis.get(uri)));
		// both targets of the branch; the helper's first call stands where the helper is called
		assertTrue(edges.containsKey(log + "\t" + sms));
		assertTrue(edges.containsKey(log + "\t" + loc));
		assertTrue(edges.containsKey(sms + "\t" + exit));
		// the call through Lcom/other/Lib; is kept as a call between the APIs around it
		assertTrue(edges.containsKey(loc + "\t" + uri));
		assertFalse(new File("output").exists());
	}

	@Test
	void runExtractCFGSkipsGraphsAlreadyStored() throws IOException {
		Fixtures.apk("in/apk", "a.apk", Fixtures.MAL_APP);
		Fixtures.apk("in/apk", "b.apk", Fixtures.BEN_APP);
		new File("in/store").mkdirs();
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
		File[] dots = new File(".").listFiles((d, n) -> n.endsWith("_Simplified.dot"));
		try {
			assertEquals(2, dots.length);
			for (File f : dots) {
				String dot = Fixtures.read(f.getPath());
				assertTrue(dot.startsWith("digraph G {") && dot.trim().endsWith("}"), dot);
				assertTrue(dot.contains("\" -> \""), dot);
			}
			String helperCall = Fixtures.read(dots[0].getPath()) + Fixtures.read(dots[1].getPath());
			assertTrue(helperCall.contains("\"newNode"), helperCall);
		} finally {
			for (File f : dots)
				f.delete();
		}
	}
}
