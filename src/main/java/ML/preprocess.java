/*
 * Turns precomputed kernel matrices into LibSVM precomputed-kernel files and runs one-versus-rest
 * training and prediction for each family. It then folds the per-family scores into one score and
 * family per sample. The family list comes either from the lines the one-argument constructor
 * stores in line (ProcedureKernel, CheckMultiClasses) or from a file read inside GenerateKernel.
 * train and test wrap svm_train and predict, and every run writes the same MODEL file, so families
 * are handled strictly one after another. readOutput and writeOutput share the value and marked
 * lists that the callers pass in. Further routines add weighted sums to kernel entries (RDW), sum
 * two kernel files, or assemble a block matrix from three sources.
 */
package ML;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.util_2;

public class preprocess {
	/**
	 * Raw lines of the family list: column 0 is a family name, and ProcedureKernel reads a row
	 * boundary from another column; only the one-argument constructor fills it.
	 */
	List<String> line;
	public preprocess(String f) {
		try {
			line = new ArrayList<String>();
			FileReader reader = new FileReader(f);
			BufferedReader buffer = new BufferedReader(reader);
			String l;
			// Reading stops at end of file or at the first empty line, so lines after a blank line
			// are ignored; an IOException is printed and the lines read so far are kept.
			while((l = buffer.readLine())!= null && !l.isEmpty()){
				line.add(l);				
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Leaves line null, so ProcedureKernel and CheckMultiClasses cannot run on an instance built
	 * this way.
	 */
	public preprocess(){
		
	}
	public preprocess(String fKernel,String IDTrain,String IDTest,String outTrain,String outTest){
		// The train/test split is written as soon as the object is built; no field is set.
		this.GenerateKernel(fKernel,IDTrain,IDTest,outTrain, outTest);
	}
	
	/**
	 * generate Kernel matrix for each famaily.
	 * for Train data and Test data respectively
	 * @param fKernel : Full matrix kernel
	 * @param fileFam : list of families (family name in the first column)
	 * @param folder : folder containing samples in the same order of fKernel
	 * @param fileMap : mapping file of each sample to its family
	 */
	public void GenerateKernel(String fKernel, String fileFam, String folder,String fileMap){
		String[] lstMal = util_2.FilesInFolder(folder);
		Map<String,String> famMap = new HashMap<>();
		try {
			FileReader r = new FileReader(fileMap);
			BufferedReader b = new BufferedReader(r);	
			// Discards the header line, then reads sample-to-family pairs; a repeated sample name
			// replaces the earlier family.
			b.readLine();
			String l;
			while((l = b.readLine())!= null){
				String[] sp = l.split("\t");
				famMap.put(sp[0], sp[1]);
			}
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		List<String> lstFam = new ArrayList<>();
		
		try {
			FileReader r = new FileReader(fileFam);
			BufferedReader b = new BufferedReader(r);	
			String l;
			while((l = b.readLine())!= null ){
				String[] sp = l.split("\t");
				// Only the first column is kept; a family's position in this list is its index for
				// labels and writer arrays.
				lstFam.add(sp[0]);
				System.out.println(sp[0]);
			}
			r.close();					
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.out.println(lstFam.size());
		
		try{
			PrintWriter[] w = new PrintWriter[lstFam.size()];
			PrintWriter[] wt = new PrintWriter[lstFam.size()];
			for(int i = 0 ;i < w.length; i++){
				 // Two files per family in the working directory: one for training rows, one for
				 // test rows.
				 w[i] = new PrintWriter(lstFam.get(i)+ "_KernelMatrix");
				 wt[i] = new PrintWriter(lstFam.get(i)+ "_TestMatrix");
			}
			//open kernel matrix
			int n = 5549;
			// Fills a 5549 by 5549 matrix; lstMal needs at least that many entries, in matrix row
			// order.
			double[][] A = readDataOutput1(fKernel, n);
			
			// row counts only samples whose family is in the list, so skipped samples do not shift
			// the one-in-three split.
			int row = 0;
			for(int i = 0; i < n; i++){
				String mal = lstMal[i].substring(lstMal[i].lastIndexOf(File.separator)+1);
				mal = mal.replace("_API.txt", "");
				String fam = famMap.get(mal);
				int id = lstFam.indexOf(fam);
				if(id == -1) continue;
				for(int j = 0; j < w.length; j++){
					// every third sample goes to the test matrix
					PrintWriter out = w[j];
					// Kept samples 0, 3, 6 go to test as serials 1, 2, 3 (row/3+1). The others get
					// consecutive training serials: row 1 becomes 1, row 2 becomes 2, row 4
					// becomes 2*1+1=3, row 5 becomes 4.
					int index = 2*(row/3) +  row%3;
					if(row%3 == 0){ 
						out = wt[j]; index = row/3 + 1;
					}
					// Each family file gets every kept sample, labelled 1 for its own family and
					// -1 otherwise.
					if(j == id)out.print("1\t0:" + index);
					else out.print("-1\t0:" + index);
				}
				
				//print kernel information
				int col = 0;
				for(int k = 0; k < n; k++){
					mal = lstMal[k].substring(lstMal[k].lastIndexOf(File.separator)+1);
					mal = mal.replace("_API.txt", "");
					fam = famMap.get(mal);
					id = lstFam.indexOf(fam);
					if(id == -1) continue;
					for(int j = 0; j < w.length; j++){
						PrintWriter out = w[j];
						// col is numbered like row, so column keys match the training serials in
						// the 0: field.
						int index = 2*(col/3) + col%3 ;
						if(row%3 == 0){ 
							out = wt[j];
						}
						// Test rows also list only training columns (col%3 != 0), because a
						// precomputed kernel relates each row to the training samples.
						if(col%3 != 0)  out.print("\t" + index + ":" + A[i][k]);						
					}
					col++;
				}
				for(int j = 0 ; j < w.length; j++) {
					 PrintWriter out = w[j];
					 if(row%3 == 0) out = wt[j];
					 out.println();
				}
				row++;
			}
			for(int i = 0; i < w.length; i++){
				w[i].close();
				wt[i].close();
			}
			
			List<Double> value = new ArrayList<>();
			List<String> marked = new ArrayList<>();
			for(int i = 0; i < lstFam.size(); i++){
				String ftr = lstFam.get(i)+ "_KernelMatrix";
				// MODEL is overwritten for each family, so each family's training and prediction
				// must finish before the next family starts.
				String model = "MODEL";
				this.train(ftr, model);
				String ft = lstFam.get(i)+ "_TestMatrix";
				this.test(ft, model, "4500");
				// Adds this family's scores from the _output file into value and marked.
				readOutput(ft+ "_output", lstFam.get(i), value, marked);
			}
			
			this.writeOutput("Train_output0", value, marked);
			// Scores are reset but the families recorded in the first pass are kept, so the second
			// pass is compared against those families and can give a different result.
			for(int i = 0; i < value.size(); i++) value.set(i, 0.0);
			for(int i = 0; i < lstFam.size(); i++){
				String fam = lstFam.get(i);
				String fTest = lstFam.get(i)+ "_TestMatrix";
				this.readOutput(fTest+"_output", fam, value, marked);
			}
			this.writeOutput("Train_output1", value, marked);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private double[][] readDataOutput1(String fKernel, int n) throws IOException {
		FileReader r = new FileReader(fKernel);
		BufferedReader b = new BufferedReader(r);
		double[][] A = new double[n][n];
		String l; b.readLine();
		while((l = b.readLine())!= null ){
			String[] sp = l.split("\t");
			String[] sp1 = sp[1].split(":");
			// The second field holds the row serial as 0:X, and X-2 is the row index; column keys
			// are shifted by 2 in the same way, so serial 2 maps to index 0.
			int id1 = Integer.parseInt(sp1[1]) - 2;
			// Reading starts at the fourth field, so the third field is never stored. Example:
			// entry 5:0.7 on a line with 0:3 sets A[1][3] = 0.7.
			for(int j = 3; j < sp.length; j++){
				sp1 = sp[j].split(":");
				int id2 = Integer.parseInt(sp1[0]) - 2;
				A[id1][id2] = Double.parseDouble(sp1[1]);
			}
		}
		r.close();
		return A;
	}
	private double[][] readDataOutput(String fKernel, int n) throws IOException {
		FileReader r = new FileReader(fKernel);
		BufferedReader b = new BufferedReader(r);
		double[][] A = new double[n][n];
		String l;
		while((l = b.readLine())!= null ){
			String[] sp = l.split(":");
			if(sp[0].compareTo("0") == 0 || sp[1].compareTo("0") == 0) continue;
			int id1 = Integer.parseInt(sp[0]) - 1;
			int id2 = Integer.parseInt(sp[1]) - 1;
			A[id1][id2] = Double.parseDouble(sp[2]);
			A[id2][id1] = A[id1][id2];
		}
		r.close();
		return A;
	}
	
	/**
	 * split the full kernel matrix into a Train and a Test kernel matrix.
	 * @param fKernel : Full matrix kernel
	 * @param IDTrain : mapping file of ID for Train samples
	 * @param IDTest : mapping file of ID for test samples
	 * @param outTrain : Kernel matrix for train samples
	 * @param outTest : Kernel matrix for test samples 
	 */
	public void GenerateKernel(String fKernel, String IDTrain, String IDTest, String outTrain, String outTest){
		
		try {
			// Both ID lists must follow the row order of fKernel, and trainID must also follow the
			// order in which columns appear.
			List<Integer> trainID = this.getIDlist(IDTrain);
			List<Integer> testID = this.getIDlist(IDTest);
			PrintWriter wTrain = new PrintWriter(outTrain);
			PrintWriter wTest = new PrintWriter(outTest);
			FileReader r = new FileReader(fKernel);
			BufferedReader b = new BufferedReader(r);
			String l; int id1 = 0,id2 = 0;
			while((l = b.readLine())!= null ){
				String[] sp = l.split("\t");
				String[] tp = sp[1].split(":");
				int row = Integer.parseInt(tp[1]);
				// Rows whose serial is at or past the combined ID count are dropped.
				if(row >= trainID.size() + testID.size()) continue;
				PrintWriter w = null;
				// Each row is checked against the next unused train ID, then the next unused test
				// ID. id1 and id2 are incremented before printing, so serials start at 1. Every
				// row is labelled 1.
				if(id1 < trainID.size() && trainID.get(id1) == row){
					w = wTrain; id1++;
					w.print("1\t0:" + (id1));
				}
				else if(id2 < testID.size() && testID.get(id2) == row){
					w = wTest; id2++;
					w.print("1\t0:" + (id2));
				}
				else {
					// A row that matches neither expected ID means the ID lists and the kernel are
					// out of step; the values are printed and the program exits.
					System.err.println("ERR");
					System.err.println(row + "\t" + trainID.get(id1) + "\t" + testID.get(id2));
					System.exit(0);
				}
				
				int id = 0;
				// Scans from the third field up to, but not including, the last one. Only columns
				// equal to the next train ID are kept and renumbered from 1, so for trainID [4,
				// 7], columns 4 and 7 become 1 and 2.
				for(int i = 2 ; i < sp.length-1; i ++){
					tp = sp[i].split(":");
					int col = Integer.parseInt(tp[0]);
					if(id >= trainID.size() || trainID.get(id) != col) continue;
					double v = Double.parseDouble(tp[1]);
					id++;
					w.print("\t" + id + ":" + v);
				}
				w.println();
			}
			r.close();
			wTrain.close();
			wTest.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 *  Reading ID from file
	 * @param f: ID file
	 * @return  list of IDs in file order
	 */
	private List<Integer> getIDlist(String f){
		List<Integer> ret = new ArrayList<>();
		try {
			FileReader r = new FileReader(f);
			BufferedReader b = new BufferedReader(r);	
			String l;
			while((l = b.readLine())!= null ){
				String[] sp = l.split("\t");
				// The ID is the second tab-separated column; on a read error, the IDs gathered so
				// far are returned.
				Integer v = Integer.parseInt(sp[1]);
				ret.add(v);
			}
			r.close();
			return ret;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
		
	}
	
	void train(String fKernel, String output){
		// LibSVM options: -h 0 turns shrinking off and -t 4 selects a precomputed kernel, the
		// layout the writers above produce.
		String[] argv= {"-h","0","-t","4",fKernel,output};
		svm_train.main(argv);
	}
	
	void test(String fTest, String fModel, String n){
		String[] argv = {fTest, fModel,n};
		predict.prediction(argv);
	}

	
	
	/**
	 * Create kernel matrix and data in LibSVM format using a kernel data file. 
	 * @param KernelFile : data file for kernel model
	 * @param t : column of the family list holding the last row of each family
	 */
	void ProcedureKernel(String KernelFile,int t){
		
		try {
			PrintWriter[] w = new PrintWriter[line.size()];
			for(int i = 0; i < line.size(); i++){
				String f = KernelFile + "_" + line.get(i).split("\t")[0];
				w[i] = new PrintWriter(f);
			}
			FileReader reader = new FileReader(KernelFile);
			BufferedReader buffer = new BufferedReader(reader);			
			
			// r counts input lines; end is the current family's exclusive end row, read from
			// column t of its line.
			int r = 0;
			int id = 0;
			String tp = line.get(id);
			int end = 0;
			end =Integer.parseInt(tp.split("\t")[t]);
			String l;
			while((l = buffer.readLine())!= null ){
				if(r == end){
					id++;
					if(id < line.size()) tp = line.get(id);
					end =Integer.parseInt(tp.split("\t")[t]);
				}
				// Only the label before the first \t0: is replaced; the rest of the line is copied
				// unchanged.
				String[] sp = l.split("\t0:");
				for(int i = 0; i < line.size(); i++){
					if(i == id) sp[0] = "1";
					else sp[0] = "-1";
					w[i].println(sp[0] + "\t0:" + sp[1]);
				}
				r++;
			}
			
			reader.close();
			for(int i = 0; i < line.size(); i++){
				w[i].close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	void writeOutput(String f, List<Double> value, List<String> marked){
		try {
			// One line per sample, in sample order: its score, a tab, then its family.
			PrintWriter w = new PrintWriter(f);
			for(int i = 0 ; i < value.size(); i++){
				w.println(value.get(i) + "\t" + marked.get(i));
			}
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	void  readOutput(String f, String fam, List<Double> value, List<String> marked){
		try {
			FileReader r = new FileReader(f);
			BufferedReader b = new BufferedReader(r);
			String l; int c = 0;
			while((l = b.readLine())!= null ){
				// Line c is sample c. The first file read creates the entries. A later file
				// replaces an entry only with a strictly larger score from a family other than the
				// one recorded, so the recorded family cannot raise its own entry.
				if(l.isEmpty()) continue;
				double v = Double.parseDouble(l);
				if(c < value.size()){
					if(value.get(c) < v){
						if(marked.get(c).compareTo(fam) != 0){
							value.set(c, v); marked.set(c, fam);
						}
					}
				}else {
					value.add(v); marked.add(fam);
				}
				c++;
			}	
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void CheckMultiClasses(String train, String test){
		// Column 1 of each family line is its end row in the train file; column 2 is its end row
		// in the test file.
		this.ProcedureKernel(train, 1);
		this.ProcedureKernel(test, 2);
		
		List<Double> value = new ArrayList<>();
		List<String> marked = new ArrayList<>();
		
		for(int i = 0; i < line.size(); i++){
			String fam = line.get(i).split("\t")[0];
			String fKernel = train + "_" + fam;
			String model = "MODEL";
			this.train(fKernel, model);
			String fTest = test + "_" + fam;
			this.test(fTest, model, "2600");
			this.readOutput(fTest + "_output", fam, value,marked);
		}
		this.writeOutput(train + "_output0", value, marked);
		for(int i = 0; i < value.size(); i++)
			value.set(i, 0.0);
		for(int i = 0; i< line.size(); i++){
			String fam = line.get(i).split("\t")[0];
			String fTest = test + "_" + fam;
			this.readOutput(fTest + "_output", fam, value,marked);
		}
		this.writeOutput(train + "_output1", value, marked);
	}
	
	public void TrainAndPredict(String f, String train, String test){
		// Names are built by concatenation, so f works as a path prefix.
		String fKernel = f + train;
		String model = "MODEL";
		this.train(fKernel, model);
		String fTest = f + test;
		this.test(fTest, model, "1408");
	}
	
	public void runRDW(String f, int len, double lambda){
		this.RDWrun(f+"Convolution_train_Kernel", f+"Mtrain_outputRDW_3_0.8", f+"BTrain_outputRDW_3_0.8", len, lambda,f+ "Train");
		this.RDWrun(f+"Convolution_Test_Kernel", f+"Mtest_outputRDW_3_0.8", f+"BTest_outputRDW_3_0.8", len, lambda,f+ "Test");
		// Matches the name ComputeRDW writes for the train file.
		String fKernel  =  f+ "Train" + "_RDW_" + len + "_" + lambda;
		String model = "MODEL";
		this.train(fKernel, model);
		String fTest =f+ "Test" + "_RDW_" + len + "_" + lambda;
		this.test(fTest, model, "1408");
	}
	
	void RDWrun(String f,String f1, String f2, int len, double lambda, String output){
		this.ComputeRDW(f,f1,f2,len, lambda, output);
	}
	void ComputeRDW(String f,String f1, String f2,int len, double lambda, String output){
		try {
			// The first pass writes unscaled values to a temp file named only by len and lambda.
			PrintWriter w = new PrintWriter("temp"  + "_RDW_" + len + "_" + lambda);
			
			FileReader r = new FileReader(f);
			FileReader r1 = new FileReader(f1);
			BufferedReader b = new BufferedReader(r);
			BufferedReader b1 = new BufferedReader(r1);
			String l;
			int stop = 0;
			double K = 0, MaxValue = 0;
			while((l = b.readLine())!= null ){
				// At most 3228 rows of f are processed; any later rows are dropped.
				if(++stop > 3228) break;
				String[] sp = l.split("\t");
				w.print(sp[0] + "\t" + sp[1]);
				for(int i = 2; i < sp.length; i++){
					String[] tp = sp[i].split(":");
					int cID = Integer.parseInt(tp[0]);
					double v = Double.parseDouble(tp[1]);
					K = v;
					if(v != 0 ){
						// Nonzero entries with column ID above 701 are copied unchanged; zero
						// entries are written as 0.
						if(cID > 701){
							w.print("\t" + tp[0] + ":" + K);
							continue;
						}
						// continue with the second file once the first one is exhausted
						String l1 = b1.readLine();
						if(l1 == null){
							b1.close(); r1.close();
							r1 = new FileReader(f2);
							b1 = new BufferedReader(r1);
							l1 = b1.readLine();
						}
						v = this.getValue(l1, len, lambda);
					// MaxValue is the largest added term, not the largest sum, so scaled values
					// can exceed 1.
					if(v >MaxValue) MaxValue = v;
					K += v;
					}
					w.print("\t" + tp[0] + ":" + K);
					
				}
				w.println();
			}
			b.close();
			b1.close();
			r.close();
			r1.close();
			w.close();
			
			w = new PrintWriter(output  + "_RDW_" + len + "_" + lambda);
			r = new FileReader("temp"  + "_RDW_" + len + "_" + lambda);
			b = new BufferedReader(r);
			while((l = b.readLine())!= null ){				
				String[] sp = l.split("\t");
				w.print(sp[0] + "\t" + sp[1]);
				for(int i = 2; i < sp.length; i++){
					String[] tp = sp[i].split(":");
					double v = Double.parseDouble(tp[1]);
					// If no term was added, MaxValue is still 0 and the division gives infinite or
					// NaN values.
					K = v/MaxValue;
					w.print("\t" + tp[0] + ":" + K);
				}
				w.println();
			}
			w.close();
			b.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	private double getValue(String s, int len, double lambda){
		// The part before the first colon is skipped, and term i is weighted by lambda^i for i up
		// to len. Example: x:2:3:4 with len 2 and lambda 0.8 gives 2*0.8 + 3*0.64 = 3.52.
		String[] sp = s.split(":");
		double ret = 0;
		for(int i = 1; i < sp.length && i <= len; i++){
			double v = Double.parseDouble(sp[i]);
			ret += v*Math.pow(lambda,i);
		}
		
		return ret;
	}
	public void HisCon(String fHis, String Con){
		try {
			FileReader r = new FileReader(fHis);
			FileReader t = new FileReader(Con);
			PrintWriter w = new PrintWriter(fHis + "_Con");
			BufferedReader b = new BufferedReader(r);
			BufferedReader v = new BufferedReader(t);
			String l;
			while((l = b.readLine())!= null ){
				// The two files are read line by line together, so lines and fields must line up.
				// The second file needs at least as many lines and fields, and the first file's
				// column keys are kept. Example: 3:0.5 plus 3:0.25 is written as 3:0.75.
				String k = v.readLine();
				String[] sp = l.split("\t");
				String[] st = k.split("\t");
				w.print(sp[0] + "\t" + sp[1]);
				for(int i = 2; i < sp.length; i++){
					String[] tp = sp[i].split(":");
					double value = Double.parseDouble(tp[1]);
					String[] tt = st[i].split(":");
					double valuet = Double.parseDouble(tt[1]);
					value += valuet;
					w.print("\t" + tp[0] + ":" + value);					
				}
				w.println();
			}
			r.close();
			t.close();
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	public void tempProcess(){
		String malMal = "H:\\temp\\run\\unpack2\\TrainData\\MalConVo\\outputTrainMatrix";
		String benMal = "H:\\temp\\run\\unpack\\TempData\\MalBenCon\\outputData01";
		String benBen = "H:\\workspace\\Tool\\svmDemo\\TrainData\\1720Ben1720MalCon\\outputTrainMatrix";
		int N = 7269;
		int npBen = 1720;
		
		double[][] A = new double[N][N];
		
		// Blocks are filled in turn: indices below npBen from benBen, the cross block from benMal
		// on both sides, and the remaining block from malMal.
		A = tempProcessbenBen(benBen, npBen, A);
		A = tempProcessbenMal(benMal, npBen, A);
		A = tempProcessmalMal(malMal,npBen,A);
		
		try {
			PrintWriter w = new PrintWriter("_KernelMatrix");
			for(int i = 0 ; i < N; i++){
				// Rows below npBen are labelled -1 and the rest 1; every row lists all N columns
				// with 1-based keys.
				if(i < npBen) w.print("-1" +  "\t0:" + (i+1));
				else w.print("1" +  "\t0:" + (i+1));
				for(int j = 0; j < N; j++)
					w.print("\t" + (j+1) + ":" + A[i][j]);
				w.println();
			}
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private double[][] tempProcessmalMal(String malMal, int n, double[][] a) {
		try {
			FileReader r = new FileReader(malMal);
			BufferedReader b = new BufferedReader(r);
			String l;int row = 0;
			while((l = b.readLine())!= null ){
				// skip the header line
				if(row == 0) {
					row++;
					continue;
				}
				String[] sp = l.split("\t");
				for(int i = 1; i < sp.length; i++){
					a[n+row-1][n+i-1] = Double.parseDouble(sp[i]);
				}
				row++;
			}
			r.close();
			return a;
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return a;
	}
	private double[][] tempProcessbenMal(String benMal, int n, double[][] a) {
		try {
			FileReader r = new FileReader(benMal);
			BufferedReader b = new BufferedReader(r);
			String l;
			while((l = b.readLine())!= null ){
				if(l.isEmpty()) continue;
				String[] sp = l.split(":");
				// Each line is a:b:v. b indexes the first block directly, a is offset by n into
				// the second block, and v is written to both symmetric cells.
				int id1 = Integer.parseInt(sp[1]);
				int id2 = Integer.parseInt(sp[0]) + n;
				double v = Double.parseDouble(sp[2]);
				a[id1][id2] = v;
				a[id2][id1] = v;
			}
			r.close();	
			return a;
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return a;
	}
	private double[][] tempProcessbenBen(String benBen, int n, double[][] a) {
		try {
			FileReader r = new FileReader(benBen);
			BufferedReader b = new BufferedReader(r);
			String l;
			int row = 0;
			// Reads at most n rows and n columns, starting at column 0, into the top-left block.
			while((l = b.readLine())!= null && row < n){
				String[] sp = l.split("\t");
				for(int i = 0; i < n && i < sp.length; i++)
					a[row][i] = Double.parseDouble(sp[i]);
				
				row++;
			}	
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return a;
	}
	

}
