package CFGs;

import brut.apktool.Main;
import brut.common.BrutException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;
import org.jf.smali.smaliFlexLexer;
import org.jf.smali.smaliParser;

import util.util_2;

public class APIcallgraphs {
	public boolean closure = false;

	// build control flow graph
	void BuildCFGFiles(String filename, String suffix_name, Map<String, String> MapInstances,
			Map<String, List<CFGNode>> MapMethod)
			throws FileNotFoundException, UnsupportedEncodingException, RecognitionException {
		File smaliFile = new File(filename);
		FileInputStream fis = new FileInputStream(smaliFile.getAbsolutePath());
		InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
		smaliFlexLexer lexer = new smaliFlexLexer(reader, 0);
		lexer.setSourceFile(smaliFile);
		CommonTokenStream tokens = new CommonTokenStream(lexer);

		smaliParser parser = new smaliParser(tokens);
		smaliParser.smali_file_return result = parser.smali_file();
		CommonTree t = result.getTree();

		CFGGeneration cfgGeneration = new CFGGeneration();
		cfgGeneration.tokens = tokens;// save token for Static method

		// Each file is parsed into fresh maps and then merged with putAll, so a key that an
		// earlier file already stored is replaced by the later file's entry.
		Map<String, String> instances = new HashMap<String, String>(); // save all object
		Map<String, List<CFGNode>> methods = new HashMap<String, List<CFGNode>>(); // save all methods

		cfgGeneration.generateCFG(t, suffix_name, methods, instances);
		cfgGeneration.linkMethods(methods, instances);

		MapMethod.putAll(methods);
		MapInstances.putAll(instances);
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// read all smali files in a folder recursively
	static void getFiles(File dir, ArrayList<String> ret) {
		// A missing directory leaves ret unchanged; every regular file is added by absolute path
		// whatever its extension, and directories are only descended into.
		if (!dir.exists())
			return;

		File[] subFile = dir.listFiles();

		for (int i = 0; i < subFile.length; i++) {
			// file
			if (subFile[i].isDirectory()) {
				getFiles(subFile[i], ret);
			} else {
				ret.add(subFile[i].getAbsolutePath());
			}
		}
	}

	// call apk tool
	static int runAPKTool(String filename) {
		int ret = 0;
		try {
			// apk_tool
			System.err.println("Decompiling "+filename);
			String[] arg = { "d", "-ooutput", "-r", "-f", filename };
			Main.main(arg);
			// Reached only when Main.main returns without throwing, so callers treat 1 as success
			// and 0 as failure.
			ret = 1;
		} catch (BrutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	void run(String base, Object[] filenames, int start) {
		int total = filenames.length;
		for (int k = start; k < filenames.length; k++) {
			System.out.println((k + 1) + "/" + total);
			String filename = (String) filenames[k];
			decompileAPK(base, filename);
		}
	}

	private int decompileAPK(String base, String filename) {
		int ret = runAPKTool(filename);
		if (ret == 0) {
			System.err.println("decompile failed!");
			return 0;
		}

		Map<String, Integer> APIFunctions = new HashMap<String, Integer>(); // vector of all API functions, key: name

		String path = "output" + File.separator + "smali";
		ArrayList<String> files = new ArrayList<String>();
		File dir = new File(path);
		getFiles(dir, files);

		// extract CFG fragments
		dir = new File(filename);
		String Vname = dir.getName();
		String suffix = "output";
		Map<String, String> MapInstances = new HashMap<String, String>(); // save all object
		Map<String, List<CFGNode>> MapMethod = new HashMap<String, List<CFGNode>>(); // save all object methods

		System.err.println("Generate CFG from "+files.size() +" smali files.");
		for (int i = 0; i < files.size(); i++) {
			String f = files.get(i);
			// indexOf finds the first "output" in the absolute path, so a parent directory
			// containing that word shifts where the class path is taken from.
			int id = f.indexOf(suffix);
			String suffix_name;
			if (id < 0)
				suffix_name = "";
			else {
				// Example on Linux: ".../output/smali/com/a/B.smali" gives "/smali/com/a/B.smali",
				// then "/smali/com/a/B", then "com/a/B", then "com_a_B"; a file outside any
				// "output" folder gets an empty name.
				if (util_2.isWindows()) // window
					suffix_name = f.substring(id + suffix.length()).replace(".smali", "").replace("\\smali\\", "").replace("\\", "_");
				else // Linux
					suffix_name = f.substring(id + suffix.length()).replace(".smali", "").replace("/smali/", "").replace("/", "_");
			}
			// The APK file name is prefixed, e.g. "x.apk" plus the separator plus "com_a_B", so
			// nodes from different APKs stay distinguishable.
			suffix_name = Vname + util_2.getSlash() + suffix_name;
			try {
				suffix_name = suffix_name.replaceAll(" ", ""); // remove space, some files cannot be opened
				// checkAndroidPath turns the last segment back into a class descriptor, so support
				// and Google Android library classes are never parsed.
				if (!checkAndroidPath(suffix_name)) // not android files
					BuildCFGFiles(f, suffix_name, MapInstances, MapMethod);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (RecognitionException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				util_2.UsageMemory();
			}
		}
		CFGGeneration cfgGeneration = new CFGGeneration();
		List<CFGNode> lstNodes = null;
		try {
			lstNodes = cfgGeneration.exploreGraph(MapMethod, APIFunctions);
		} catch (OutOfMemoryError e1) { // out of memory
			util_2.UsageMemory();
			return 0;
		}
		// The output name is base plus the APK's last path component, so base must end with a
		// separator, e.g. "store/" and "/apks/x.apk" give "store/x.apk".
		String[] sp = filename.split(util_2.getSlash());
		filename = base + sp[sp.length - 1];
		System.err.println("Writing into file " + filename);
		// remove non API in the list of API
		// write into file temporarily
		List<String> APIs = new ArrayList<String>();
		List<Double> nAPIs = new ArrayList<Double>();
		AdjustGraph adjG = new AdjustGraph();
		// Loads the prefix list from noAPI.txt in the working directory; if that file cannot be
		// read the list stays empty, checkAPI rejects every name and both output files come out
		// empty.
		adjG.getnoAPI();
		try {
			Iterator<Map.Entry<String, Integer>> ite = APIFunctions.entrySet().iterator();
			while (ite.hasNext()) {
				Map.Entry<String, Integer> t = ite.next();
				String api = t.getKey();
				// Cutting at the first '(' merges overloads: counts 2 for "a->f(I)V" and 3 for
				// "a->f()V" become one entry "a->f" with 5.0.
				api = api.substring(0, api.indexOf('(')); // extract the function without argument, which belongs to the same API
				if (adjG.checkAPI(api)) {
					{
						// APIs and nAPIs are parallel lists, so a name and its summed count always
						// share the same index.
						int id = APIs.indexOf(api);
						double value = t.getValue();
						if (id < 0) {
							APIs.add(api);
							nAPIs.add(value);
						} else {
							value = value + nAPIs.get(id);
							nAPIs.set(id, value);
						}
					}
				}
			}
			PrintWriter w = new PrintWriter(filename + "_API.txt");
			for (int i = 0; i < APIs.size(); i++) {
				w.println(APIs.get(i) + "\t" + nAPIs.get(i));
			}
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.err.println("#API " + APIs.size());
		// Must run before writeEdgeToFile so that callers of non-API nodes are linked directly to
		// those nodes' callees.
		noAPIRemove(lstNodes, APIs);
		writeEdgeToFile(filename, lstNodes, APIs);
		if (closure) {
			transitiveClosure(lstNodes);
			writeEdgeToFile(filename + "_closure_", lstNodes, APIs);
		}
		return 1;
	}

	private void writeEdgeToFile(String filename, List<CFGNode> lstNodes, List<String> APIs) {
		Map<String, Double> edges = new HashMap<String, Double>();
		for (int i = 0; i < lstNodes.size(); i++) {
			CFGNode currentNode = lstNodes.get(i);
			String sInstruction = currentNode.instruction;
			// The callee signature is the last comma-separated field of the instruction, e.g.
			// "invoke-virtual {v0}, La;->f(I)V" gives "La;->f" after cutting at '('.
			String[] sp = sInstruction.split(",");
			sInstruction = sp[sp.length - 1].trim();
			sInstruction = sInstruction.substring(0, sInstruction.indexOf('('));
			int id1 = APIs.indexOf(sInstruction);
			if (id1 < 0)
				continue;

			List<CFGNode> lst = currentNode.children;
			for (int j = 0; j < lst.size(); j++) {
				String t = lst.get(j).instruction;
				sp = t.split(",");
				t = sp[sp.length - 1].trim();
				// A child instruction without '(' keeps its whole last field as the name.
				int id = t.indexOf('(');
				if (id < 0)
					t = t.substring(0);
				else
					t = t.substring(0, id);
				int id2 = APIs.indexOf(t);
				// Edges between the same API name are dropped, so overloads calling each other add
				// no self edge; every matching parent-child node pair adds 1 to the count of its
				// name pair.
				if (id2 >= 0 && id2 != id1) {
					String edge = sInstruction + "\t" + t;
					Double value = 0.0;
					if (edges.containsKey(edge))
						value = edges.get(edge);
					value = value + 1;
					edges.put(edge, value);
				}
			}
		}

		try {
			// Lines are written in HashMap iteration order, which is unspecified, as "caller TAB
			// callee TAB count".
			PrintWriter w = new PrintWriter(filename + "_Edges.txt");
			Iterator<Map.Entry<String, Double>> it = edges.entrySet().iterator();
			while (it.hasNext()) {
				HashMap.Entry<String, Double> thisEntry = it.next();
				w.println(thisEntry.getKey() + "\t" + thisEntry.getValue());
			}
			w.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	// note, time consuming because of loop
	private void transitiveClosure(List<CFGNode> lstNodes) {
		int check = 1;
		// Each pass links every parent of a node to every child of that node; a pass that adds no
		// link ends the loop, so at the end each ancestor is directly linked to each descendant.
		// The list contains checks make every pass slow on large graphs.
		while (check == 1) {
			check = 0;
			for (int i = 0; i < lstNodes.size(); i++) {
				CFGNode currentNode = lstNodes.get(i);
				for (int k = 0; k < currentNode.parents.size(); k++) {
					CFGNode pn = currentNode.parents.get(k);// new parents
					// insert pn to each children
					for (int h = 0; h < currentNode.children.size(); h++) {
						CFGNode pc = currentNode.children.get(h);
						if (!pc.parents.contains(pn)) {
							pc.parents.add(pn);
							check = 1;
						}
						if (!pn.children.contains(pc)) {
							pn.children.add(pc);
							check = 1;
						}
					}
				}
			}
		}
	}
	
	private void noAPIRemove(List<CFGNode> lstNodes, List<String> APIs) {
		for (int i = 0; i < lstNodes.size(); i++) {
			CFGNode currentNode = lstNodes.get(i);
			String sInstruction = currentNode.instruction;
			String[] sp = sInstruction.split(",");
			sInstruction = sp[sp.length - 1].trim();
			sInstruction = sInstruction.substring(0, sInstruction.indexOf('('));
			int id1 = APIs.indexOf(sInstruction);
			// The bypassed node stays in its neighbours' parent and child lists; writeEdgeToFile
			// later ignores it because its name is not in APIs. Chains of non-API nodes resolve in
			// any order, since links added while bypassing one node are seen when the next is
			// bypassed.
			if (id1 < 0) {// current id not in the API, remove it!
				for (int k = 0; k < currentNode.parents.size(); k++) {
					CFGNode pn = currentNode.parents.get(k);// new parents
															// insert pn to
															// each children
					for (int h = 0; h < currentNode.children.size(); h++) {
						CFGNode pc = currentNode.children.get(h);
						// add new edge
						if (!pc.parents.contains(pn)) {
							pc.parents.add(pn);
						}
						if (!pn.children.contains(pc))
							pn.children.add(pc);
					}
				}
				lstNodes.remove(i);
				// Stepping back keeps the node that shifted into index i from being skipped.
				i--;
			}
		}
	}

	private boolean checkAndroidPath(String suffix_name) {
		String sInstruction;
		if (util_2.isWindows()) {// Windows
			String[] suffname = suffix_name.split(util_2.getSlash());
			// Both branches rebuild a descriptor the same way, e.g. "x.apk/android_support_v4_Foo"
			// gives "Landroid/support/v4/Foo;"; underscores inside class names also become slashes
			// here.
			sInstruction = "L" + suffname[suffname.length - 1].replaceAll("_", "/") + ";";
		} else {// linux
			String[] suffname = suffix_name.split(util_2.getSlash());
			sInstruction = "L" + suffname[suffname.length - 1].replaceAll("_", "/") + ";";
		}
		if (sInstruction.startsWith("Landroid/support/")) // android/support
			return true;
		if (sInstruction.contains("/google/android/")) // google/android
			return true;
		return false;
	}

	/*
	 * Given a folder of matrix files here adjacency matrix, create an edge list
	 * */
	static int ExtractEdgeFilesFromMatrix(String path, int start, int end) {
		File pathfiles = new File(path);
		// path is concatenated with file names directly, so it must end with a separator.
		String[] list = pathfiles.list(new FilenameFilter() {
			// filter files with _API.txt
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith("_API.txt");
			}
		});

		System.out.println("\n#Pos" + list.length);
		try {
			// A negative or too large end is clamped to the last index; a negative start, or one
			// past the list length, restarts at 0.
			if (end >= list.length || end < 0)
				end = list.length - 1;
			if (start > list.length || start < 0)
				start = 0;
			for (int i = start; i <= end; i++) {
				System.err.print(i+".");
				// first, read the feature files (API functions)
				String f = list[i];
				f = f.replace("_API.txt", "_Matrix.txt");
				List<String> apis = new ArrayList<String>();
				FileReader r1 = new FileReader(path + list[i]);
				BufferedReader b1 = new BufferedReader(r1);
				String l1;
				while ((l1 = b1.readLine()) != null) {
					if (l1.isEmpty())
						continue;
					// Fields split on tabs, falling back to spaces when a line has fewer than two
					// tab fields; the first field of each API line names the matrix row and column
					// with that index.
					String[] sp = l1.split("\t"); // split by tab
					if(sp.length < 2)
						sp = l1.split(" ");
					// save the name of each API
					apis.add(sp[0]);
				}
				r1.close();

				r1 = new FileReader(path + f);
				b1 = new BufferedReader(r1);
				f = f.replaceAll("_Matrix.txt", "_Edges.txt");
				PrintWriter w = new PrintWriter(path + f);
				int row = 0;
				while ((l1 = b1.readLine()) != null) {
					if (l1.isEmpty())
						continue;
					String[] sp = l1.split("\t"); // split by tab
					if(sp.length < 2)
						sp = l1.split(" ");
					// gather all nodes
					for (int j = 0; j < sp.length; j++) {
						int value = Integer.parseInt(sp[j]);
						// Each nonzero cell at row r, column j becomes the edge "API r TAB API j
						// TAB value" in the _Edges.txt file with the same prefix.
						if (value != 0) {// we have edge
							String node1 = apis.get(row);
							String node2 = apis.get(j);
							w.println(node1 + "\t" + node2 + "\t" + value);
						}
					}
					row++;
				}
				r1.close();
				w.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return list.length;
	}

	// adjust the edge files with the noAPI list
	static void RunAdjustNoAPI(String[] args) {
		System.err.println("Path start end number outgoingegdges(-1)");
		AdjustGraph adj = new AdjustGraph();
		String pathFile = "H:\\workspace\\Tool\\CreateCFG\\temp1\\";
		int st = 0;
		int end = -1;
		int check = -1;
		// Once any argument is given, all four (path, start, end, outgoing edge limit) must be
		// present.
		if (args.length > 0) {
			pathFile = args[0];
			st = Integer.parseInt(args[1]);
			end = Integer.parseInt(args[2]);
			check = Integer.parseInt(args[3]);
		}
		System.err.println(st + "\t" + end + "\t" + check);
		adj.run(pathFile, st, end, check);
		System.out.println("Finish!!!");
		// Terminates the JVM after AdjustGraph.run finishes.
		System.exit(0);
	}

	public void RunExtractCFG(String[] args) {
		// With four arguments, entries start to end-1 of the unsorted directory listing are
		// processed; with two, all of them.
		if (args.length != 2 && args.length != 4) {
			System.out.println("StorePath \t APKPath");
			return;
		}
		String pathStore = args[0];
		String path = args[1];
		File pathfiles = new File(path);
		String[] list = pathfiles.list();
		int start = 0;
		int end = list.length;
		if (args.length == 4) {
			start = Integer.parseInt(args[2]);
			end = Integer.parseInt(args[3]);
		}
		for (int i = start; i < end; i++) {
			System.err.println("Running at " + i);
			String f = path + File.separator + list[i];
			File fi = new File(f);
			if (util_2.isFileExist(pathStore + fi.getName() + "_API.txt"))// we have calculated it
				System.err.println("The API graph exists in the stored path! skip");
			else {
				int k = decompileAPK(pathStore, f);
				if (k == 0)
					System.err.println("Failed at " + i);
			}
		}
	}

	// return the CFG file name without extension
	public String RunExtractCFG(String fname) {
		String path = "temp" + File.separator; // temporary folder
		// The temp folder is emptied and recreated first, so the only _API.txt file in it belongs
		// to this APK.
		util_2.emptyFolder(path);
		util_2.createFolder(path);
		if (decompileAPK(path, fname) > 0) {
			util_2.Rename(path, "c", "_API.txt");	
			return path + "c0";
		}
		return null;
	}
	
	public int RunExtractCFG(String fname, String folder) {
		String path = folder + File.separator;
		if(!util_2.isFileExist(folder))
			util_2.createFolder(folder);
		if (decompileAPK(path, fname) > 0) {
			// apktool's "output" folder is deleted whether or not extraction succeeded, so the
			// next run starts clean.
			util_2.deleteFolder("output");
			return 1;
		}
		util_2.deleteFolder("output");		
		return -1;
	}

}
