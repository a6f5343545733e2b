/*
 * Computes pairwise similarity values between API call graphs and writes them as text rows: a
 * label, a "0:" row id, then "index:value" pairs, which main's svmTraining and svmPredict read.
 * Training graphs are loaded once into gM (label 1) and gB (label -1), and every index treats them
 * as one sequence with gM first. The histogram kernel adds Convolution and ConvolutionEdges. The
 * walk kernel sums weighted walk counts of the product graph and logs each term to wout, so wout
 * must be opened first. main picks the mode from args[0].
 */
package ML;

import CFGs.APIcallgraphs;

import Graph.Graph_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import org.ojalgo.matrix.store.RawStore;

import util.util_2;

public class Kernel {
	/**
	 * The class never opens or closes this writer, so the caller must assign it before any walk
	 * kernel or ComputeKernelDirectList run and close it afterwards.
	 */
	public PrintWriter wout;
	/**
	 * A blank list entry leaves a null slot, and that slot yields zero entries instead of a graph
	 * value.
	 */
	Graph_2[] gM;
	Graph_2[] gB;
	/**
	 * Only loadData sets N, so the no-argument constructor leaves it 0.
	 */
	int N;	
	
	public Kernel(){
	}
	
	public Kernel(String fM, String fB){
		loadData(fM,fB);
	}
	
	/**
	 * Each entry is cut to a base path by dropping "_API.txt" or "_Edges.txt", so either companion
	 * file names the same graph.
	 */
	private void loadData(String fM, String fB){
		System.err.println("Loading data...");
		String[] f1=util_2.getListFiles(fM);
		String[] f2=util_2.getListFiles(fB);
		System.err.println("#negatives " + f2.length);
		//load graph in benign
		gM=new Graph_2[f1.length];
		gB=new Graph_2[f2.length];
		for(int j=0;j<f2.length;j++){
			if(f2[j]==null)
				gB[j]=null;
			else {
				String t=f2[j].replace("_API.txt","");
				t=t.replace("_Edges.txt", "");
				Graph_2 g=new Graph_2(t);
				gB[j]=g;
			}
		}
		System.err.println("#positives " + f1.length);
		for(int i=0;i<f1.length;i++){
			if(f1[i]==null)
				gM[i]=null;
			else {
				String t=f1[i].replace("_API.txt","");
				t=t.replace("_Edges.txt", "");
				Graph_2 g=new Graph_2(t);
				gM[i]=g;
			}
		}
		
		// Only a null in the last slot of gB, the last of all, is subtracted; any other null keeps
		// its slot, with zeros. Save and ComputeVector then walk indices 0..N-1 across gM followed
		// by gB.
		N=gB.length+gM.length;
		if(gB[gB.length-1]==null)
			N--;
	}
	
	/**
	 * This is an inclusive row range, and -1 means the whole matrix; main sets both values to
	 * split one matrix across several runs.
	 */
	int startID=-1;
	int endID=-1;
	
	/**
	 * The type is split on "_": the first token is ignored, the second is the walk length and the
	 * third is lambda, so "t_3_0.4" gives len=3 and lambda=0.4. A null or empty type selects the
	 * histogram kernel.
	 */
	void ComputeKernel(String output,String type){
		int len=0;
		double lambda=0.0;
		if(type!=null && !type.isEmpty()){
			String[] sp=type.split("_");
			if(sp.length<3)
				System.err.println("couldn't find this type "+type+" !");
			lambda=Double.parseDouble(sp[2]);
			len=Integer.parseInt(sp[1]);
		}
		System.err.println("Computing kernel...");
		double K[][]=new double[gM.length+gB.length][gM.length+gB.length];				
		if(startID<0) startID=0;
		// Rows before startID stay zero, and rows after endID get only mirrored entries, so a
		// partial run fills just its own range.
		if(endID<0) endID=gM.length+gB.length-1;
		for(int i=startID;i<=endID;i++){
			Graph_2 g1=null;
			if(i<gM.length)
				g1=gM[i];
			else
				g1=gB[i-gM.length];
			if(g1==null) continue;
			
			// Only the upper triangle from the diagonal is computed, and K[j][i] mirrors it, so
			// each unordered pair is evaluated once.
			for(int j=i;j<gM.length+gB.length;j++){
				Graph_2 g2=null;
				if(j<gM.length)
					g2=gM[j];
				else
					g2=gB[j-gM.length];
				
				if(g2==null) continue;
					
				double v=0.0;
				if(type==null)
					v=compute(g1,g2);
				else if(type.isEmpty()){
					v=compute(g1,g2);
				}
				else
					v=computeRDW(g1,g2,len, lambda);
				
				K[i][j]=K[j][i]=v;
				System.err.print(i+"."+j+"|");				
			}
			System.err.print("|");
		}
		
		// Save writes N rows and N columns, one fewer than K's size when the last negative slot is
		// null.
		Save(K,output);
	}
	
