/*
 * Builds term-weight tables for API names and for API call edges from malware (positive) and
 * benign (negative) file lists, saves them, and drives training, testing and detection through
 * ExtractSpecification. The run method sets the sources and file counts, then computeWeight fills
 * the static listAPI from node files, averages the per-file totals in S into AVG, and calls each
 * term's computeWeight(S, AVG). It then repeats the same steps for listEdge from edge files, and
 * save writes four output files. S is shared by all passes: malware files take slots
 * 0..numberOfPos-1 and benign files take slots from numberOfPos on. The negative passes must run
 * after the positive ones because they only update terms that already exist.
 */
package tfidf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import util.util_2;

public class GraphTFIDF {

	/**
	 * Folder prefix for the weight files and specifications written by graphExtraction and read
	 * back by tfidfTest and tfidfTestConfigure; tfidfTraining copies it into each child instance.
	 */
	String TempSpec = "TempSpec" + File.separator;
	
	List<Term> listAPIs;
	/**
	 * Static, so every instance sees the map built by the latest computeWeight, which replaces it
	 * with a new one each time.
	 */
	public static Map<String, TermNodes> listAPI;
	List<TermEdge> listEdges;
	/**
	 * Keys have the form "node1-->node2", built from the first two fields of an edge line.
	 */
	public static Map<String, TermEdge> listEdge;

	
	String benSource; //path containing benignwares data
	int numberOfNeg;
	String malSource;
	int numberOfPos;
	/**
	 * Holds the total of accepted values per file, so its length must be at least the number of
	 * listed malware files plus the number of listed benign files.
	 */
	double [] S;
	/**
	 * After computeWeight this holds the mean from the edge pass, because the node-pass mean is
	 * overwritten.
	 */
	public double AVG;
	
	/**
	 * The constructor fills both counts, but run recomputes them from the paths it is given before
	 * any weights are built.
	 */
	public GraphTFIDF(String benPath, String malPath){
		this.benSource = benPath;
		this.malSource = malPath;
		this.numberOfPos = util_2.getnumberofFiles(malSource);
		this.numberOfNeg = util_2.getnumberofFiles("lsbtrain");
		System.err.println("NumOfPos "+numberOfPos);
		System.err.println("NumOfNeg "+numberOfNeg);
	}
	
	/**
	 * Leaves the paths null and the counts zero; run or graphExtraction must set them before
	 * weights are computed.
	 */
	public GraphTFIDF(){
		
	}
	
