package CFGs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * Create another matrix with noAPI excluded.
 * If a non-API function A call B, which called API C, thus the node B is replaced by A -> C 
 */
class AdjustGraph {
	/**
	 * Prefixes from noAPI.txt; a name counts as API when it starts with any of them. Null until
	 * getnoAPI runs.
	 */
	ArrayList<String> noAPI;

	// read files with starting APIs
	void getnoAPI() {
		// Each call replaces the list. If the file cannot be read, the list stays empty and every
		// check returns false.
		noAPI = new ArrayList<String>();
		try {
			FileReader r = new FileReader("noAPI.txt");
			BufferedReader b = new BufferedReader(r);
			String l;
			while ((l = b.readLine()) != null) {
				if (l.isEmpty())
					continue;
				noAPI.add(l.trim());
			}
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void run(String path, int start, int end, int check) {
		File pathfiles = new File(path);
		String[] list = pathfiles.list(new FilenameFilter() {
			// filter files with _Edges.txt
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith("_Edges.txt");
			}
		});
		System.err.println(list.length);

		// end out of range means the last file; indices follow File.list order, and path needs a
		// trailing separator.
		if (end >= list.length || end < 0)
			end = list.length - 1;
		for (int i = start; i <= end; i++) {
			System.err.print(i+".");
			String fname = path + list[i];
			explore(fname, check);
		}
	}

	void explore(String f, int check) {
		try {
			// first, read the edge file
			// save edges and weight of the edges in a list
			Map<String, Map<String, Double>> edges = new HashMap<String, Map<String, Double>>();
			FileReader r = new FileReader(f);
			BufferedReader b = new BufferedReader(r);
			String l;
			while ((l = b.readLine()) != null) {
				if (l.isEmpty())
					continue;
				String[] sp = l.split("\t"); // split by tab
				// gather all nodes
				String api1 = sp[0];
				String api2 = sp[1];

				// The first line for a pair sets its weight from the file; each repeated line adds
				// 1 instead.
				double v = Double.parseDouble(sp[2]);
				Map<String, Double> edgeNode = edges.get(api1);
				if (edgeNode == null) {
					edgeNode = new HashMap<String, Double>();
					edgeNode.put(api2, v);
				} else {
					Double value = edgeNode.get(api2);
					if (value == null)
						value = v;
					else
						value = value + 1;
					edgeNode.put(api2, value);
				}
				edges.put(api1, edgeNode);
			}
			r.close();

			// work at each nodes;
			// check if no edge is added, terminate the process
			int exit = 0;
			int count = 0;
			long t = System.currentTimeMillis();
			// At most six rounds; each adds targets two hops away.
			while (exit == 0 && count <= 5) {
				exit = 1;
				count++;
				Iterator<HashMap.Entry<String, Map<String, Double>>> it = edges.entrySet().iterator();
				// The 30-second budget covers all rounds. Once spent, a round visits nothing, exit
				// stays 1 and the loop ends.
				while (it.hasNext() && (System.currentTimeMillis() - t) / 1000 <= 30) {
					HashMap.Entry<String, Map<String, Double>> thisEntry = it.next();
					String api1 = thisEntry.getKey();
					Map<String, Double> edgeNode = thisEntry.getValue();
					Iterator<HashMap.Entry<String, Double>> it1 = edgeNode.entrySet().iterator();
					// map is changed, so we need to save the new edges and conduct later
					List<String> addNodes = new ArrayList<String>();
					List<Double> addNodeValues = new ArrayList<Double>();

					while (it1.hasNext()) { // thisEntry is now, process new incoming edge
						HashMap.Entry<String, Double> thisEntry1 = it1.next();
						String api2 = thisEntry1.getKey();
						double v2 = thisEntry1.getValue();
						Map<String, Double> edgeNode1 = edges.get(api2);
						if (edgeNode1 == null) {// no further outgoing
							continue;
						}
						// if not, insert outgoing edge of api2 into the list
						Iterator<HashMap.Entry<String, Double>> it2 = edgeNode1.entrySet().iterator();
						while (it2.hasNext()) {// for each outgoing
							HashMap.Entry<String, Double> thisEntry2 = it2.next();
							String api3 = thisEntry2.getKey();
							double v3 = thisEntry2.getValue();
							if (api3.compareTo(api1) == 0) // avoid self loop
								continue;
							if (edgeNode.containsKey(api3)) // no need to add it
								continue;

							addNodes.add(api3);
							// Weights multiply along the path: A to B 2 and B to C 3 give A to C
							// 6. Existing targets keep their weight.
							addNodeValues.add(v3 * v2);
							exit = 0;
						}
					}

					// add new nodes
					for (int i = 0; i < addNodes.size(); i++) {
						String key = addNodes.get(i);
						// If a target was buffered twice, the first value wins.
						if (!edgeNode.containsKey(key))
							edgeNode.put(key, addNodeValues.get(i));
					}
				}
			}
			System.out.println("Running time: " + (System.currentTimeMillis() - t) / 1000 + "s");

			// write to file, the file is not closure
			getnoAPI();
			// "x_Edges.txt" becomes "x_", so the outputs are "x_TEdges.txt" and "x_TAPI.txt", and
			// the input read is "x_API.txt".
			String f1 = f.replaceAll("Edges.txt", "");
			PrintWriter w = new PrintWriter(f1 + "TEdges.txt");
			Iterator<HashMap.Entry<String, Map<String, Double>>> it = edges.entrySet().iterator();
			while (it.hasNext()) {
				HashMap.Entry<String, Map<String, Double>> thisEntry = it.next();
				String api1 = thisEntry.getKey();
				Map<String, Double> edgeNode = thisEntry.getValue();
				Iterator<HashMap.Entry<String, Double>> it1 = edgeNode.entrySet().iterator();
				int countCheck = 0;
				// A positive check writes at most check+1 edges per source node; check of 0 or
				// less writes all of them.
				while (it1.hasNext() && (countCheck <= check || check <= 0)) {
					HashMap.Entry<String, Double> entry = it1.next();
					String api2 = entry.getKey();
					if (!checkAPI(api1, api2))// not start with API
						continue;
					w.println(api1 + "\t" + api2 + "\t" + entry.getValue());
					countCheck++;
				}
			}
			w.close();

			// api files
			r = new FileReader(f1 + "API.txt");
			w = new PrintWriter(f1 + "TAPI.txt");
			b = new BufferedReader(r);
			while ((l = b.readLine()) != null) {
				if (l.isEmpty())
					continue;
				// check api with noAPI files
				if (!checkAPI(l))// not start by API
					continue;
				w.println(l);
			}
			r.close();
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// check if both functions are in the API
	private boolean checkAPI(String api1, String api2) {
		// True once both names have matched some prefix, not necessarily the same one; c and d
		// stay set across iterations.
		int c = 0;
		int d = 0;
		for (int i = 0; i < noAPI.size(); i++) {
			if (api1.startsWith(noAPI.get(i)))
				c = 1;
			if (api2.startsWith(noAPI.get(i)))
				d = 1;
			if (c == 1 && d == 1)
				return true;
		}
		return false;
	}

	public boolean checkAPI(String api) {
		for (int i = 0; i < noAPI.size(); i++) {
			if (api.startsWith(noAPI.get(i)))
				return true;
		}
		return false;
	}

	/**
	 * Adds api1 to X with weight 1 for each reachable X not already a target, recursing only into
	 * new ones; edges must hold an entry for api1.
	 */
	void goNext(String api1, Map<String, Integer> edgeNode, Map<String, Map<String, Integer>> edges) {
		if (edgeNode == null)
			return;
		Iterator<HashMap.Entry<String, Integer>> it1 = edgeNode.entrySet().iterator();
		while (it1.hasNext()) {
			HashMap.Entry<String, Integer> entry = it1.next();
			String api2 = entry.getKey();
			if (api2.compareTo(api1) == 0)
				continue;

			Map<String, Integer> lst1 = edges.get(api1);
			Integer value = lst1.get(api2);
			if (value == null) {
				lst1.put(api2, 1);
				edges.put(api1, lst1);

				goNext(api1, edges.get(api2), edges);
			}
		}
	}
}