	/**
	 * This is the histogram kernel, the same sum used by ComputeVector, computeHistogram and the
	 * direct methods.
	 */
	private double compute(Graph_2 g1, Graph_2 g2){
		double v=g1.Convolution(g2);
		v+=g1.ConvolutionEdges(g2);
		return v;
	}
	
	//random direct walk
	double computeRDW(Graph_2 g1, Graph_2 g2,int len,double lambda){
		// Walks are counted on the matrix from g1.product(g2), and multiply prints its terms to
		// wout, which must be non-null.
		double v=0.0;
		//computing walk between adjacent api calls in g1 and g2
				double[][] A=g1.product(g2);
				v+=multiply(A,len,lambda);
		return v;
	}
	
	/**
	 * Only computeRDW(String,String) uses these defaults; the other callers pass their own parsed
	 * values.
	 */
	public int len=3;
	public double lambda=0.4;
	public double computeRDW(String f1,String f2){
		Graph_2 g1=new Graph_2(f1);
		Graph_2 g2=new Graph_2(f2);
		return computeRDW(g1,g2,len,lambda);
	}
	
	public double computeHistogram(String f1, String f2){
		Graph_2 g1=new Graph_2(f1);
		Graph_2 g2=new Graph_2(f2);
		return g1.Convolution(g2)+g1.ConvolutionEdges(g2);
	}
	
	public double computeConvolution(String f1, String f2){
		Graph_2 g1=new Graph_2(f1);
		Graph_2 g2=new Graph_2(f2);
		return g1.Convolution(g2);
	}
	
	// sums the walk counts of the product graph for lengths 0..steps, weighted by lambda^i
	private double multiply(double[][] matrix, int steps,double lambda){
		
		// An empty product still prints steps+1 zero terms, so every log line has the same number
		// of fields.
		if(matrix.length==0){
			for(int i=0;i<=steps;i++)
				wout.print(":0.0");
			return 0.0;
		}
		
		// A stays fixed while B is multiplied by it each step, so B holds A^(i+1) after step i.
		RawStore A=new RawStore(matrix);		
		RawStore B=new RawStore(matrix);
		RawStore q = new RawStore((int)A.countRows(), 1);
		q.fillAll(1.0);
		RawStore p = new RawStore(1, (int)A.countColumns());
		p.fillAll(1.0);
		
		RawStore C;		
		// The all-ones row p and column q sum every entry of B; this first term has weight 1.
		C=p.multiply(B).multiply(q);
		double ret=C.get(0, 0);
		wout.print(":"+ret);
				
		int i=1;
		
		double v = 0;
		// For example, with steps=2 and lambda=0.4 the result is sum(A) + 0.4*sum(A^2) +
		// 0.16*sum(A^3), and each unweighted sum is printed as it is found.
		while(i<=steps){		
			
			B=A.multiply(B);
			C=p.multiply(B).multiply(q);			
			v=C.get(0, 0);
			ret+=Math.pow(lambda,i)*v;
			i++;
		
			wout.print(":"+v);
		}
		
		return ret;
	}
	
