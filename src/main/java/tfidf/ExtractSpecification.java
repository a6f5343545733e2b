/*
 * Builds reduced directed API-call graphs from weighted API and edge lists, scores samples against
 * them, and measures detection quality. GenerateGraphs loads node weights and an edge-weight
 * matrix, then runs selection strategies S0, S1 and S3, each writing, for every step of n, a node
 * list (_Nodesv3.txt), a compact adjacency matrix (_Matrixv3.dat) and a Graphviz file (_g.dot).
 * alignGraph reloads such a graph and a sample's node and edge files and returns 1 when walk finds
 * a matching path, else 0. detect and test add these scores over the declared families and compare
 * the sum with a threshold; test also counts TP, FN, TN and FP per parameter setting. Shared state
 * is the startTest/endTest range, the time/limit pair read by the recursive walk, and the static
 * GraphTFIDF.listAPI and listEdge maps read when labelling graphs.
 */
package tfidf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import util.util_2;

public class ExtractSpecification {
	/**
	 * Lower and upper n values that test sweeps in steps of 5; they also name test's output file,
	 * so they must be set before test runs.
	 */
	int startTest;
	int endTest;
	/**
	 * Returns the names in directory path ending with the given suffix. Only "_API.txt" and
	 * "_Nodesv3.txt" are recognised; any other filter leaves list null and null is returned, and
	 * File.list also gives null when path is not a readable directory.
	 */
	String[] getFiles(String path, String filter)
	{
		File pathfiles=new File(path);
	    String list[]=null;
	    if (filter.compareTo("_API.txt")==0)
	    {
			  list=pathfiles.list(new FilenameFilter() {
					
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith("_API.txt");
					}
				});
	    }
	    if (filter.compareTo("_Nodesv3.txt")==0)
	    {
			  list=pathfiles.list(new FilenameFilter() {
					
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith("_Nodesv3.txt");
					}
				});
	    }
	    return list;
	}
	//function used to detect new files
	public Boolean detect(String filename	,String specPath, String configure	,double threshold	,String declaredFile )
	{
		// get families name
	    String []lines=util_2.getListFiles(declaredFile);
		// Family names are the non-empty lines after "families:", trimmed, up to the next line
		// starting with path:, specPath:, benList: or malList:. The outer index then jumps to that
		// key line.
		ArrayList<String> fam=new ArrayList<String>();
    	for (int i=0;i<lines.length;i++)
    	{
    		if (lines[i].startsWith("families:"))
    		{
    			for (int j=i+1;j<lines.length;j++)
    			{
	    			if (!lines[j].isEmpty())
	    			{
	    				if (lines[j].startsWith("path:"))
	    				{
	    					i=j;
	    					break;
	    				}
	    				else
	    				{
	    					if (lines[j].startsWith("specPath:"))
		    				{
		    					i=j;
		    					break;
		    				}
	    					else
	    					{
	    						if (lines[j].startsWith("benList:"))
	    							{
		    							i=j;	    							
		    							break;
	    							}
	    						else
	    						{
	    							if (lines[j].startsWith("malList:"))
			    						{
				    						i=j;    							
				    						break;
			    						}
	    						else
	    						fam.add(lines[j].trim());
	    						}
				    						
	    					}
	    				}
	    			}
    			}
    		}
    	}
		// A declared file with no family lines cannot be scored, so the sample is reported as not
		// detected.
		if (fam.isEmpty())
    	{
    		System.err.println("Declared file is failed!");
   			return false;
    	}
		double predict=0;
		
		String fIn=filename;
		// Each spec base name is specPath + family + configure, and alignGraph adds 0 or 1, so
		// predict counts matching families. The loop stops as soon as the count passes the
		// threshold; with threshold 0.5 the first match gives 1 > 0.5 and ends the search.
		for (int idname=0;idname<fam.size();idname++)
		{
			String fname=fam.get(idname);
			fname+=configure;
			String fSpec=specPath+fname;
			predict+=(alignGraph(fIn,fSpec));
			if (predict>threshold) break;
			
			
		}
		if (predict>threshold)return true;
		return false;
	}
	public void test(String declaredFile,String specPath	,double threshold )
	{
		String MalListFiles="";
		String BenListFiles="";
		String p="";
    	// get families name
	    	String []lines=util_2.getListFiles(declaredFile);
	    	ArrayList<String> fam=new ArrayList<String>();
	    	// Each key's value sits on the following line. For path: and specPath: a separator is
	    	// appended and i++ skips the value line. For benList: and malList: i is not advanced,
	    	// so the value line is tested against the keys on the next pass.
	    	for (int i = 0; i < lines.length; i++) {
				if (lines[i].startsWith("path:")) {
					p= lines[i + 1] + util_2.getSlash();
					i++;
				}
				if (lines[i].startsWith("specPath:")) {
					specPath = lines[i + 1] + util_2.getSlash();
					i++;
				}
				if (lines[i].startsWith("benList:")) {
					BenListFiles = lines[i + 1];
				}

				if (lines[i].startsWith("malList:")) {
					MalListFiles = lines[i + 1];
				}

				if (lines[i].startsWith("families:")) {

					// the list ends at the next key, which the outer loop then reads
					for (int j = i + 1; j < lines.length; j++) {
						if (!lines[j].isEmpty()) {
							if (lines[j].startsWith("path:")) {
								// Setting i to j-1 makes the outer loop's i++ land on the key line
								// that ended the family list.
								i = j - 1;
								break;
							} else {
								if (lines[j].startsWith("specPath:")) {
									i = j - 1;
									break;
								} else {
									if (lines[j].startsWith("benList:")) {
										i = j - 1;
										break;
									} else {
										if (lines[j].startsWith("malList:")) {
											i = j - 1;
											break;
										} else
											fam.add(lines[j].trim());
									}

								}
							}
						}
						}
					}
			}
	   // Without families there is nothing to score, and no output file is created.
	   if (fam.isEmpty()) return;
	   // The list file names are taken as relative to the directory given under path:.
	   BenListFiles=p+BenListFiles;
	   MalListFiles=p+MalListFiles;
		PrintWriter writer=null;
		try {
			// The file name comes from the sweep range, e.g. startTest 5 and endTest 20 give
			// "output5to20".
			writer = new PrintWriter("output"+startTest+"to"+endTest);
			System.out.println("S"+"\t W"+"\t f"+"\t n"+"\t Po"+"\t Ne"+"\t TP"+"\t FN"+"\t TN"+"\t FP"+"\t recall"+"\t precision"+"\t Fmeasure");
			writer.println("S"+"\t W"+"\t f"+"\t n"+"\t Po"+"\t Ne"+"\t TP"+"\t FN"+"\t TN"+"\t FP"+"\t recall"+"\t precision"+"\t Fmeasure");
		int s;
		int w;
		int f;
		int n;
		int NBEST=endTest;
		// s takes 0, 1 and 3 only, matching the strategies GenerateGraphs runs; w takes 1 and 2; f
		// takes 0 to 3; and n runs from startTest to endTest in steps of 5.
		for (s=0;s<4;s++)
		{
			if (s==2) continue; // skip
			for (w=1;w<3;w++)
			{
				for(f=0;f<4;f++)
				{
					for (n=startTest;n<=NBEST;n+=5)
					{
						double Po=0;
						double FN=0;
						double TP=0;
						// The malware list is read again for every parameter setting. Each line
						// names a sample, and removing "_API.txt" gives the base name that
						// alignGraph extends with the node and edge suffixes.
						String [] list=util_2.getListFiles(MalListFiles);
						Po+=list.length;
						double predict;
						for (int i=0;i<list.length;i++)
						{
							predict=0;
							String fIn=list[i].replaceAll("_API.txt", "");
							for (int idname=0;idname<fam.size();idname++)
							{
								// Builds names such as "famSave_S0_W1_F2_n15", the layout
								// GenerateGraphs writes when its fileSave is the family name
								// followed by "Save".
								String fname=fam.get(idname)+"Save";
								fname+="_S"+s;
								fname+="_W"+w;
								fname+="_F"+f;
								fname+="_n"+n;
								String fSpec=specPath+fname;
								predict+=(alignGraph(fIn,fSpec));
								if (predict>threshold) break;
								
								
							}

							if (predict>threshold) // it is malware
								TP++;
							else FN++;
						}


						// list of benign now
						double Ne=0;
						double FP=0;
						double TN=0;
						String [] list1=util_2.getListFiles(BenListFiles);
						Ne+=(list1.length);
						for (int i=0;i<Ne;i++)
						{
							predict=0;
							String fIn=list1[i].replaceAll("_API.txt", "");
							for (int idname=0;idname<fam.size();idname++)
							{
								String fname=fam.get(idname)+"Save";
								fname+="_S"+s;
								fname+="_W"+w;
								fname+="_F"+f;
								fname+="_n"+n;
								String fSpec=specPath+fname;
								predict+=(alignGraph(fIn,fSpec));
								if (predict>threshold) break;
								
								
							}


							if (predict>threshold) // it is malware instead benign
							{
								FP++;
							}
							else TN++;
						}
						// These are double divisions, so a zero denominator yields NaN or Infinity
						// instead of throwing. Example: Po=10, TP=8, FP=2 give recall 0.8,
						// precision 0.8 and F-measure 2*0.64/1.6 = 0.8.
						double recall=TP/Po;
						double precision=TP/(TP+FP);
						double FMeasure=2*precision*recall/(precision+recall);			
						String fname="S"+s;							
						fname+="\tW"+w;
						fname+="\tF"+f;
						fname+="\t"+n;
						String out=fname;
						out+="\t"+Po;
						out+="\t"+Ne;
						out+="\t"+TP;
						out+="\t"+FN;
						out+="\t"+TN;
						out+="\t"+FP;
						out+="\t"+recall;
						out+="\t"+precision;
						out+="\t"+FMeasure;
						System.out.println(out);
						writer.println(out);
					}
				}
			}

		}		
		writer.close();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}		
		
	}
	double alignGraph(String fIn, String fSpec)
	{
		// Both spec files must exist; otherwise the score is 0 without reading anything.
		if (util_2.isFileExist(fSpec+"_Nodesv3.txt") && util_2.isFileExist(fSpec+"_Matrixv3.dat") )// file found
		{

		//read malware graph
		try {
			// Spec node names are the first tab-separated column, and their list position is the
			// node's row and column in the matrix.
			ArrayList<String> V=new ArrayList<String>();
			FileReader r=new FileReader (fSpec+"_Nodesv3.txt");
			BufferedReader b=new BufferedReader(r);
			String l;
			while ( (l=b.readLine())!=null)
			{
				if (l.isEmpty()) continue;
				String []sp=l.split("\t");
				String api=sp[0];
				V.add(api);
			}
			r.close();
			// The matrix is sized from the node count. Each non-empty line is one row, split on
			// tabs, or on spaces when that gives fewer than two fields; A[i][j] is the weight of
			// edge i to j.
			double [][]A=new double [V.size()][V.size()];
			r=new FileReader (fSpec+"_Matrixv3.dat");
			b=new BufferedReader(r);
			int row=0;
			while ( (l=b.readLine())!=null)
			{
				if (l.isEmpty()) continue;
				String []sp=l.split("\t");
				if (sp.length<2) sp=l.split(" ");
				for (int i=0;i<sp.length;i++)
				{
					A[row][i]=Double.parseDouble(sp[i]);
				}
				row++;
				
			}
			r.close();
			ArrayList<String> V1=new ArrayList<String>();
			// The sample's node names are read from the file named by util_2.prefix_Node.
			r=new FileReader (fIn+util_2.prefix_Node);
			b=new BufferedReader(r);
			while ( (l=b.readLine())!=null)
			{
				if (l.isEmpty()) continue;
				String []sp=l.split("\t");
				String api=sp[0];
				V1.add(api);				
			}
			r.close();
			
			double predictValue=0;
			// edges maps a spec source index to spec target indices with weights, built from the
			// sample's edge file. The third column is the weight, defaulting to 1 when it is
			// missing or cannot be parsed.
			Map<Integer, Map<Integer,Double>> edges=new HashMap<Integer, Map<Integer,Double>>();
			if (util_2.isFileExist(fIn+util_2.prefix_Edge) ){
			r=new FileReader (fIn+util_2.prefix_Edge);
			b=new BufferedReader(r);
			while ( (l=b.readLine())!=null)
			{
				if (l.isEmpty()) continue;
				double w=1;
				String []sp=l.split("\t");
				if (sp.length<2) sp=l.split(" ");
				String api1=sp[0];
				String api2=sp[1];
				try {
					if (sp.length>2)
					w=Double.parseDouble(sp[2]);
				}
				catch (Exception e)
				{
					w=1;
				}
				// Sample edges whose endpoints are not both spec nodes are dropped. For a repeated
				// pair, the first weight read is kept.
				int id1=V.indexOf(api1);
				if (id1<0) continue;
				int id2=V.indexOf(api2);
				if (id2<0) continue;
				Map<Integer, Double> nodes=edges.get(id1);
				if (nodes==null)
				{
					nodes=new HashMap<Integer, Double>();
					nodes.put(id2, w);
					edges.put(id1, nodes);
				}
				else if (!nodes.containsKey(id2))
					nodes.put(id2, w);
									
			}
			r.close();
			}
			boolean ret=false;
			if(edges.isEmpty())
			{
				for (int id=0;!ret && id<V.size();id++)
					for (int id1=0;!ret && id1<V1.size();id1++)
						if (V.get(id)==V1.get(id1))
						{
							ret=true;
						}
			}
			// The score is 1 when find reports a path through edges present in both the spec
			// matrix and the sample, otherwise 0.
			ret=find(A,V,edges);
			if (ret) predictValue+=1;
			return predictValue;

			
			} catch (IOException e) {

				e.printStackTrace();
			}

		}
		// Missing spec files or a read error give a score of 0.
		return 0;
		
		
	}
	/**
	 * time is taken when the object is created, so the 10-second limit checked by the recursive
	 * walk counts from construction, not from each call.
	 */
	long time=System.currentTimeMillis();
	long limit=10*1000L; // 10 seconds
	/**
	 * Delegates to the stack-based walk; the recursive overload is not used on this path.
	 */
	private boolean find(double[][] a,
			ArrayList<String> V, Map<Integer, Map<Integer, Double>> edges) {
		
		return walk(a,V,edges);
	}

	/**
	 * Depth-first search from each spec root, meaning a node whose matrix column has no positive
	 * entry. It follows only spec edges that the sample also has. Example: spec a to b with b
	 * having no successors, and the sample has a to b. a is pushed, then b is pushed and len
	 * becomes 2; popping b finds no unvisited spec child, so c is 0 and the result is true.
	 * Without the sample edge, a gives c=1 and the search moves to the next root.
	 */
	private boolean walk(double[][] A, ArrayList<String> V,
			Map<Integer, Map<Integer, Double>> edges) {
		
		boolean ret=false;
		int n=V.size();
		Stack<Integer> S1=new Stack<Integer>();

		for (int i=0;i<n;i++)
		{
			int c=0;
			for (int j=0;j<n;j++)
				if (A[j][i]>0) c=1;

			if (c==1) continue;
			if (edges.containsKey(i))
			{
				//pick one function
				Set<Integer> bag=new HashSet<Integer>();
				Stack<String> path=new Stack<String>();

				path.push(i+" ");
				S1.push(i);
				bag.add(i);
				//get path
				int len=1;
				// bag holds nodes already pushed in this root's search, so no node is pushed twice
				// while it is in bag. A node that produced no pushes is removed so other branches
				// may reach it again.
				while (! S1.isEmpty() )
				{
					String p=path.pop();
					Integer currentParent=S1.pop();
					//check child of current parent
					Map<Integer, Double> nodes=edges.get(currentParent);
					c=0;
					for (int j=0;j<n;j++)
					{
						if (A[currentParent][j]>0 && !bag.contains(j) )
						{
							c=1;
							if (nodes==null) break;
							if (nodes.containsKey(j) )
							{

								S1.push(j);
								c=2;

								path.push(p+j+" ");
								bag.add(j);
							}
						}
					}
					if (c==2)
						len++;
					else 
						bag.remove(currentParent);
					// len>1 requires at least one pushed child, so an isolated root that has
					// sample edges cannot on its own yield true.
					if (c==0 && len>1) 
						{
						return true;
						} 
				}
			}
		}

		return ret;
	}

	/**
	 * Recursive variant: from node i, for each spec successor j that the sample also links to, it
	 * recurses. It returns true at a node present in edges whose matrix row has no positive entry.
	 * Once more than limit milliseconds have passed since time, every call returns false.
	 */
	private boolean walk(int i, double[][] a, int n,
			Map<Integer, Map<Integer, Double>> edges) {
		boolean ret=false;
		if (edges.containsKey(i) && (limit>=System.currentTimeMillis()-time))
		{
			Map<Integer, Double> nodes=edges.get(i);
			int c=0;
			for (int j=0;j<n && nodes!=null;j++)
			{
				if (a[i][j]>0)
				{
					if (nodes.containsKey(j) )
					{
						ret=walk(j,a,n,edges);
						if (ret) return ret;
					}
					c=1;
				}
			}
			if (c==0) return true;
			
		}
		return ret;
		
	}

	/**
	 * Loads node weights from inputFile+"_APIs.txt" and edge weights from inputFile+"_Edges.txt",
	 * then runs the selection strategies on them.
	 */
	void GenerateGraphs(String inputFile,int wtype,int ftype,int sBest,int nBest,String fileSave)
	{
		//read nodes
		System.err.println("Generating Graphs");
		ArrayList<String> V=new  ArrayList<String>();
		ArrayList<Double> wNode=new ArrayList<Double>();
		try {
			FileReader r=new FileReader (inputFile+"_APIs.txt");
			BufferedReader b=new BufferedReader(r);
			String l;
			while ( (l=b.readLine())!=null)
			{
				if (l.isEmpty()) continue;
				String []sp=l.split("\t");
				String api=sp[0];
				// The weight column depends on both type codes: for ftype 2 and wtype 1 it is
				// column 6+8+1 = 15. The edge file uses 7+4*ftype+wtype, here 16.
				double w=Double.parseDouble(sp[6+4*ftype+wtype]);
				wNode.add(w);
				V.add(api);
			}
			r.close();	
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The list is copied into an array for the comparators, and the list is then cleared to
		// free memory before the large matrix is allocated.
		Double [] tfidfNode=new Double [wNode.size()];
		tfidfNode=wNode.toArray(tfidfNode);
		wNode.clear();
		System.gc();
		System.out.println("Size "+tfidfNode.length);
		//read edges
		double [][]A=new double [tfidfNode.length][tfidfNode.length]; // it may case out of memory
		try {
			FileReader r=new FileReader (inputFile+"_Edges.txt");
			BufferedReader b=new BufferedReader(r);
			String l;
			while ( (l=b.readLine())!=null)
			{
				if (l.isEmpty()) continue;
				String []sp=l.split("\t");
				String api1=sp[0];
				String api2=sp[1];
				// indexOf is a linear scan, so each edge costs time proportional to the node
				// count. Edges with an unknown endpoint are skipped, and a later line for the same
				// pair overwrites the weight.
				int id1=V.indexOf(api1);
				if (id1<0) continue;
				int id2=V.indexOf(api2);
				if (id2<0) continue;
				double w=Double.parseDouble(sp[7+4*ftype+wtype]);
				A[id1][id2]=w;
			}
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Name prefix example: fileSave "famSave", k=0, wtype 1, ftype 2 give
		// "famSave_S0_W1_F2_n", and each strategy appends its current n.
		String []f={"S0","S1","S2","S3"};
		for (int k=0;k<f.length;k++)
		{
			if (k==2) continue; // skip
			try
			{
				String name=fileSave+"_"+f[k]+"_W"+wtype+"_F"+ftype+"_n";
				// An nBest above the node count is cut to count-1 so the strategies do not index
				// past the sorted node list. The value is restored so the next strategy starts
				// from the caller's value. An OutOfMemoryError is caught per strategy, so the
				// remaining strategies still run.
				int storeBest=nBest;
				if (nBest>tfidfNode.length) nBest=tfidfNode.length-1;					
				switch(k)
				{
				case 0:
					S0(tfidfNode, A,V,sBest,nBest,name);
					break;
				case 1:
					S1(tfidfNode, A,V,sBest,nBest,name);
					break;
				case 2:
					S2(tfidfNode, A,V,sBest,nBest,name);
					break;	
				case 3:
					S3(A,V,V.size(),sBest,nBest,name);
					break;
				}
				nBest=storeBest;
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
				util_2.UsageMemory();
				
			}
		}


		
	}

	/**
	 * Ranks every matrix cell by weight and keeps the heaviest edges. For each n from sBest to
	 * nBest in steps of 5, it writes the graph built from the top n non-diagonal cells.
	 */
	void S3(final double [][]A, final ArrayList<String> V,final int n, int sBest, int nBest,String f)
	{

		// A cell is encoded as i*n+j, so with n=4 the value 9 means row 2, column 1. Sorting is
		// descending by weight.
		Comparator<Integer> comparator = new Comparator<Integer>(){
			public int compare(Integer c1, Integer c2) {
				int i = c1/n;
				int j = c1%n;
				double v1 = A[i][j];
				i = c2/n;
				j = c2%n;
				double v2 = A[i][j];
				if(v1 == v2) {
					return 0;
				}
				if(v1 < v2) {
					return 1;
				}else {
					return -1;
				}
			}
		};

		// The list holds n*n boxed integers, which for large graphs far exceeds the matrix itself
		// in memory.
		List<Integer> index = new ArrayList<Integer>();
		//init nodes-index
		for(int i = 0;i < n*n; i++) {
			index.add(i);
		}
		//sort index 
		Collections.sort(index, comparator);
		//get top K
		
		int best=nBest;
		String f0=f;
		for (nBest=sBest;nBest<=best;nBest+=5)
		{
			f=f0+nBest;
		double [][] Aa=new double[V.size()][V.size()];
		ArrayList<Integer> Va=new ArrayList<Integer>(); 
		int count = 0;

		// A cell is taken only if its reverse cell has no stored value, so a pair keeps the
		// heavier direction, which comes earlier in the order. Both endpoints join Va.
		for (int ii = 0; ii < n*n && count < nBest; ii++) {
			int c=index.get(ii);
			int i = c/n;
			int j = c%n;
			if(i != j) {
				if (Aa[j][i]==0)
				{
					Aa[i][j] = A[i][j];
					count++;
					if(!Va.contains(i)) {
						Va.add(i);
					}
					if(!Va.contains(j)) {
						Va.add(j);
					}
				}
			}
		}
		
		// gainv becomes a power of ten above the smallest kept weight. Example: minimum 0.0034
		// gives log10 of -2.47, rounded to -2, so abs+1 is 3 and gainv is 1000. With no kept edge
		// it stays MAX_VALUE and the power overflows to Infinity.
		double gainv=Double.MAX_VALUE; 
		for (int i=0;i<V.size();i++)
		{
			for (int j=0;j<V.size();j++)
			{
				if (Aa[i][j]>0 )
				{
					if (gainv>A[i][j]) gainv=A[i][j];
				}
			}
		}
		gainv=Math.abs(Math.round(Math.log10(gainv)))+1;
		gainv=Math.pow(10, gainv);
		try
		{
			//write nodes
			String f1=f+"_Nodesv3.txt";
			// Only selected nodes are written, in V order. The matrix below uses the same order,
			// so row k of the file belongs to the k-th written node; alignGraph and detectCycle
			// rely on this.
			PrintWriter w=new PrintWriter(f1);
			for (int i=0;i<V.size();i++)
			{
				if(Va.contains(i)) {
					w.println(V.get(i));	
				}
			}
			w.close();
			//write matrix
			f1=f+"_Matrixv3.dat";
			w=new PrintWriter(f1);
			for (int i=0;i<V.size();i++)
			{
				if(Va.contains(i)) {
				for (int j=0;j<V.size();j++)
				{
					if(Va.contains(j)) {
					if (Aa[i][j]>0) w.print(A[i][j]+"\t");
					else w.print("0"+"\t");
					}
				}
				w.println();
				}
			}
			w.close();
			// detectCycle rereads the two files, breaks cycles and returns the compact matrix.
			// That is why the edge loop below indexes it with the counters ii and jj instead of i
			// and j.
			Aa=detectCycle(f);	
			//write dot file- label every thing
			PrintWriter w1=new PrintWriter(f+"_avar.txt");
			PrintWriter w2=new PrintWriter(f+"_evar.txt");
			w=new PrintWriter(f+"_g.dot");	
			w.println("digraph G {");
			w.println("labelloc=\"t\"");
			w.println("label=\""+f+"\"");
			w.println("node[shape=rectangle,style=filled,fillcolor=lightsteelblue,color=lightsteelblue]");
			w.println("bgcolor=\"transparent\"");
			for (int i=0;i<V.size();i++)
			{
				if(Va.contains(i)) {
				String api=V.get(i);
				// Names not starting with "_" are cut at their first underscore for the label. The
				// tabs in the listAPI text become line breaks inside the node box.
				if (!api.startsWith("_")) api=api.split("_")[0];
				w.println("a"+i+" [label=\""+api+"\n"+"("+GraphTFIDF.listAPI.get(V.get(i)).getVar().replaceAll("\t", "\n")+")"+"\",color=\""+
				"red"+"\",style=\"filled,bold"+"\"];");
				w1.println(GraphTFIDF.listAPI.get(V.get(i)).getVar());
				}
			}
			// ii and jj count only selected rows and columns, turning full indices i and j into
			// positions in the compact matrix.
			int ii=0; int jj=0;
			for (int i=0;i<V.size();i++)
			{
				if(Va.contains(i)) {
				jj=0;
				for (int j=0;j<V.size();j++)
				{
					if(Va.contains(j)) {
						if (Aa[ii][jj]>0) 
						{
							String nEdge=V.get(i)+"-->"+V.get(j);
							w.println("a"+i+" -> a"+j+" [color=\""+
									"black"
							+"\",label=\""+
								GraphTFIDF.listEdge.get(nEdge).getVar().replaceAll("\t", "\n")+"\"];");
							w2.println(GraphTFIDF.listEdge.get(nEdge).getVar());
						}
						jj++;
					}
				}
				ii++;
				}
			}
			w.println("}");
			w.close();
			w1.close();
			w2.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}	
		}

	}
	/**
	 * Sorts nodes by weight, then for each n from sBest to nBest in steps of 1 links each of the
	 * top n nodes to another top node by the strongest shortest path.
	 */
	void S2(final Double [] node, double [][]A, final ArrayList<String> V, int sBest, int nBest,String f)
	{
		//sort node indices by tfidf value, highest first
		Comparator<Integer> comparator = new Comparator<Integer>(){
			public int compare(Integer c1, Integer c2) {
				if(getValue(c1, node) == getValue(c2, node)) {
					return 0;
				}
				if(getValue(c1, node) < getValue(c2, node)) {
					return 1;
				}else {
					return -1;
				}
			}
		};

		List<Integer> id = new ArrayList<Integer>();
		
		for(int i = 0;i < node.length; i++) {
			id.add(i);
		}

		Collections.sort(id, comparator);
		int best=nBest;
		String f0=f;
		for (nBest=sBest;nBest<=best;nBest++)
		{
			f=f0+nBest;
		
		//map between V,Va, and id
		ArrayList<Integer> Va=new ArrayList<Integer>();
		int n=V.size();
		double [][] Aa=new double[n][n];		
		// For top node i, each other top node j gets a path from Dijkstra.findPath, scored by the
		// product of its edge weights; weights 0.5 and 0.4 give 0.2. The best path's edges are
		// copied into Aa and its nodes added to Va.
		for (int i=0;i<nBest;i++)
		{
			//check number of path out of nBest nodes
			double max=0; //chose the most likely path
			int [] maxPath=null;
			
			int jj=-1;
			for (int j=0;j<nBest;j++)
			{
				if (i==j) continue;
				int [] path=GetPath(A,V,id.get(i),id.get(j));
				double w=1;
				for (int k=0;k<path.length-1;k++)
				{
					w*=A[path[k]][path[k+1]];
				}
				if (w>max)
				{
					max=w;
					jj=j;
				}	
		}
			maxPath=GetPath(A,V,id.get(i),id.get(jj));
			if (maxPath==null) continue;
			if (!Va.contains(id.get(i))) Va.add(id.get(i));
			for (int j=1;j<maxPath.length;j++)
			{
				Aa[maxPath[j-1]][maxPath[j]]=A[maxPath[j-1]][maxPath[j]];
				if (!Va.contains(maxPath[j])) Va.add(maxPath[j]);
			}
		}

				// Where both directions of a pair were kept, only the heavier one stays; e.g. 0.3
				// against 0.1 zeroes the 0.1 edge. Equal weights keep both.
				for (int i=0;i<n;i++)
				{
					for (int j=0;j<n;j++)
					{
						if (Aa[i][j]*Aa[j][i]>0)
						{
							if (Aa[i][j]>Aa[j][i])
								Aa[j][i]=0;
							if (Aa[i][j]<Aa[j][i])
								Aa[i][j]=0;
						}
					}
				}
		double gainv=Double.MAX_VALUE; 
		for (int i=0;i<V.size();i++)
		{
			for (int j=0;j<V.size();j++)
			{
				if (Aa[i][j]>0 )
				{
					if (gainv>A[i][j]) gainv=A[i][j];
				}
			}
		}
		// Edge labels use this scale, so a weight of 0.0034 with gainv 1000 is drawn as 3.
		gainv=Math.abs(Math.round(Math.log10(gainv)))+1;
		gainv=Math.pow(10, gainv);
		try
		{
			//write nodes
			String f1=f+"_Nodesv3.txt";
			PrintWriter w=new PrintWriter(f1);
			for (int i=0;i<V.size();i++)
			{
				if(Va.contains(i)) {
					w.println(V.get(i)+"\t"+node[i]);	
				}
			}
			w.close();
			//write matrix
			f1=f+"_Matrixv3.dat";
			w=new PrintWriter(f1);
			for (int i=0;i<V.size();i++)
			{
				if(Va.contains(i)) {
				for (int j=0;j<V.size();j++)
				{
					if(Va.contains(j)) {
					if (Aa[i][j]>0) w.print(A[i][j]+"\t");
					else w.print("0"+"\t");
					}
				}
				w.println();
				}
			}
			w.close();
			// A now holds the compact, cycle-free matrix, indexed by ii and jj below.
			A=detectCycle(f);	
			//write dot file
			w=new PrintWriter(f+"_g.dot");	
			w.println("digraph G {");
			w.println("labelloc=\"t\"");
			w.println("label=\""+f+"\"");
			w.println("node[shape=rectangle,style=filled,fillcolor=lightsteelblue,color=lightsteelblue]");
			w.println("bgcolor=\"transparent\"");
			for (int i=0;i<V.size();i++)
			{
				if(Va.contains(i)) {
				w.println("a"+i+" [label=\""+V.get(i)+"\",color=\""+
				"blue"+"\",style=\"filled,bold"+"\"];");
				}
			}
			int ii=0; int jj=0;
			for (int i=0;i<V.size();i++)
			{
				if(Va.contains(i)) {
				jj=0;
				for (int j=0;j<V.size();j++)
				{
					if(Va.contains(j)) {
						if (A[ii][jj]>0) w.println("a"+i+" -> a"+j+" [color=\""+"black"+"\",label=\""+Math.round(A[ii][jj]*gainv)+"\"];");
						jj++;
					}
				}
				ii++;
				}
			}
			w.println("}");
			w.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	}

	/**
	 * Returns the node sequence from Dijkstra.findPath over all V.size() nodes.
	 */
	int []GetPath(double [][]A, ArrayList<String> V,int from, int to)
	{
		return Dijkstra.findPath(A,V.size(),from,to);
	}

	/**
	 * Removes cycles from a saved graph and rewrites its matrix file. It returns the resulting
	 * matrix, or null after a read or write error.
	 */
	double [][] detectCycle(String f)
	{
		try
		{
			//read 
			String f1=f+"_Nodesv3.txt";
			FileReader r=new FileReader(f1);
			BufferedReader b=new BufferedReader(r);
			String l;
			ArrayList<String> V=new ArrayList<String>();
			while ((l=b.readLine())!=null)
			{
				if (l.isEmpty()) continue;
				// Only the first column is needed here; S0, S1 and S2 also write the node weight
				// after a tab.
				String s=l.split("\t")[0];
				V.add(s);
			}
			r.close();
			f1=f+"_Matrixv3.dat";
			r=new FileReader(f1);
			b=new BufferedReader(r);
			double [][]A=new double[V.size()][V.size()];
			int row=0;
			while ((l=b.readLine())!=null)
			{
				if (l.isEmpty()) continue;
				// Rows are split on tabs only, the separator the strategies write.
				String []sp=l.split("\t");
				for (int i=0;i<sp.length;i++)
				{
					A[row][i]=Double.parseDouble(sp[i]);
				}
				row++;
			}
			r.close();
			
			// After 60 seconds each remaining inner loop breaks at its first check, so the rest of
			// the pairs are left unchecked.
			long t=System.currentTimeMillis();
			//ensure there is no back edges
			for (int i=0;i<V.size();i++)
			{
				for (int j=0;j<V.size();j++)
				{
					if ((System.currentTimeMillis()-t)/1000>60) break;	
					if (i==j) continue;
					// A result of length 1 is treated as no path in that direction, so only pairs
					// reachable both ways form a cycle.
					int [] path=Dijkstra.findPath(A, V.size(), i, j);
					if (path.length==1) continue;
					int [] path1=Dijkstra.findPath(A,V.size(),j,i);
					if (path1.length==1) continue;
					// Joins both paths into one closed walk without repeating j. Example: i to j
					// as [0,2,1] and back as [1,0] give [0,2,1,0].
					int [] xpath=new int[path.length+path1.length-1];
					for (int k=0;k<path.length;k++)
						xpath[k]=path[k];
					for (int k=0;k<path1.length-1;k++)
						xpath[k+path.length]=path1[k+1];
					//find the weakest edge of the cycle
					int min=-1;
					// Finds the lightest edge on the walk; the strict comparison keeps the first
					// one on ties. Zeroing it breaks this cycle, and later pairs see the updated
					// matrix.
					for (int k=0;k<xpath.length-1;k++)
					{
						if (min==-1 || A[xpath[min]][xpath[min+1]]>A[xpath[k]][xpath[k+1]])
							min=k;
					}
					if (min==-1) continue;
					A[xpath[min]][xpath[min+1]]=0;
				}
			}
			
			//write matrix
			f1=f+"_Matrixv3.dat";
			// The matrix is written back in full over the same file, one row per node.
			PrintWriter w=new PrintWriter(f1);
			for (int i=0;i<V.size();i++)
			{
				for (int j=0;j<V.size();j++)
				{
					w.print(A[i][j]+"\t");
				}
				w.println();
			}
			w.close();
			return A;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * For each of the top n nodes with positive weight, it picks the heaviest incoming neighbour
	 * (maxc) among all positive-weight nodes and the heaviest outgoing neighbour (max) among all
	 * nodes. This is repeated for n from sBest to nBest in steps of 5.
	 */
	void S1(final Double [] tfidfNode, double [][]A, final ArrayList<String> V, int sBest, int nBest,String f)
	{
		//sort node indices by tfidf value, highest first
		Comparator<Integer> comparator = new Comparator<Integer>(){
			public int compare(Integer c1, Integer c2) {
				if(getValue(c1, tfidfNode) == getValue(c2, tfidfNode)) {
					return 0;
				}
				if(getValue(c1, tfidfNode) < getValue(c2, tfidfNode)) {
					return 1;
				}else {
					return -1;
				}
			}
		};

		List<Integer> id = new ArrayList<Integer>();
		
		for(int i = 0;i < tfidfNode.length; i++) {
			id.add(i);
		}

		Collections.sort(id, comparator);
		int best=nBest;
		String f0=f;
		for (nBest=sBest;nBest<=best;nBest+=5)
		{
			f=f0+nBest;
		
		//map between V,Va, and id
		
		int[] Va=new int[V.size()];
		int [][] Aa=new int[Va.length][Va.length];
		for (int ii=0;ii<nBest;ii++)
		{
			int i=id.get(ii);
			if (tfidfNode[i]<=0) continue;
			int maxc=-1;
			int max=-1;
			for (int j=0;j<V.size();j++)
			{
				if (tfidfNode[j]<=0) continue;
				if (i==j) continue;
				// Missing, zero, negative and NaN weights are ignored when choosing neighbours.
				if (A[j][i]<=0 || Double.isNaN(A[j][i])) continue;

				if (maxc==-1) maxc=j;
				else if (A[maxc][i]<A[j][i])
					maxc=j;
			}
			for (int j=0;j<V.size();j++)
			{
				if (i==j) continue;
				if (A[i][j]<=0 || Double.isNaN(A[i][j])) continue;
				if (max==-1) max=j;
				else if (A[i][max]<A[i][j])
					max=j;
			}
			if (maxc==-1 && max==-1 ) continue;
			// When one node is best both ways, the lighter direction is chosen again with that
			// node excluded.
			if (maxc==max)
			{
				if (A[maxc][i]>A[i][max]) // maxc has larger for node [i]
				{
					max=-1; //find another node
					for (int j=0;j<V.size();j++)
					{
						if (i==j) continue;
						if (maxc==j) continue; // exclude maxc
						if (max==-1) max=j;
						else if (A[i][max]<A[i][j])
							max=j;
					}
				}
				if (A[maxc][i]<A[i][max])
				{
					maxc=-1; //find another node
					for (int j=0;j<V.size();j++)
					{	
						if (i==j) continue;
						if (max==j) continue;
						if (maxc==-1) maxc=j;
						else if (A[maxc][i]<A[j][i])
							maxc=j;
					}
				}
				
			}
			// If both neighbours remain, the one with the larger weight times node value wins.
			// Example: 0.4*2 = 0.8 against 0.5*1 = 0.5 keeps only maxc. Equal products keep both.
			if (maxc>-1 && max>-1) //we have two
			{
				if (A[maxc][i]*tfidfNode[maxc]<tfidfNode[max]*A[i][max])
				{
					maxc=-1;
				}
				else if (A[maxc][i]*tfidfNode[maxc]>tfidfNode[max]*A[i][max])
				{
					max=-1;
				}
			}
			// Aa only marks chosen edges with 1; the weights written come from A. If the reverse
			// edge is already marked, the direction with the larger A weight is kept.
			Va[i]=1;
			if (maxc>-1)
			{
				Va[maxc]=1;
				if (Aa[i][maxc]==1) //already marked by reverse
				{
					//detect which weight is high
					if (A[i][maxc]<A[maxc][i])
					{
						Aa[maxc][i]=1;
						Aa[i][maxc]=0;
					}
				}
				else Aa[maxc][i]=1;
				
			}
			if (max>-1)
			{
				Va[max]=1;
				if (Aa[max][i]==1) //already marked by reverse
				{
					//detect which weight is high
					if (A[i][max]>A[max][i])
					{
						Aa[i][max]=1;
						Aa[max][i]=0;
					}	
				}
				else
					Aa[i][max]=1;
					
			}
		}
		try
		{
			//write nodes
			String f1=f+"_Nodesv3.txt";
			PrintWriter w=new PrintWriter(f1);
			for (int i=0;i<V.size();i++)
			{
				// Written rows and columns follow V order over marked nodes, giving the compact
				// layout alignGraph expects.
				if(Va[i]>0) {
					w.println(V.get(i)+"\t"+tfidfNode[i]);	
				}
			}
			w.close();
			//write matrix
			f1=f+"_Matrixv3.dat";
			w=new PrintWriter(f1);
			for (int i=0;i<V.size();i++)
			{
				if(Va[i]>0) {
				for (int j=0;j<V.size();j++)
				{
					if(Va[j]>0) {
					if (Aa[i][j]>0) w.print(A[i][j]+"\t");
					else w.print("0"+"\t");
					}
				}
				w.println();
				}
			}
			w.close();
			
			double gainv=Double.MAX_VALUE; 
			for (int i=0;i<V.size();i++)
			{
				for (int j=0;j<V.size();j++)
				{
					if (Aa[i][j]>0 )
					{
						if (gainv>A[i][j]) gainv=A[i][j];
					}
				}
			}
			gainv=Math.abs(Math.round(Math.log10(gainv)))+1;
			gainv=Math.pow(10, gainv);
			//write dot file
			PrintWriter w1=new PrintWriter(f+"_avar.txt");
			PrintWriter w2=new PrintWriter(f+"_evar.txt");
			w=new PrintWriter(f+"_g.dot");	
			w.println("digraph G {");
			w.println("labelloc=\"t\"");
			w.println("label=\""+f+"\"");
			w.println("node[shape=rectangle,style=filled,fillcolor=lightsteelblue,color=lightsteelblue]");
			w.println("bgcolor=\"transparent\"");
			for (int i=0;i<V.size();i++)
			{
				if(Va[i]>0) {
				String api=V.get(i);
				if (!api.startsWith("_")) api=api.split("_")[0];
				w.println("a"+i+" [label=\""+api+"\n"+"("+GraphTFIDF.listAPI.get(V.get(i)).getVar().replaceAll("\t", "\n")+")"+"\",color=\""+
				"red"+"\",style=\"filled,bold"+"\"];");
				w1.println(GraphTFIDF.listAPI.get(V.get(i)).getVar());
				}
			}
			for (int i=0;i<V.size();i++)
			{
				for (int j=0;j<V.size();j++)
				{
					if (Aa[i][j]>0 && Va[i]>0 && Va[j]>0)
					{
							String nEdge=V.get(i)+"-->"+V.get(j);
							w.println("a"+i+" -> a"+j+" [color=\""+
									"black"
							+"\",label=\""+
								GraphTFIDF.listEdge.get(nEdge).getVar().replaceAll("\t", "\n")+"\"];");
							w2.println(GraphTFIDF.listEdge.get(nEdge).getVar());
					}
				}
			}
			w.println("}");
			w.close();
			w1.close();
			w2.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	}
	/**
	 * Same selection as S1, except that incoming candidates for node i come only from the top n
	 * nodes, while outgoing candidates still range over all nodes.
	 */
	void S0(final Double [] tfidfNode, double [][]A, ArrayList<String> V, int sBest, int nBest,String f)
	{
		//sort node indices by tfidf value, highest first
		Comparator<Integer> comparator = new Comparator<Integer>(){
			public int compare(Integer c1, Integer c2) {
				if(getValue(c1, tfidfNode) == getValue(c2, tfidfNode)) {
					return 0;
				}
				if(getValue(c1, tfidfNode) < getValue(c2, tfidfNode)) {
					return 1;
				}else {
					return -1;
				}
			}
		};

		List<Integer> id = new ArrayList<Integer>();
		
		for(int i = 0;i < tfidfNode.length; i++) {
			id.add(i);
		}

		Collections.sort(id, comparator);
		int best=nBest;
		String f0=f;
		for (nBest=sBest;nBest<=best;nBest+=5)
		{
			f=f0+nBest;
		
		//map between V,Va, and id
		
		int[] Va=new int[V.size()];
		int [][] Aa=new int[Va.length][Va.length];
		for (int ii=0;ii<nBest;ii++)
		{
			int i=id.get(ii);
			if (tfidfNode[i]<=0) continue;
			int maxc=-1;
			int max=-1;
			// id holds node indices in descending weight order, so jj below n walks the same top-n
			// set as the outer loop.
			for (int jj=0;jj<nBest;jj++)
			{
				int j=id.get(jj);
				if (tfidfNode[j]<=0) continue;
				if (i==j) continue;
				if (A[j][i]<=0 || Double.isNaN(A[j][i])) continue;

				if (maxc==-1) maxc=j;
				else if (A[maxc][i]<A[j][i])
					maxc=j;
			}
			for (int j=0;j<V.size();j++)
			{
				if (i==j) continue;
				if (A[i][j]<=0 || Double.isNaN(A[i][j])) continue;
				if (max==-1) max=j;
				else if (A[i][max]<A[i][j])
					max=j;
			}
			if (maxc==-1 && max==-1 ) continue;
			if (maxc==max)
			{
				if (A[maxc][i]>A[i][max]) // maxc has larger for node [i]
				{
					max=-1; //find another node
					for (int j=0;j<V.size();j++)
					{
						if (i==j) continue;
						if (maxc==j) continue; // exclude maxc
						if (max==-1) max=j;
						else if (A[i][max]<A[i][j])
							max=j;
					}
				}
				if (A[maxc][i]<A[i][max])
				{
					maxc=-1; //find another node
					for (int j=0;j<V.size();j++)
					{	
						if (i==j) continue;
						if (max==j) continue;
						if (maxc==-1) maxc=j;
						else if (A[maxc][i]<A[j][i])
							maxc=j;
					}
				}
				
			}
			if (maxc>-1 && max>-1) //we have two
			{
				if (A[maxc][i]*tfidfNode[maxc]<tfidfNode[max]*A[i][max])
				{
					maxc=-1;
				}
				else if (A[maxc][i]*tfidfNode[maxc]>tfidfNode[max]*A[i][max])
				{
					max=-1;
				}
			}
			Va[i]=1;
			if (maxc>-1)
			{
				Va[maxc]=1;
				if (Aa[i][maxc]==1) //already marked by reverse
				{
					//detect which weight is high
					if (A[i][maxc]<A[maxc][i])
					{
						Aa[maxc][i]=1;
						Aa[i][maxc]=0;
					}
				}
				else Aa[maxc][i]=1;
				
			}
			if (max>-1)
			{
				Va[max]=1;
				if (Aa[max][i]==1) //already marked by reverse
				{
					//detect which weight is high
					if (A[i][max]>A[max][i])
					{
						Aa[i][max]=1;
						Aa[max][i]=0;
					}	
				}
				else
					Aa[i][max]=1;
					
			}
		}
		try
		{
			//write nodes
			String f1=f+"_Nodesv3.txt";
			PrintWriter w=new PrintWriter(f1);
			for (int i=0;i<V.size();i++)
			{
				if(Va[i]>0) {
					w.println(V.get(i)+"\t"+tfidfNode[i]);	
				}
			}
			w.close();
			//write matrix
			f1=f+"_Matrixv3.dat";
			w=new PrintWriter(f1);
			for (int i=0;i<V.size();i++)
			{
				if(Va[i]>0) {
				for (int j=0;j<V.size();j++)
				{
					if(Va[j]>0) {
					if (Aa[i][j]>0) w.print(A[i][j]+"\t");
					else w.print("0"+"\t");
					}
				}
				w.println();
				}
			}
			w.close();
			
			double gainv=Double.MAX_VALUE; 
			for (int i=0;i<V.size();i++)
			{
				for (int j=0;j<V.size();j++)
				{
					if (Aa[i][j]>0 )
					{
						if (gainv>A[i][j]) gainv=A[i][j];
					}
				}
			}
			gainv=Math.abs(Math.round(Math.log10(gainv)))+1;
			gainv=Math.pow(10, gainv);
			//write dot file
			PrintWriter w1=new PrintWriter(f+"_avar.txt");
			PrintWriter w2=new PrintWriter(f+"_evar.txt");
			w=new PrintWriter(f+"_g.dot");	
			w.println("digraph G {");
			w.println("labelloc=\"t\"");
			w.println("label=\""+f+"\"");
			w.println("node[shape=rectangle,style=filled,fillcolor=lightsteelblue,color=lightsteelblue]");
			w.println("bgcolor=\"transparent\"");
			for (int i=0;i<V.size();i++)
			{
				if(Va[i]>0) {
				String api=V.get(i);
				if (!api.startsWith("_")) api=api.split("_")[0];
				w.println("a"+i+" [label=\""+api+"\n"+"("+GraphTFIDF.listAPI.get(V.get(i)).getVar().replaceAll("\t", "\n")+")"+"\",color=\""+
				"red"+"\",style=\"filled,bold"+"\"];");
				w1.println(GraphTFIDF.listAPI.get(V.get(i)).getVar());
				}
			}
			for (int i=0;i<V.size();i++)
			{
				for (int j=0;j<V.size();j++)
				{
					if (Aa[i][j]>0 && Va[i]>0 && Va[j]>0)
					{
							String nEdge=V.get(i)+"-->"+V.get(j);
							w.println("a"+i+" -> a"+j+" [color=\""+
									"black"
							+"\",label=\""+
								GraphTFIDF.listEdge.get(nEdge).getVar().replaceAll("\t", "\n")+"\"];");
							w2.println(GraphTFIDF.listEdge.get(nEdge).getVar());
					}
				}
			}
			w.println("}");
			w.close();
			w1.close();
			w2.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	}
	/**
	 * Used by the comparators; it unboxes the node weight at index c.
	 */
	double getValue(int c, Double [] tfidf1) {
		return tfidf1[c];
	}

	/**
	 * Writes to fname+"_Seq.txt" every simple path from a node with no incoming edge to a node
	 * with no outgoing edge, one tab-separated name sequence per line. A node with no edges is
	 * both, so it yields a one-name line.
	 */
	public void ExtractSequence(String fname) {
		
		try {
			FileReader r=new FileReader (fname+"_Nodesv3.txt");
			BufferedReader b=new BufferedReader(r);
			String l;
			List<String> V=new ArrayList<String>();
			while ( (l=b.readLine())!=null)
			{
				if (l.isEmpty()) continue;
				String []sp=l.split("\t");
				V.add(sp[0]);
			}
			r.close();	
			r=new FileReader (fname+"_Matrixv3.dat");
			b=new BufferedReader(r);
			double [][] A=new double[V.size()][V.size()];
			int j=0;
			while ((l=b.readLine())!=null )
			{
				if (l.isEmpty()) continue;
				String [] sp=l.split("\t");
				for (int i=0;i<sp.length;i++)
				{
					double v=Double.parseDouble(sp[i]);
					A[j][i]=v;
				}
				j++;				
			}
			r.close();
			List<Integer> inNodes=new ArrayList<Integer>();
			List<Integer> outNodes=new ArrayList<Integer>();

			//collect nodes without incoming edges and nodes without outgoing edges
			
			boolean [] marked=new boolean[V.size()];
								
			// marked true means the node may still be added to the current path. Roots are never
			// unmarked, which is harmless because no edge leads into them.
			for (int i=0;i<V.size();i++){
				marked[i]=true;
				int c=0;
				for (j=0;j<V.size();j++)
				{
					if (A[j][i]>0) {c++;break;}
				}
				if (c==0) inNodes.add(i); // no incoming edge
				c=0;
				for (j=0;j<V.size();j++)
				{
					if (A[i][j]>0) {c++;break;}
				}
				if (c==0) outNodes.add(i); // no outgoing edge
			}
			
			PrintWriter w=new PrintWriter(fname+"_Seq.txt");
			for (int i=0;i<inNodes.size();i++)
			{
				for (j=0;j<outNodes.size();j++)
				{
					List<Integer> path=new ArrayList<Integer>();
					path.add(inNodes.get(i));
					findPath(inNodes.get(i),outNodes.get(j),A,marked,path,V,w);
				}
			}
			w.close();
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Backtracking search: each step extends path through an available successor, marks it in use,
	 * recurses, then restores it. Reaching dest prints the whole path. The number of paths can
	 * grow exponentially with graph size.
	 */
	void findPath(int from, int dest, double[][] A, boolean[] marked, List<Integer> path, List<String> V, PrintWriter w) {
		if (from==dest) {
			w.print(V.get(path.get(0)));
			for (int i=1;i<path.size();i++)
			{
				w.print("\t"+V.get(path.get(i)));
			}
			w.println();
			return;
		}
		else 
		{
			// Every node is scanned as a possible successor, so each call costs time proportional
			// to the node count.
			for (Integer i=0;i<marked.length;i++) {
				if (marked[i] && A[from][i]>0) {
					marked[i]=false;
					path.add(i);
					findPath(i, dest, A, marked, path, V,w);
					path.remove(i);
					marked[i]=true;
				}
			}
		}
	
	}	
}