	/**
	 * Reads one edge file per listed malware entry and adds each accepted pair to listEdge, with
	 * file i writing to tf[i] and S[i].
	 */
	int computePosEdgeWeight(){
		String path = malSource; //path containing list malware files
		String [] list ;
		// For a source ending in "All/", the file list comes from the lstrain listing instead of
		// the source folder.
		if (path.endsWith("All/")){
			list = util_2.getListFiles("lstrain");
			// With path empty, each listed entry is used as a full file path, and replaceAll turns
			// the node-file name into the matching edge-file name, treating prefix_Node as a
			// regex.
			path = "";
			for (int i=0; i<list.length;i++)
				list[i] = list[i].replaceAll(util_2.prefix_Node, util_2.prefix_Edge);
		}
		else{
			list = util_2.getListFiles(path);
			path = "";
			for (int i=0; i<list.length;i++)
				list[i] = list[i].replaceAll(util_2.prefix_Node, util_2.prefix_Edge);
		}
		try {
			for (int i=0; i < list.length; i++){
				// The slot is zeroed before the existence checks, so a file that is skipped leaves
				// a total of zero.
				S[i] = 0;
				
				String f = list[i];
				// Falls back from the closure edge file to the plain edge file, and skips the
				// entry if neither exists.
				if (!util_2.isFileExist(path+f))	
					f = f.replace("_closure__Edges.txt", "_Edges.txt");
				if (!util_2.isFileExist(path+f))
					continue;
				FileReader reader = new FileReader(path+f); //scanning each file
				BufferedReader buffer = new BufferedReader(reader);
				String line;
				while ((line = buffer.readLine()) != null) {
					if (line.isEmpty()) continue;
					String[] sp = line.split("\t");
					// Lines are tab-separated when possible and fall back to spaces; at least two
					// fields are needed.
					if (sp.length < 2){
						sp = line.split(" ");						
					}
					
					if (sp.length<2) continue;
					
					Double value = 1.0;
					// The third field is the weight and defaults to 1. A line with an unparseable
					// weight or a weight of zero or less is dropped, so it adds nothing to S.
					if (sp.length>=3){
						try{
							value = Double.parseDouble(sp[2]);
						}
						catch (NumberFormatException  e ){
							continue;
						}
					}
					
					if (value<=0) 
						continue;
					
					String node1 = sp[0];					
					String node2 = sp[1];
					
					// Drops node names shorter than two characters or containing @, ? or $.
					if (node1.length()<2 || node1.contains("@") || node1.contains("?") || node1.contains("$")) continue;
					if (node2.length()<2 || node2.contains("@") || node2.contains("?") || node2.contains("$")) continue;
								
					// For example, the line "a.b\tc.d\t2.5\tx" gives key "a.b-->c.d", adds 2.5 to
					// tf[i] and posFreq, adds 1 to posDF, and puts "x" in var.
					String mapAPIs = node1 + "-->" + node2;
					if (listEdge.containsKey(mapAPIs)){
						listEdge.get(mapAPIs).tf[i] += value;
						// posDF grows by one for each accepted line, so a pair that repeats within
						// one file counts more than once.
						listEdge.get(mapAPIs).posDF++;
						listEdge.get(mapAPIs).posFreq += value;
						for (int k=3; k<sp.length;k++)
							listEdge.get(mapAPIs).var.add(sp[k]);
					}
					else {
						try{
							TermEdge term = new TermEdge(node1, node2, value, 0);
							// tf covers every malware and benign file, so later benign updates at
							// numberOfPos+i fit in the same array.
							term.tf = new double[numberOfPos+numberOfNeg];
							term.tf[i] = value;
							term.numNeg = numberOfNeg;
							term.numPos = numberOfPos;
							term.posDF++;
							for (int k=3; k<sp.length;k++)
								term.var.add(sp[k]);
							listEdge.put(mapAPIs, term);
						}
						catch (OutOfMemoryError e) {							
							util_2.UsageMemory();
							continue;
						}
					}
					S[i] += value;
				}
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
		// Returns the number of listed entries, including skipped files; computeWeight ignores
		// this value.
		return list.length;
	}
	
	/**
	 * Does the same as the malware edge pass for benign files at offset numberOfPos, but only
	 * updates pairs that the malware pass already created.
	 */
	int computeNegEdgeWeight(){
		int cID = numberOfPos;
		String path = benSource;
		String [] list = util_2.getListFiles(path);
		path = "";
		for (int i=0; i<list.length;i++)
			list[i] = list[i].replaceAll(util_2.prefix_Node, util_2.prefix_Edge);

		try {
			for (int i=0; i < list.length; i++){
				String f = list[i];
				if (!util_2.isFileExist(path+f))	
					f = f.replace("_closure__Edges.txt", "_Edges.txt");
				// Zeroed before the second existence check, so a missing benign file keeps a total
				// of zero.
				S[cID+i] = 0;
				if (!util_2.isFileExist(path+f))
					continue;
				FileReader reader = new FileReader(path+f);
				BufferedReader buffer = new BufferedReader(reader);
				String line;				
				while ((line = buffer.readLine()) != null) { //reading each line of each file
					if (line.isEmpty()) continue; 
					String[] sp = line.split("\t");
					if (sp.length < 2){
						sp = line.split(" ");					
					}				
					
					if (sp.length<2) continue; 

					Double value = 1.0;
					if (sp.length>=3){
						try{
							value = Double.parseDouble(sp[2]);
						}
						catch (NumberFormatException  e ){
							continue;
						}
					}
					if (value<=0) continue;					
					String node1 = sp[0];					
					String node2 = sp[1];
					if (node1.length()<2 || node1.contains("@") || node1.contains("?") || node1.contains("$")) continue;
					if (node2.length()<2 || node2.contains("@") || node2.contains("?") || node2.contains("$")) continue;
					String mapAPIs = node1 + "-->" + node2;
					if (listEdge.containsKey(mapAPIs)) {						
						listEdge.get(mapAPIs).tf[cID+i] += value;
						listEdge.get(mapAPIs).negDF++;
						listEdge.get(mapAPIs).negFreq += value;
						// Every hit sets numNeg to the number of listed benign files, replacing
						// the count given when the term was created.
						listEdge.get(mapAPIs).numNeg = list.length;
					}
					// This total includes pairs that are not in the map, so benign-only edges
					// still raise S and AVG.
					S[cID+i] += value; 
				}
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return list.length;
	}

	
	/**
	 * Reads each malware node file and adds each accepted API name to listAPI with its value in
	 * tf[i], counts in posDF and posFreq, and middle fields in var.
	 */
	int computePosWeight(){
		String path = malSource;
		String [] list;
		if (path.endsWith("All/")){
			list = util_2.getListFiles("lstrain");
			path = "";
		}
		else{
			list = util_2.getListFiles(path);
			path = "";
		}
		try {
			for (int i=0; i < list.length; i++){
				// There is no existence check here, so a file that cannot be opened throws an
				// IOException, which ends the whole pass.
				S[i] = 0;

				FileReader reader = new FileReader(path+list[i]);
				BufferedReader buffer = new BufferedReader(reader);
				String line;
				while ((line = buffer.readLine()) != null) { //reading each line of each file
					if (line.isEmpty()) continue;
					String[] sp = line.split("\t");
					if (sp.length < 2){
						sp = line.split(" ");						
					}
					
					double value = 1.0;
					String api = sp[0];
					// When a line has more than one field, the weight is its last field; an
					// unparseable last field drops the line.
					if (sp.length>1){try{
						value = Double.parseDouble(sp[sp.length-1]);
					}
					catch (NumberFormatException  e ){
						continue;
					}
					}					
					
					// In _API.out mode the name comes from the second field. For example,
					// "3\tfoo.bar\t4" gives api "foo.bar" with value 4, and var gets "foo.bar",
					// the only middle field.
					if (util_2.prefix_Node == "_API.out"){
						if (sp.length<2) continue;					
						api = sp[1];
					}
					
					
					
					// Besides the length and @ ? $ checks, names starting with byte_, dword_ or
					// sub_ are dropped, but only in this malware pass.
					if (api.length()<2 
							|| api.contains("@") || api.contains("?") || api.contains("$")
							|| api.startsWith("byte_") || api.startsWith("dword_") || api.startsWith("sub_")) 
						continue;
					
					if (listAPI.containsKey(api)){						
						listAPI.get(api).tf[i] += value;
						listAPI.get(api).posDF++;
						listAPI.get(api).posFreq += value;
						for (int k=1; k<sp.length-1;k++)
							listAPI.get(api).var.add(sp[k]);
					}
					else {
						TermNodes term = new TermNodes(api, value, 0);
						term.tf = new double[numberOfPos+numberOfNeg];
						term.tf[i] = value;
						term.numNeg = numberOfNeg;
						term.numPos = numberOfPos;
						term.posDF++;
						for (int k=1; k<sp.length-1;k++)
							term.var.add(sp[k]);
						listAPI.put(api, term);
					}
					S[i] += value;
				}
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return list.length;
	}
	
	/**
	 * Like the malware node pass, but API names only seen in benign files are never added.
	 */
	int computeNegWeight(){
		// Benign files use slots from numberOfPos on, after all malware files.
		int cID = numberOfPos;
		String path = benSource;
		String [] list = util_2.getListFiles(path);
		path = "";
		try {
			for (int i=0; i < list.length; i++){
				S[cID+i] = 0;

				FileReader reader = new FileReader(path+list[i]);
				BufferedReader buffer = new BufferedReader(reader);
				String line;				
				while ((line = buffer.readLine()) != null) { //reading each line of each file
					if (line.isEmpty()) continue; 
					String[] sp = line.split("\t");
					if (sp.length < 2){
						sp = line.split(" ");						
					}					
					double value = 1.0;
					if (sp.length>1){try{
						value = Double.parseDouble(sp[sp.length-1]);
					}
					catch (NumberFormatException  e ){
						continue;
					}
					}
					String api = sp[0];
					
					if (util_2.prefix_Node == "_API.out"){
						if (sp.length<2) continue;					
						api = sp[1];
					}
					
					// This filter has no byte_, dword_ or sub_ check, so such names still add to
					// the benign totals in S even though they never get a map entry.
					if (api.length()<2 || api.contains("@") || api.contains("?") || api.contains("$")) continue;
					
					if (listAPI.containsKey(api)) {						
						listAPI.get(api).tf[cID+i] += value;
						listAPI.get(api).negDF++;
						listAPI.get(api).negFreq += value;
					}
					// Every accepted line adds to the file total, including names that are not in
					// the map.
					S[cID+i] += value; 
				}
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return list.length;
	}

	
	/**
	 * Writes four files with the suffixes _APIs, _APIsVar, _Edges and _EdgesVar, one line per
	 * term; the line order follows HashMap iteration. A file that cannot be created is reported
	 * and stops the remaining writes.
	 */
	void save(String filename){
		try {
			PrintWriter writer = new PrintWriter(filename+"_APIs.txt");
			Iterator<Entry<String, TermNodes>> it = listAPI.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, TermNodes> thisEntry = it.next();
				String output = thisEntry.getValue().getWeight();
				writer.println(output);
			}
			writer.close();
			
			writer = new PrintWriter(filename+"_APIsVar.txt");
			it = listAPI.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, TermNodes> thisEntry = it.next();
				String output = thisEntry.getValue().getVar();
				writer.println(output);
			}
			writer.close();			
			
			writer = new PrintWriter(filename+"_Edges.txt");
			Iterator<Entry<String, TermEdge>> it1 = listEdge.entrySet().iterator();
			while (it1.hasNext()) {
				Entry<String, TermEdge> thisEntry = it1.next();
				String output = thisEntry.getValue().getWeight();
				writer.println(output);
			}
			writer.close();
			
			writer = new PrintWriter(filename+"_EdgesVar.txt");
			it1 = listEdge.entrySet().iterator();
			while (it1.hasNext()) {
				Entry<String, TermEdge> thisEntry = it1.next();
				String output = thisEntry.getValue().getVar();
				writer.println(output);
			}
			writer.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order is fixed: each negative pass depends on terms created by the positive pass before
	 * it, and each term's computeWeight needs the finished S and AVG.
	 */
	void computeWeight(){
		System.err.println("Waiting for computing term weights...");
		listAPI = new HashMap<String, TermNodes>();	
		// S is created once and reused by the edge passes, which zero every slot they visit before
		// refilling it.
		S = new double[numberOfPos+numberOfNeg]; //total weight per file
		computePosWeight(); //API calls at each vertex	
		computeNegWeight(); 
		AVG = 0;
		for (int i=0;i<S.length;i++)
			AVG += S[i];
		// For example, totals {10, 20, 30} for one malware file and two benign files give AVG =
		// 60/3 = 20. If there are no files, the result is NaN.
		AVG = AVG/(numberOfPos+numberOfNeg);	
		Iterator<Entry<String, TermNodes>> it = listAPI.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, TermNodes> thisEntry = it.next();		
			thisEntry.getValue().computeWeight(S, AVG);
		}
		
		listEdge = new HashMap<String, TermEdge>();
		computePosEdgeWeight();
		computeNegEdgeWeight();
		AVG = 0;
		for (int i=0;i<S.length;i++)
			AVG += S[i];
		AVG = AVG/(numberOfPos+numberOfNeg);	
		Iterator<Entry<String, TermEdge>> it1 = listEdge.entrySet().iterator();
		while (it1.hasNext()) {
			Entry<String, TermEdge> thisEntry = it1.next();
			thisEntry.getValue().computeWeight(S, AVG);
		}
	}
	
	
	/**
	 * Both counts come from the given paths and size tf and S, so they must be at least the number
	 * of entries the passes list.
	 */
	void run(String benPath, String malPath, String fileSave){
		benSource = benPath;
		malSource = malPath;
		numberOfPos = util_2.getnumberofFiles(malSource);
		numberOfNeg = util_2.getnumberofFiles(benSource);
		
		computeWeight();
		save(fileSave);		
	}
	
	
	/**
	 * args[0] is the command word. With six arguments, the spec path gets a separator appended and
	 * the configuration is read from args[4]; with five, the default configuration and size 85 are
	 * used. Any other count prints usage and returns false.
	 */
	public Boolean Predict(String []args){
		String configuration = "Save_S3_W2_F2_n85";
		ExtractSpecification ex = new ExtractSpecification();
		ex.startTest = ex.endTest = 85;
		if (args.length == 6){
			String filename = args[1];
			String specPath = args[2] + File.separator;
			double threshold = Double.parseDouble(args[3]);
			configuration = args[4];
			// the spec size is the number after the last "_n" of the configuration
			String []sp = configuration.split("_n");
			ex.startTest = ex.endTest = Integer.parseInt(sp[sp.length-1]);			
			String declaredFile = args[5];
			return ex.detect(filename, specPath, configuration,threshold, declaredFile);			
		}
		else if (args.length == 5){
			String filename = args[1];
			String specPath = args[2];			
			double threshold = Double.parseDouble(args[3]);
			String declaredFile = args[4];
			return ex.detect(filename, specPath, configuration, threshold, declaredFile);			
		}
		else System.err.println("predict filename \t specPath \t threshold \t configuration \t declaredFile" );
		return false;
	}
	
	
	/**
	 * With three arguments the test range is 5..5, and with five it is args[3]..args[4]. Any other
	 * count prints usage and ends the JVM with status 0. Specifications are always read from the
	 * specification folder.
	 */
	public void Testing(String [] args){
		Double threshold = 0.0;
		ExtractSpecification ex = new ExtractSpecification();
		ex.startTest = ex.endTest = 5;
		String spec = "specification";
		if (args.length==3){
			String declaredfile = args[1];
			threshold = Double.parseDouble(args[2]);		
			ex.test(declaredfile, spec, threshold);
		}
		else 
		if (args.length==5){
			ex.startTest = Integer.parseInt(args[3]);
			ex.endTest = Integer.parseInt(args[4]);
			String declaredfile = args[1];
			threshold = Double.parseDouble(args[2]);
			ex.test(declaredfile, spec, threshold);
		}
		else {
			System.err.println("test declaredFile  \t threshold \t startID \t endID");
			System.exit(0);
		}
		
	}
	
	
	/**
	 * The declared file is read line by line. A "path:" or "benList:" key must be followed by a
	 * line with its value, and "malList:" is followed by family names up to the next key.
	 */
	public void training(String [] args){
		String spec = "specification" + File.separator;
		util_2.createFolder(spec);
		String benList = "lsbtrain";		
		String malPrefix ="TrainMalwares";
		int NBEST=5, SBEST=5;
		if (args.length == 4){
			benList = args[1];
			SBEST = Integer.parseInt(args[2]);
			NBEST = Integer.parseInt(args[3]);
		}
		else if (args.length ==3){
			benList = args[1];
			SBEST = NBEST = Integer.parseInt(args[2]);
			
		}
		else if (args.length == 2){
			benList = args[1];
		}
		else{ 
			System.err.println("train declaredFile \t sBest \t nBest");
			System.exit(0);
		}
				
		String [] lines = util_2.getListFiles(benList);
		ArrayList<String> fam = new ArrayList<String>();
		for (int i=0;i<lines.length;i++){
			if (lines [i].startsWith("path:")) {
				// Skips the value line so that a folder name is never read as a key.
				malPrefix = lines[i+1] + util_2.getSlash();
				i = i+1;
			}
			if (lines [i].startsWith("benList:")){
				benList = lines[i+1];
			}
			if (lines [i].startsWith("malList:")){
				for (int j=i+1;j<lines.length;j++){
					if (lines[j].isEmpty())
						continue;
					// the outer loop goes on from the key itself
					if (lines [j].startsWith("path:")) {
						i = j - 1; break;
					}
					if (lines [j].startsWith("benList:")){
						i = j - 1; break;
					}
					fam.add(lines[j].trim());
				}				
			}
		}
		// With no families listed, training returns without building anything.
		if (fam.isEmpty()) return;
		benList = malPrefix + benList;		
		
		System.err.println(NBEST);
		System.err.println(fam);
		int nBest = NBEST;
		int sBest = SBEST;
		for (int i=0; i<fam.size(); i++){
			System.err.println("Computing " + fam.get(i)+"!");
			String path = malPrefix + File.separator +fam.get(i);
			String fname = spec + fam.get(i)+"Save"; //Save in specification + family
			File checkFile1 = new File(fname+"_APIs.txt");
			File checkFile2 = new File(fname+"_Edges.txt");
			// Weights are rebuilt only when the saved _APIs or _Edges file is missing, so existing
			// results are reused.
			if (!checkFile1.exists() || !checkFile2.exists())
				run(benList, path, fname);	
			
			ExtractSpecification extractor = new ExtractSpecification();			
			// Generates graphs for weight types 1 and 2 with filter types 0 to 3, which is eight
			// calls per family.
			for (int wtype=1;wtype<3;wtype++)
				for (int ftype=0;ftype<4;ftype++){
					extractor.GenerateGraphs(fname,wtype, ftype,sBest, nBest, fname);
				}	
			System.err.println(fam.get(i) + " finish!");
			extractor = null;
			util_2.UsageMemory();
		}		
	}
	
	//configuration --> :S3_W2_F2_n85
	Integer NBEST=45, SBEST=10;
	/**
	 * Generates graphs from the saved weights for the same eight weight and filter pairs as
	 * training, using SBEST and NBEST.
	 */
	String findBestConfiguration(String fname,String folder1,String folder2){
		System.err.println("Waiting for computing graphs...");
		ExtractSpecification extractor = new ExtractSpecification();
		int wtype = 2, nBest = NBEST; double max = 0, retBen =0, retMal=0; String ret = "";
		try {
			PrintWriter out = new PrintWriter(fname + "_results" );			
			for (wtype=1;wtype<3;wtype++)
					for (int ftype=0;ftype<4;ftype++){
						extractor.GenerateGraphs(fname,wtype, ftype,SBEST, nBest, fname);
					}
			out.println(ret+"\t"+retMal+"\t"+retBen);
			out.close();
		} catch (Exception e) {	e.printStackTrace(); }
		return ret;
	}
	
	/**
	 * Returns the share of files in the folder whose alignment score is above zero, after removing
	 * prefix_Node from each name. An empty folder gives NaN.
	 */
	private double checkSpec (String spec,String folder){
		ExtractSpecification extractor = new ExtractSpecification();
		String [] fInLst = util_2.FilesInFolder(folder);
		int c=0;
		for (int j=0; j<fInLst.length;j++) {
			double v = extractor.alignGraph(fInLst[j].replace(util_2.prefix_Node, ""), spec);
			if (v >0)
				c++;
		}		
		return c*1.0/fInLst.length;		
	}
	
	public void graphExtraction (String folder1,String folder2){
		util_2.createFolder(TempSpec);
		// Checks only the _Edges file, so weights are rebuilt whenever that file is missing.
		String fname = TempSpec + util_2.getFolderName(folder2);
		if (!util_2.isFileExist(fname+"_Edges.txt"))
			run(folder1, folder2, fname);		
		
		findBestConfiguration(fname,folder1,folder2);		
	}
	public void tfidfTraining (String benFolder, String MalFolder){
		String [] lst = util_2.getListFolders(MalFolder);
		System.err.println(MalFolder);
		System.err.println("Waiting for "+lst.length+"...");
		// Each malware subfolder gets a fresh instance with NBEST 100 and SBEST 5. All instances
		// share the static maps, which each run replaces.
		for (int i=0;i<lst.length;i++){			
			System.err.println("Waiting for "+lst[i]+"...");
			GraphTFIDF graph = new GraphTFIDF();
			graph.NBEST = 100; graph.SBEST=5;
			graph.TempSpec = this.TempSpec;
			graph.graphExtraction(benFolder, lst[i]);
		}
	}
	
	public void tfidfTestConfigure(String folder,String folder1,String MalFolder){
		System.err.println("tfidfTestConfigure");
		String [] spcs = util_2.getListFolders(MalFolder);		
		String [] f = util_2.FilesInFolder(folder);
		String [] f1 = util_2.FilesInFolder(folder1);
		int detect,detect1;
		try {
			PrintWriter writer = new PrintWriter("tfidfTestConfigure"+"_results_"+util_2.prefix_Edge);
			ExtractSpecification extractor = new ExtractSpecification();			
			int  nBest=NBEST;
			String [] S= {"S0","S1","S2", "S3"};
			// For example, with SBEST 10 and NBEST 45, sBest takes 8 values; with 2 weight types,
			// 4 filter types and 3 S levels this gives 192 result rows.
			for (int  sBest=SBEST;sBest<=nBest; sBest+=5)
			{
				System.out.print(sBest+".");
			for (int wtype=1;wtype<3;wtype++)
				for (int ftype=0;ftype<=3;ftype++)
					for (int k=0;k<S.length;k++){
					 	// S2 specifications are never tested.
					 	if (k==2) continue;
						double v=0;
						detect=0;
						String specname1 = "S"+k+"_W"+wtype+"_F"+ftype+"_n" +sBest;
						for (int i=0;i<f.length;i++){					
							String filename = f[i].replace(util_2.prefix_Node, ""); 
							for (int n=0;n<spcs.length;n++){
								String [] sp = spcs[n].split(util_2.getSlash());
								// For family folder "x/FamA", sBest 10, wtype 1, ftype 0 and k 0,
								// this gives "FamA_S0_W1_F0_n10" under TempSpec.
								String specname = TempSpec +sp[sp.length - 1];						 
								specname +="_" + specname1;
								
								v = extractor.alignGraph(filename, specname);
								// The first family whose specification aligns with a positive
								// score decides the file, and the remaining families are not
								// tried.
								if (v >0)
									break;
							}						
							if (v >0)
								detect++;					
						}
						detect1=0;
						for (int i=0;i<f1.length;i++){					
							String filename = f1[i].replace(util_2.prefix_Node, "");
							for (int n=0;n<spcs.length;n++){ 
								String [] sp = spcs[n].split(util_2.getSlash());
								String specname = TempSpec +sp[sp.length - 1];						 
								specname +="_" + specname1;

								v = extractor.alignGraph(filename, specname);
								if (v >0)
									break;
							}	
							if (v >0)
								detect1++;					
						}
						// Each row gives the specification name, the files matched in folder, and
						// the files matched in folder1.
						writer.println(specname1+"\t"+detect+"\t"+detect1);					
					}
			}
			writer.close();
			} catch (FileNotFoundException e) {
			e.printStackTrace();
		}		
	}

	public int tfidfTest (String folder){
		String specFolder = this.TempSpec;		
		// Each specification is identified by a file in TempSpec ending in _Nodesv3.txt, and the
		// suffix is stripped to form the name passed to alignGraph.
		String [] spcs = util_2.FilesInFolder(specFolder,"_Nodesv3.txt");
		String [] f = util_2.FilesInFolder(folder);
		int detect=0;
		try {
			PrintWriter writer = new PrintWriter("tfidfOutput"+"_"+util_2.prefix_Edge);
			
			for (int i=0;i<f.length;i++){
				String filename = f[i].replace(util_2.prefix_Node, ""); 
				double v=0;
				// j is declared outside the loop so that the matching specification can be
				// reported; it is valid only when v is above zero, because then the loop broke.
				int j=0;
				for (j=0;j<spcs.length;j++){
					ExtractSpecification extractor = new ExtractSpecification();
					String specname = spcs[j].replace("_Nodesv3.txt", "");
					v = extractor.alignGraph(filename, specname);
					if (v >0)
						break;
				}
				if (v>0) {
					writer.println(filename +"\t"+"Malicious!"+"\t"+spcs[j]);
					System.err.println(filename +"\t"+"Malicious!");
					detect++;
				}
				else {
					writer.println(filename +"\t"+"Benign!"+"\t"+"None");
					System.err.println(filename +"\t"+"Benign!");
				}
			}
			writer.println("Detect/Total:"+detect+"/"+f.length);
			writer.close();
			} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		System.out.println("Detect/Total:"+detect+"/"+f.length);
		// Returns the number of files labelled malicious; the same summary is written to the
		// output file and printed.
		return detect;
	}
	
	public void checkAPK(String folder){
		// Disassembles the given folder into a temp folder under ML.main.tempPath, then runs
		// detection on that folder.
		String path = ML.main.tempPath + "temp";
		ML.main.disassemblingAPK(folder, path);
		this.tfidfTest(path);
	}
	
	public static void main(String[] args) {
		// args must hold at least a command word. Train, test and predict each check their own
		// argument counts.
		GraphTFIDF graph = new GraphTFIDF();
		if (args[0].compareTo("train")==0)
			graph.training(args);
		else if(args[0].compareTo("test")==0)
			graph.Testing(args);
		else if (args[0].compareTo("predict") ==0){
			if (graph.Predict(args))
				System.out.println(args[1] + "\t Malicious!");
			else System.out.println(args[1] + "\t OK!");
		}
		else{ 
			System.out.println("Input: API call graphs");
			System.out.println("command: train, test, predict");
		}
	}	

}