	/**
	 * Each slot 0..N-1 holds the histogram kernel of g against one training graph, and null slots
	 * stay 0.0. loadData must have run first.
	 */
	double[] ComputeVector(Graph_2 g){
		double[] K=new double[N];
		for(int i=0;i<N;i++){
			Graph_2 g1=null;
			if(i<gM.length)
				g1=gM[i];
			else
				g1=gB[i-gM.length];
			if(g1!=null)
				K[i]=compute(g1,g);
		}
		return K;
	}
	
	public void computeTest(String fM, String fB,String output){
		try {
			PrintWriter w=new PrintWriter(output);
			
			String gT[]=util_2.getListFiles(fM);
			// n counts every positive entry, blanks included, so negative ids start at n+1; with 5
			// positive entries the first negative row is "0:6".
			int n=gT.length;
			for(int i=0;i<gT.length;i++){
				// a blank line of the list gives no row
				if(gT[i]==null) continue;
				//read test graph
				String t1=	gT[i].replace("_API.txt","");
				// Only "_API.txt" is stripped here, whereas loadData also strips "_Edges.txt".
				double[] K=this.ComputeVector(new Graph_2(t1));
				//write to the output file
				w.print("1\t0:"+(i+1));
				for(int j=0;j<N;j++){
					w.print("\t"+(j+1)+":"+K[j]);
				}
				w.println();
				System.err.print(i+".");
			}
			gT=util_2.getListFiles(fB);
			for(int i=0;i<gT.length;i++){
				if(gT[i]==null) continue;
				String t1=	gT[i].replace("_API.txt","");
				double[] K=this.ComputeVector(new Graph_2(t1));
				w.print("-1\t0:"+(n+i+1));
				for(int j=0;j<N;j++){
					w.print("\t"+(j+1)+":"+K[j]);
				}
				if(i<gT.length-1)
					w.println();
				System.err.print((n+i)+".");
			}			
			System.err.println();
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The output is a single row with label 1 and id 1.
	 */
	void ComputePredict(String f, String output){
		
		String t1=	f.replace("_API.txt","");
		t1=t1.replace("_Edges.txt", "");
		double[] K=this.ComputeVector(new Graph_2(t1));
		//write to the output file
		try {
			PrintWriter w=new PrintWriter(output);
			w.print("1\t0:1");
			for(int j=0;j<N;j++){
				w.print("\t"+(j+1)+":"+K[j]);
			}
		
			w.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Indices below gM.length get label 1 and the rest get -1. Ids and columns are 1-based, and no
	 * newline follows the last row.
	 */
	private void Save(double[][] K,String output){
		System.err.println("Saving data...");
		try {
			PrintWriter w=new PrintWriter(output);
			
			for(int i=0;i<N;i++){
				if(i<gM.length)
					w.print("1\t0:"+(i+1));
				else
					w.print("-1\t0:"+(i+1));
				
				for(int j=0;j<N;j++){
					w.print("\t"+(j+1)+":"+K[i][j]);
				}
				if(i<N-1)
					w.println();
			}
				
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * No graphs are cached, so each column graph is reloaded for every row and both triangles are
	 * computed.
	 */
	public static void ComputeKernelDirect(String fM, String fB,String output){
		String[] f1=util_2.getListFiles(fM);
		String[] f2=util_2.getListFiles(fB);
		
		try {
			PrintWriter w=new PrintWriter(output);
			
			int r=1;
			for(int i=0;i<f1.length;i++){
				System.err.println(r);
				
				int c=0;				
				w.print("1\t"+c+":"+r);
				r++;
				// Entries are used here without a null check, so the lists must not contain blank
				// entries.
				String t1=	f1[i].replace("_API.txt","");
				Graph_2 g1=new Graph_2(t1);
				for(int j=0;j<f1.length;j++){
					String t2=	f1[j].replace("_API.txt","");
					Graph_2 g2=new Graph_2(t2);
					double vn=g1.Convolution(g2);
					double ve=g1.ConvolutionEdges(g2);
					double value=vn+ve;
					
					c++;
					w.print("\t"+c+":"+value);
				}
				for(int j=0;j<f2.length;j++){
					String t2=	f2[j].replace("_API.txt","");
					Graph_2 g2=new Graph_2(t2);
					double vn=g1.Convolution(g2);
					double ve=g1.ConvolutionEdges(g2);
					double value=vn+ve;
					
					c++;
					w.print("\t"+c+":"+value);				
				}
				
				w.println();
			}
			
			for(int i=0;i<f2.length;i++){
				System.err.println(r);	
					
				int c=0;				
				w.print("-1\t"+c+":"+r);
				r++;
				String t1=	f2[i].replace("_API.txt","");
				Graph_2 g1=new Graph_2(t1);
				for(int j=0;j<f1.length;j++){
					String t2=	f1[j].replace("_API.txt","");
					Graph_2 g2=new Graph_2(t2);
					double vn=g1.Convolution(g2);
					double ve=g1.ConvolutionEdges(g2);
					double value=vn+ve;
					
					c++;
					w.print("\t"+c+":"+value);
				}
				for(int j=0;j<f2.length;j++){
					String t2=	f2[j].replace("_API.txt","");
					Graph_2 g2=new Graph_2(t2);
					double vn=g1.Convolution(g2);
					double ve=g1.ConvolutionEdges(g2);
					double value=vn+ve;
					
					c++;
					w.print("\t"+c+":"+value);				
				}
				
				w.println();
			}
			
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one row with label 1 for the graph at fname, scored against the positive entries and
	 * then the negative ones. A typed kernel needs wout to be set.
	 */
	public void ComputeKernelDirect(String fname, String fM, String fB,String type,String output){
		String[] f1=util_2.getListFiles(fM);
		String[] f2=util_2.getListFiles(fB);		
		try {
			PrintWriter w=new PrintWriter(output);
			
			int r=1;
			int c=0;				
			w.print("1\t"+c+":"+r);
				
			r++;
			String t1=	fname.replace("_API.txt","");
			Graph_2 g1=new Graph_2(t1);
			for(int j=0;j<f1.length;j++){
				// A blank entry still takes a column, with the value 0.0, so column numbers stay
				// aligned with list positions.
				if(f1[j]==null){
					c++;
					w.print("\t"+c+":"+0.0);	
					continue;
				}
				String t2=	f1[j].replace("_API.txt","");
				Graph_2 g2=new Graph_2(t2);
								
				double vn=0.0;
				double ve=0.0;
				//compute kernel
				if(type==null || type.isEmpty()){
					vn=g1.Convolution(g2);
					ve=g1.ConvolutionEdges(g2);
				}					
				else {
					String[] sp=type.split("_");
					if(sp.length<3)
						System.err.println("couldn't find this type "+type+" !");
					double lambda=Double.parseDouble(sp[2]);
					int len=Integer.parseInt(sp[1]);
					
					//compute kernel
					wout.print(r+":"+c);
					// For the walk kernel vn stays zero, so the value is the walk sum alone;
					// multiply appends its terms after the "r:c" tag.
					vn=0.0;						
					ve=computeRDW(g1,g2,len, lambda);
				}					
													
				double value=vn+ve;					
				c++;
				w.print("\t"+c+":"+value);
			}
			
			for(int j=0;j<f2.length;j++){
				if(f2[j]==null){
					c++;
					w.print("\t"+c+":"+0.0);
					continue;
				}
				String t2=f2[j].replace("_API.txt","");
				Graph_2 g2=new Graph_2(t2);
								
				double vn=0.0;
				double ve=0.0;
				//compute kernel
				if(type==null || type.isEmpty()){
					vn=g1.Convolution(g2);
					ve=g1.ConvolutionEdges(g2);
				}
				else {
					String[] sp=type.split("_");
					if(sp.length<3)
						System.err.println("couldn't find this type "+type+" !");
					double lambda=Double.parseDouble(sp[2]);
					int len=Integer.parseInt(sp[1]);
					
					//compute kernel
					wout.print(r+":"+c);
					vn=0.0;						
					ve=computeRDW(g1,g2,len, lambda);
				}					
				
									
				double value=vn+ve;
				c++;
				w.print("\t"+c+":"+value);				
			}						
			w.println();
			
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one row with label 1 for each non-blank entry of the list at fname0. Both kernel
	 * branches write to wout, so it must be open.
	 */
	public void ComputeKernelDirectList(String fname0, String fM, String fB,String type,String output){
		// The names are crossed: f1 holds the fB entries, so the columns list fB graphs first, the
		// reverse of Save's order.
		String[] f2=util_2.getListFiles(fM);
		String[] f1=util_2.getListFiles(fB);
		
			String[] f0=util_2.getListFiles(fname0);
						
			try {
				PrintWriter w=new PrintWriter(output);
				
				int r=0;
				for(int k=0;k<f0.length;k++){
					System.err.print(k+".");
					
					if(f0[k]==null){
						continue;
					}
					
					String fname=f0[k];
					//compute kernel
					r++;
					int c=0;				
					w.print("1\t"+c+":"+r);					
					
					String t1=fname.replace("_API.txt","");
					t1=t1.replace("_Edges.txt", "");
					Graph_2 g1=new Graph_2(t1);
					
					System.err.print(g1.Edges.size()+" ");
					
					for(int j=0;j<f1.length;j++){
						if(f1[j]==null){
							c++;
							w.print("\t"+c+":"+0.0);
							continue;
						}
						
						c++;
						String t2 =	f1[j].replace("_API.txt","");
						t2=t2.replace("_Edges.txt", "");
						Graph_2 g2=new Graph_2(t2);									
										
						double vn=0.0;
						double ve=0.0;
						//compute kernel
						if(type==null || type.isEmpty()){
							vn=g1.Convolution(g2);
							ve=g1.ConvolutionEdges(g2);
							// Each histogram pair is logged as "r:c:node:edge", keeping the two
							// parts separate.
							wout.print(r+":"+c);
							wout.print(":"+vn+":"+ve);
							wout.println();
						}
						else {
							String[] sp=type.split("_");
							if(sp.length<3)
								System.err.println("couldn't find this type "+type+" !");
							double lambda=Double.parseDouble(sp[2]);
							int len=Integer.parseInt(sp[1]);
							
							
							vn=0.0;						
							wout.print(r+":"+c);
							ve=computeRDW(g1,g2,len, lambda);
							wout.println();
						}					
			
											
						double value=vn+ve;					
						w.print("\t"+c+":"+value);	
					}
					
					for(int j=0;j<f2.length;j++){
						if(f2[j]==null){
							c++;
							w.print("\t"+c+":"+0.0);
							continue;
						}
						
						c++;
						String t2 =	f2[j].replace("_API.txt","");
						t2=t2.replace("_Edges.txt", "");
						Graph_2 g2=new Graph_2(t2);									
										
						double vn=0.0;
						double ve=0.0;
						//compute kernel
						if(type==null || type.isEmpty()){
							vn=g1.Convolution(g2);
							ve=g1.ConvolutionEdges(g2);
							wout.print(r+":"+c);
							wout.print(":"+vn+":"+ve);
							wout.println();
						}
						else {
							String[] sp=type.split("_");
							if(sp.length<3)
								System.err.println("couldn't find this type "+type+" !");
							double lambda=Double.parseDouble(sp[2]);
							int len=Integer.parseInt(sp[1]);
							
							wout.print(r+":"+c);
							vn=0.0;						
							ve=computeRDW(g1,g2,len, lambda);
							wout.println();
						}					
			
											
						double value=vn+ve;
						w.print("\t"+c+":"+value);	
					}

					w.println();
				}
				w.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	//test
	void testRDW(){
		Graph_2 g1=new Graph_2("H:\\workspace\\Dataset\\APIcallGraphv2\\GraphBenApps\\newName\\b100");
		Graph_2 g2=new Graph_2("H:\\workspace\\Dataset\\APIcallGraphv2\\GraphBenApps\\newName\\b10");
		
		double v=computeRDW(g2,g1,10,0.8);
		System.out.println(v);
		util_2.UsageMemory();
	}

	/**
	 * args[0] selects the mode and args[1] is the directory that holds the svmls* lists and
	 * receives every output. Any other mode only prints the finish message.
	 */
	public static void main(String[] args) {
		String f=args[1]+File.separator;
		
		try{
			if(args[0].compareTo("train")==0){//training model
				Kernel kernel=new Kernel(f+"svmlsMTrain.txt",f+"svmlsBTrain.txt");
				// With only a mode and a directory, the histogram matrix is built unless "_Kernel"
				// exists, and then a model is trained. With more arguments, a typed matrix is
				// computed, optionally for a row range, without training.
				if(args.length<=2){
					//compute kernel
					if(!util_2.isFileExist(f+"_Kernel")){
						try {
							kernel.wout=new PrintWriter("output_"+args[1]);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						kernel.ComputeKernel(f+"_Kernel",null);
						// The histogram kernel writes nothing to wout, so it runs without one.
						if(kernel.wout!=null)
							kernel.wout.close();
					}
					
					//training	
					main.trainingModel=f+"_Model";
					main.svmTraining(f+"_Kernel");					
				} 
				
				else{//run separately		
					
					if(args.length==5){
						kernel.startID=Integer.parseInt(args[3]);
						kernel.endID=Integer.parseInt(args[4]);
					}
					
					try {
						// The range is read before this line so the log name carries it.
						kernel.wout=new PrintWriter("output_"+args[2]+"_"+kernel.startID+"_"+kernel.endID);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					if(args.length==5){
						kernel.startID=Integer.parseInt(args[3]);
						kernel.endID=Integer.parseInt(args[4]);
					}
					
					//compute kernel					
					kernel.ComputeKernel(f+"_Kernel"+"_"+args[2]+"_"+kernel.startID+"_"+kernel.endID,args[2]);//start-end					
					kernel.wout.close();
				}
			}
			else if(args[0].compareTo("test")==0){//test model
				Kernel kernel=new Kernel();
				// An existing "_Test" file is reused as it is, which skips loading the graphs.
				if(!util_2.isFileExist(f+"_Test")){
					kernel=new Kernel(f+"svmlsMTrain.txt",f+"svmlsBTrain.txt");
					kernel.computeTest(f+"svmlsMTest.txt", f+"svmlsBTest.txt",f+"_Test");
				}
				//predicting
				main.trainingModel=f+"_Model";
				main.predictOutput=f+"_Predict";
				main.svmPredict(f+"_Test");
			}
			else if(args[0].compareTo("predict")==0){
				String fname=args[2];
				APIcallgraphs apiCallGraphs=new APIcallgraphs();
				// A null path is reported as a failure, and prediction is skipped.
				String path =apiCallGraphs.RunExtractCFG(fname);
				apiCallGraphs=null;
				util_2.UsageMemory();
				if(path==null)
					System.err.println("Creating the API call graph is failed!");
				else {
					System.err.println("Predicting...");
					
					Kernel kernel=new Kernel();	
					kernel.ComputeKernelDirect(path,f+"svmlsMTrain.txt", f+"svmlsBTrain.txt",null,f+"_Predict");
					System.out.print(args[2]+"\t");
					
					main.trainingModel=f+"_Model";
					main.predictOutput=f+"_output";
					main.svmPredict(f+"_Predict");
				}
			}
			
			else if(args[0].compareTo("kerneldirect")==0){
				System.err.println("Kernel direct...");
												
				// Exactly four arguments are needed: args[2] names a list file in the directory,
				// and args[3] is the kernel type, which also tags the output names.
				if(args.length==4){
					System.err.println(f+"\t"+args[2]+"\t"+args[3]);
					//compute kernel		
					Kernel kernel=new Kernel();	
					try {
						kernel.wout=new PrintWriter(f+"output"+args[3]);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					kernel.ComputeKernelDirectList(f+args[2],f+"svmlsMTrain.txt", f+"svmlsBTrain.txt",args[3],f+"_Kernel"+"_"+args[3]);
					kernel.wout.close();
				}
			}
			
		} catch (OutOfMemoryError e) {
			util_2.UsageMemory();
			e.printStackTrace();
		}
		System.err.println("Finish!");
	}
}
