package ML;

import CFGs.APIcallgraphs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tfidf.GraphTFIDF;
import util.util_2;

public class main {
	public static final String tempPath=  "TempData"+File.separator;
	public static final String trainPath=  "TrainData"+File.separator;
	public static String trainingModel=trainPath+"trainingModel";
	public static String predictOutput="predictOutput";

	/**
	 * readRDWConf overwrites this with the value saved at training time.
	 */
	public static Integer T=3;//max length of the common walks
	public static Double lambda=0.4;//lambda valued used to control the importance of length of walks
	
	static String BenData="BenDataL";
	static String MalData="MalDataL";
	static String[] listB;
	static String[] listM;
	static String PB;
	static String PM;
	
	/**
	 * Calculate the graph kernels of the graphs in a folder 
	 * @param dir0 - the folder contains all graphs
	 * @param output - output filename (contains calculated kernel value of each pair of graph)
	 */
	static int computeKernel(String dir0, String output){
		// Only the upper triangle (j starting at i) is computed. With 3 graphs that is 6 pairs:
		// 0:0, 0:1, 0:2, 1:1, 1:2, 2:2.
		String[] dir1=getList(dir0);
	       Kernel ker=new Kernel();
	       ker.len=T;
	       ker.lambda=lambda;
	       PrintWriter wout;
	       try {
	    	ker.wout=new PrintWriter(output+"_raw");
			wout = new PrintWriter(output);
			for(int i=0;i<dir1.length;i++)
				for(int j=i;j<dir1.length;j++){
					// The raw file gets the same "i:j" prefix, then whatever the kernel writes for
					// the pair, then a newline.
					ker.wout.print(i+":"+j);
					double value=ker.computeRDW(dir1[i], dir1[j]);
		    	    wout.println(i+":"+j+":"+value);
		    	    ker.wout.println();
		    	    System.err.print(i+"."+j+"|");
				}
			wout.close();
			ker.wout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return dir1.length;
	}

	/**
	 * Calculate the graph kernels of the graphs across two folders : one graph in dir1, the other in dir2
	 * @param dir1 - the folder contains all graphs
	 * @param dir2 - the folder contains all graphs of the second set
	 * @param output - output filename (contains calculated kernel value of each pair of graph)
	 */
	static int computeKernel(String dir1, String dir2, String output){
		String[] fileList1=getList(dir1);
		String[] fileList2=getList(dir2);
	       Kernel ker=new Kernel();
	       ker.len=T;
	       ker.lambda=lambda;

	       PrintWriter wout;
	       try {
	    	ker.wout=new PrintWriter(output+"_raw");
			wout = new PrintWriter(output);
			for(int i=0;i<fileList1.length;i++)
				for(int j=0;j<fileList2.length;j++){
					ker.wout.print(i+":"+j);
					double value=ker.computeRDW(fileList1[i], fileList2[j]);
		    	    wout.println(i+":"+j+":"+value);
		    	    ker.wout.println();
		    	    System.err.print(i+"."+j+"|");
				}
			wout.close();
			ker.wout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The count of the second folder is returned. In test mode that gives the number of benign
		// or malware training graphs.
		return fileList2.length;
	}

	private static String[] getList(String dir1) {
		// Lists loaded by readRDWConf replace the directory listing for the two training folders,
		// with or without a trailing separator. This keeps test-matrix columns in the same order
		// as the rows of the trained model.
		if(listB!=null && (dir1.endsWith(tempPath+"data1") || dir1.endsWith(tempPath+"data1"+File.separator)))
			return listB;
		if(listM!=null && (dir1.endsWith(tempPath+"data2") || dir1.endsWith(tempPath+"data2"+File.separator)))
			return listM;
		return util_2.FilesInFolder(dir1);
	}
	
	/**
	 * Calculate the graph kernels of each pair of graph in two zip (or folder)
	 * @param BenData1 -- the zip file contains all graphs of benware
	 * @param MalData1 -- the zip file contains all graphs of malware
	 */
	public static void computeTrainKernelOutput(String BenData1, String MalData1){
		System.err.println("Waiting for preparing training data...");
		String Bdir = tempPath+"data1";
		String Mdir = tempPath+"data2";
		if(!util_2.isFileExist(Bdir))
		    util_2.unzip(BenData1, Bdir);
		if(!util_2.isFileExist(Mdir))
		    util_2.unzip(MalData1, Mdir);
		int nBen=computeKernel(Bdir, tempPath+"outputData1");
		// nMal gets the malware count here and again on the next line. The result does not change.
		int nMal=computeKernel(Bdir, Mdir, tempPath+"outputData12");
		nMal=computeKernel(Mdir, tempPath+"outputData2");
		computeKernel(nBen, nMal, tempPath+"outputData1", tempPath+"outputData2", tempPath+"outputData12");
	}

	/**
	 * Use the multi-tasks method to speed up
	 * @param BenData1 -- the zip file contains all graphs of benware
	 * @param MalData1 -- the zip file contains all graphs of malware
	 */
	public static void computeTrainKernelOutputParallel(String BenData1, String MalData1){
		System.err.println("Waiting for preparing training data...");
		String Bdir = tempPath+"data1";
		String Mdir = tempPath+"data2";
		if(!util_2.isFileExist(Bdir))
		    util_2.unzip(BenData1, Bdir);
		if(!util_2.isFileExist(Mdir))
		    util_2.unzip(MalData1, Mdir);
		// Old result files are removed so stale pairs cannot be read into the matrix.
		util_2.deleteFolder(tempPath+"outputData1");
		util_2.deleteFolder(tempPath+"outputData2");
		util_2.deleteFolder(tempPath+"outputData12");
		int nBen=getList(Bdir).length;
		int nMal=getList(Mdir).length;
		// If the folder exists but is empty, it is unpacked again and counted directly.
		if(nBen==0){
		    util_2.unzip(BenData1, Bdir);
		    nBen=util_2.FilesInFolder(Bdir).length;
		}
		if(nMal==0){
		    util_2.unzip(MalData1, Mdir);
		    nMal=util_2.FilesInFolder(Mdir).length;
		}

		// There is one thread per task. invokeAll blocks until all three files are written, which
		// computeKernel below depends on.
		ExecutorService executor = Executors.newFixedThreadPool(3);
		List<myCallable> myCallableLs=new ArrayList<>();
        myCallableLs.add(new myCallable(Bdir, tempPath+"outputData1",1));
        myCallableLs.add(new myCallable(Bdir, Mdir, tempPath+"outputData12"));
        myCallableLs.add(new myCallable(Mdir, tempPath+"outputData2",0));
        try {
			executor.invokeAll(myCallableLs);
	        executor.shutdown();			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	    System.err.println("#Ben:"+nBen+" #Mal:"+nMal);
		computeKernel(nBen, nMal, tempPath+"outputData1", tempPath+"outputData2", tempPath+"outputData12");
	}

	/**
	 * Calculate the graph kernels of each pair of graphs in the test and training set 
	 * @param n -- the number of test samples
	 * @param testData -- the test data folder
	 * @param BenData1 -- the zip file contains all training graphs of benware
	 * @param MalData1 -- the zip file contains all training graphs of malware
	 */
	public static void computeTestKernelOutput(int n, String testData, String BenData1, String MalData1){
		System.err.println("Waiting for preparing test data...");
		String Bdir = tempPath+"data1";
		String Mdir = tempPath+"data2";
		if(!util_2.isFileExist(Bdir))
		    util_2.unzip(BenData1, Bdir);
		if(!util_2.isFileExist(Mdir))
		    util_2.unzip(MalData1, Mdir);
		int nBen=computeKernel(testData, Bdir, tempPath+"outputData01");
		int nMal=computeKernel(testData, Mdir, tempPath+"outputData02");
	    computeKernel(n,nBen, nMal, tempPath+"outputData01", tempPath+"outputData02");
	}
	
	/**
	 * Compute the graph kernels of each pair of graphs in the test and training set 
	 * Use the multi-tasks method to speed up
	 * @param n -- the number of test samples
	 * @param testData -- the test data folder
	 * @param BenData1 -- the zip file contains all training graphs of benware
	 * @param MalData1 -- the zip file contains all training graphs of malware
	 */
	public static void computeTestKernelOutputParallel(int n, String testData, String BenData1, String MalData1){
		System.err.println("Waiting for preparing test data...");
		String Bdir = tempPath+"data1";
		String Mdir = tempPath+"data2";
		if(!util_2.isFileExist(Bdir))
		    util_2.unzip(BenData1, Bdir);
		if(!util_2.isFileExist(Mdir))
		    util_2.unzip(MalData1, Mdir);
		util_2.deleteFolder(tempPath+"outputData01");
		util_2.deleteFolder(tempPath+"outputData02");
		int nBen=getList(Bdir).length;
		int nMal=getList(Mdir).length;
		if(nBen==0){
		    util_2.unzip(BenData1, Bdir);
		    nBen=util_2.FilesInFolder(Bdir).length;
		}
		if(nMal==0){
		    util_2.unzip(MalData1, Mdir);
		    nMal=util_2.FilesInFolder(Mdir).length;
		}
		
		int processors = Runtime.getRuntime().availableProcessors();
		// One processor is left free, but at least one thread is used. Only two tasks are
		// submitted.
		ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, processors-1));
		List<myCallable> myCallableLs=new ArrayList<>();
        myCallableLs.add(new myCallable(testData, Bdir, tempPath+"outputData01"));
        myCallableLs.add(new myCallable(testData, Mdir, tempPath+"outputData02"));
        try {
    	    System.err.println("Waiting for computing kernel...");
			executor.invokeAll(myCallableLs);
	        executor.shutdown();			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	    System.err.println("#Ben:"+nBen+" #Mal:"+nMal);
	    computeKernel(n, nBen, nMal, tempPath+"outputData01", tempPath+"outputData02");
	}

	/**
	 * Calculate the graph kernels of each pair of graphs in the test and training set 
	 * @param nTest -- the number of test samples
	 * @param nBen -- the number of training graphs of benware
	 * @param nMal -- the number of training graphs of malware
	 * @param in1 -- calculated file between test-set and benware
	 * @param in2 -- calculated file between test-set and malware
	 */
	private static void computeKernel(int nTest, int nBen, int nMal, String in1, String in2){
    	int N=nBen+nMal;
        int M=nTest;
        Double[][] A=new Double[M][N];
    	try{
	        FileReader reader = new FileReader(in1);
	        BufferedReader buffer=new BufferedReader(reader);
	        String line;
	        String[] tt;
	        int i,j;
	        while((line=buffer.readLine())!=null){
	        	tt=line.split(":");
	        	i=Integer.parseInt(tt[0]);
	        	// Result files may list more test graphs than n. Rows at or above M are dropped,
	        	// while M larger than the file count leaves rows of nulls that print as "null".
	        	if(i>=M) continue;
	        	j=Integer.parseInt(tt[1]);
	        	A[i][j]=Double.parseDouble(tt[2]);
	        }
	        reader.close();

	        reader = new FileReader(in2);
	        buffer=new BufferedReader(reader);
	        while((line=buffer.readLine())!=null){
	        	tt=line.split(":");
	        	i=Integer.parseInt(tt[0]);
	        	if(i>=M) continue;
	        	// Malware columns are shifted by nBen, so the test matrix uses the same column
	        	// layout as the training matrix: benign 0..nBen-1, then malware.
	        	j=nBen+Integer.parseInt(tt[1]);
	        	A[i][j]=Double.parseDouble(tt[2]);
	        }
	        reader.close();
	        
	        PrintWriter w=new PrintWriter(tempPath+"outputTestMatrix");
	        for(i=0;i<M;i++){
	        	for(j=0;j<N;j++)
	        		w.print(A[i][j]+"\t");
	        	w.println();
	        }
	        w.close();
	        
	        w=new PrintWriter(tempPath+"outputTestSVM");
	        for(i=0;i<M;i++){
	        	// The label is 0 because test classes are unknown. The "0:<i+1>" entry is the
	        	// 1-based serial that a precomputed kernel row needs.
	        	w.print("0\t0:"+(i+1));
	        	for(j=0;j<N;j++)
	        		w.print("\t"+(j+1)+":"+A[i][j]);
	        	w.println();
	        }
	        w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Calculate the graph kernels of each pair of graphs in the training set 
	 * @param nBen -- the number of training graphs of benware
	 * @param nMal -- the number of training graphs of malware
	 * @param in1 -- calculated file between benware
	 * @param in2 -- calculated file between malware
	 * @param in12 -- calculated file between benware and malware
	 */
	private static void computeKernel(int nBen, int nMal, String in1, String in2, String in12){
    	// Benign graphs take indices 0..nBen-1 and malware nBen..N-1. Each input line has the form
    	// "i:j:value". Any cell not given by the files stays null and prints as "null".
    	int N=nBen+nMal;
        Double[][] A=new Double[N][N];
    	try{
	        FileReader reader = new FileReader(in1);
	        BufferedReader buffer=new BufferedReader(reader);
	        String line;
	        String[] tt;
	        int i,j;
	        while((line=buffer.readLine())!=null){
	        	tt=line.split(":");
	        	i=Integer.parseInt(tt[0]);
	        	j=Integer.parseInt(tt[1]);
	        	A[i][j]=Double.parseDouble(tt[2]);
	        	// Same-folder files hold only pairs with i <= j, so each value is mirrored to keep
	        	// A symmetric.
	        	A[j][i]=A[i][j];
	        }
	        reader.close();

	        reader = new FileReader(in12);
	        buffer=new BufferedReader(reader);
	        while((line=buffer.readLine())!=null){
	        	tt=line.split(":");
	        	i=Integer.parseInt(tt[0]);
	        	j=nBen+Integer.parseInt(tt[1]);
	        	A[i][j]=Double.parseDouble(tt[2]);
	        	A[j][i]=A[i][j];
	        }
	        reader.close();
	        
	        reader = new FileReader(in2);
	        buffer=new BufferedReader(reader);
	        while((line=buffer.readLine())!=null){
	        	tt=line.split(":");
	        	i=nBen+Integer.parseInt(tt[0]);
	        	j=nBen+Integer.parseInt(tt[1]);
	        	A[i][j]=Double.parseDouble(tt[2]);
	        	A[j][i]=A[i][j];
	        }
	        reader.close();
	        
	        util_2.createFolder(trainPath);
	        PrintWriter w=new PrintWriter(trainPath+"outputTrainMatrix");
	        for(i=0;i<N;i++){
	        	for(j=0;j<N;j++)
	        		w.print(A[i][j]+"\t");
	        	w.println();
	        }
	        w.close();
	        
	        w=new PrintWriter(trainPath+"outputTrainSVM");
	        for(i=0;i<N;i++){
	        	if(i<nBen)
	        		w.print("-1\t0:"+(i+1));
	        	else
	        		w.print("1\t0:"+(i+1));
	        	for(j=0;j<N;j++)
	        		w.print("\t"+(j+1)+":"+A[i][j]);
	        	w.println();
	        }
	        w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Train the SVM-Classifier from given training set
	 * @param trainSvmData -- training data files 
	 */
    public static void svmTraining(String trainSvmData) {
    	System.err.println("Waiting for svm training...");
        // "-t 4" selects a precomputed kernel in the LIBSVM options, which is why each data row
        // carries "0:<serial>" before the kernel values.
        String[] argv = {"-h", "0", "-t", "4", trainSvmData, trainingModel};
		try {
			util_2.createFolder(tempPath);
			PrintStream fout=new PrintStream(tempPath+"tempOut");
	        PrintStream std=System.out;
	        // Training output goes to a scratch file, and standard output is restored right after.
	        System.setOut(fout);
			svm_train.main(argv);
	        System.setOut(std);
	        fout.close();
			util_2.deleteFolder(tempPath+"tempOut");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Predict by using the SVM-classifier
     * @param testSvmData -- test data files
     */
    public static void svmPredict(String testSvmData) {    	
    	System.err.println("Waiting for svm predicting...");
        String[] argv = {testSvmData, trainingModel, predictOutput};
        svm_predict.main_run(argv);
    }

    /**
     * Compute the kernels of graphs in the training data and train a SVM-model
     * @param BenData1 --the zip file contains all training graphs of benware
     * @param MalData1 --the zip file contains all training graphs of malware
     */
    public static void svmTraining(String BenData1, String MalData1) {
    	// Order matters. The kernel files must exist before training, and the configuration is
    	// saved from the unpacked folders afterwards.
    	computeTrainKernelOutputParallel(BenData1, MalData1);
    	svmTraining(trainPath+"outputTrainSVM");
    	saveRDWConf(BenData1, MalData1);
    }
    
    private static void saveRDWConf(String BenData, String MalData) {
    	System.err.println("Waiting for saving configuration...");
    	try {
			// File layout is BenData, MalData, T, lambda, the benign count with names, then the
			// malware count with names. Names drop the directory and "_API.txt". readRDWConf reads
			// back in exactly this order.
			PrintWriter w=new PrintWriter(trainPath+"rdwConfigure");
			w.println(BenData);
			w.println(MalData);
			w.println(T);
			w.println(lambda);
			String[] f=util_2.FilesInFolder(tempPath + "data1");
			w.println(f.length);
			for(int i=0;i<f.length;i++){
				String name=f[i].substring(1+f[i].lastIndexOf(File.separator));
				name=name.replace("_API.txt", "");
				w.println(name);
			}

			f=util_2.FilesInFolder(tempPath + "data2");
			w.println(f.length);
			for(int i=0;i<f.length;i++){
				String name=f[i].substring(1+f[i].lastIndexOf(File.separator));
				name=name.replace("_API.txt", "");
				w.println(name);
			}
			
			w.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static void readRDWConf() {
    	System.err.println("Reading configuration....");		
    	try{
	        FileReader reader=new FileReader(trainPath+"rdwConfigure");
	        BufferedReader buffer=new BufferedReader(reader);
	        String line;
	        BenData=buffer.readLine();
			MalData=buffer.readLine();
	        line=buffer.readLine();
	        T=Integer.parseInt(line);
	        line=buffer.readLine();
	        lambda=Double.parseDouble(line);

	        line=buffer.readLine();
	        int n=Integer.parseInt(line);
	        // Paths are rebuilt under TempData/data1 from the stored names. A missing or extra
	        // line shifts every later field.
	        listB=new String[n];
			for(int i=0;i<n;i++){
				line=buffer.readLine().trim();
				listB[i]=tempPath+"data1"+File.separator+line+"_API.txt";
			}

	        line=buffer.readLine();
	        n=Integer.parseInt(line);
	        listM=new String[n];
			for(int i=0;i<n;i++){
				line=buffer.readLine().trim();
				listM[i]=tempPath+"data2"+File.separator+line+"_API.txt";
			}
			
	        reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compute the graph kernel of each pair of graphs of the test and training data
	 * @param n -- the number of test samples
	 * @param testFolder -- the test data 
	 */
    public static void svmTest(Integer n, String testFolder) {
    	// This must run first. It restores T and lambda from training, so test kernels use the
    	// same walk length and weight, and it fills listB/listM so training order is reproduced.
    	readRDWConf();
    	computeTestKernelOutputParallel(n, testFolder, BenData, MalData);
        svmPredict(tempPath+"outputTestSVM");
        getPredict(n, testFolder);
    }
    
    public static int disassemblingAPK(String dirIn, String dirOut) {
		String[] f=util_2.FilesInFolder(dirIn,null);
		// dirOut is emptied first so graphs from an earlier run do not join the new test set.
		if(util_2.isFileExist(dirOut))
			util_2.emptyFolder(dirOut);
		else util_2.createFolder(dirOut);
		int t=0;
		PrintStream std=System.err;
		try {
	    	System.err.println("Waiting for disassemling APK...");
			if(f.length>1){
				System.err.print("#APK files:"+f.length);
				System.err.println("\tIt may take a few minutes.");
			}
			PrintStream fout=new PrintStream(tempPath+"tempOut");
	        // Per-file messages from extraction go to a scratch file, and the console stream is
	        // put back after the loop.
	        System.setErr(fout);
			for(int i=0;i<f.length;i++){
		        System.err.println("Disassembling "+f[i]);
		        APIcallgraphs a=new APIcallgraphs();
		        a.closure=true;
		        int ret=a.RunExtractCFG(f[i], dirOut);
		        if(ret<0)
		        	System.err.println(f[i]+" failed at creating the API call graph.");
		        else
		        	t++;
			}
	        System.setErr(std);
			fout.close();
			System.out.println("Success/total:"+t+"/"+f.length);
			// Only successful extractions are counted. svmCheckAPK uses this as the number of test
			// samples.
			return t;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
     * Disassemble apps and check
     * @param folder -- the folder contains test apk files
     */
	public static void svmCheckAPK(String folder) {
		String path=tempPath+"temp";
		int n=disassemblingAPK(folder, path);
		svmTest(n, path);
	}

	private static void getPredict(Integer n, String testFolder) {
		System.err.println("Result...");
		int nNeg=0;
		int nPos=0;
		try {
			String[] f=util_2.FilesInFolder(testFolder);
	        FileReader reader = new FileReader(predictOutput);
	        BufferedReader buffer=new BufferedReader(reader);
	        String line;
	        
	        int i=0;
	        // Predictions pair with test files by position in the listing and stop at whichever
	        // runs out first. This relies on the listing order matching the order used for the
	        // kernel rows.
	        while((line=buffer.readLine())!=null && i<f.length){
	        	Double value=Double.parseDouble(line);
				String name=f[i].substring(1+f[i].lastIndexOf(File.separator));
				// A negative decision means benign (training label -1). Zero and above counts as
				// malicious.
				if(value<0.0){
					nNeg++;
					System.out.println(name.replace("_API.txt", "")+" is benign.");
				}
				else {
					nPos++;
					System.out.println(name.replace("_API.txt", "")+" is malicious!");
				}
				i++;
	        }
	        reader.close();
			System.out.println("#Mal="+nPos+" #Ben="+nNeg+" Total="+(nNeg+nPos));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    private static void svmClear() {
    	System.err.println("Waiting for cleaning data...");
        util_2.deleteFolder(tempPath);
        util_2.deleteFolder(trainPath);
    }

	private static void svmUsage() {
		System.out.println("Commands:");			
		System.out.println("MADLIRA SVM train <Options>");
			System.out.println(" \tCompute the classifier for given training data.");
			System.out.println("\t\t-T <T>: max length of the common walks (default value = 3).");
			System.out.println("\t\t-l <lambda>: lambda value to control the importance of length of walks (default value = 0.4).");
			System.out.println("\t\t-B <filename>: the archive file contains all graphs of training benwares.");
			System.out.println("\t\t-M <filename>: the archive file contains all graphs of training malwares.");
		System.out.println();
		System.out.println("MADLIRA SVM check <Options>");
			System.out.println(" \tCheck malicious behaviors in the applications in a folder.");
			System.out.println("\t\t-S <foldername>: the folder contains all apk files.");
		System.out.println();
		System.out.println("MADLIRA SVM test <Options>");
			System.out.println(" \tTest the classifier for given graph data.");
			System.out.println("\t\t-S <foldername>: the folder contains all graphs of test data.");
			System.out.println("\t\t-n <n>: the number of test samples.");
		System.out.println();
		System.out.println("MADLIRA SVM clear");
			System.out.println(" \tClean all training data.");
	}
	
	/**
	 * -1 means no command was given, and usage is printed.
	 */
	static Integer options=-1;
	static String source="testSrc";
	static Integer n=5;

	static void readOption(String[] arg) {
		// An option taking a value consumes the next argument, so a trailing flag with no value
		// throws. Unknown words are skipped, and the last command word decides options.
		int i=0;
		while(i<arg.length){
			switch(arg[i]){
			case "-T":
				T=Integer.parseInt(arg[i+1]);
				i++;
				break;
			case "-l":
				lambda=Double.parseDouble(arg[i+1]);
				i++;
				break;
			case "-B":
				BenData=arg[i+1];
				i++;
				break;
			case "-M":
				MalData=arg[i+1];
				i++;
				break;
			case "train":
				options=1;
				break;
			case "-S":
				source=arg[i+1];
				i++;
				break;
			case "-n":
				n=Integer.parseInt(arg[i+1]);
				i++;
				break;
			case "check":
				options=3;
				break;
			case "test":
				options=2;
				break;
			case "-PB":
				PB=arg[i+1];
				i++;
				break;
			case "-PM":
				PM=arg[i+1];
				i++;
				break;
			case "packAPK":
				options=4;
				break;
			case "packGraph":
				options=5;
				break;
			case "clear":
				options=6;
				break;
			}
			i++;
		}
	}
	
	static void svmPackAPK() {
		System.err.println("Waiting for packing training data...");
		disassemblingAPK(PB,tempPath+"B");
		util_2.zipfile(BenData, tempPath+"B");
		disassemblingAPK(PM,tempPath+"M");
		util_2.zipfile(MalData, tempPath+"M");
	}

	static void svmPackGraph() {
		System.err.println("Waiting for packing training data...");
		util_2.Rename(PB, "B", "_API.txt");
		util_2.zipfile(BenData, PB);
		util_2.Rename(PM, "M", "_API.txt");
		util_2.zipfile(MalData, PM);
	}
	
	public static void svm(String[] args) {
		readOption(args);
		switch(options){
		case 1:
	        svmTraining(BenData, MalData);
	        break;
		case 2:
            svmTest(n, source);
			break;
		case 3:
			svmCheckAPK(source);
			break;
		case 4:
			svmPackAPK();
			break;
		case 5:
			svmPackGraph();
			break;
		case 6:
			svmClear();
			break;
		default:
			svmUsage();
		}
		System.out.println("--------");
	}

	private static void tfidfUsage() {
		System.out.println("Commands:");
		System.out.println("TFIDF train <Options>");
			System.out.println(" \tCompute the specifications of each malware family.");
			System.out.println("\t\t-B <foldername>: the folder contains all graphs of training benwares.");
			System.out.println("\t\t-M <foldername>: the folder contains one folder of graphs per malware family.");
		System.out.println();
		System.out.println("TFIDF check <Options>");
			System.out.println(" \tCheck malicious behaviors in the applications in a folder.");
			System.out.println("\t\t-S <foldername>: the folder contains all apk files.");
		System.out.println();
		System.out.println("TFIDF test <Options>");
			System.out.println(" \tTest the specifications for given graph data.");
			System.out.println("\t\t-S <foldername>: the folder contains all graphs of test data.");
	}

	public static void tfidf(String[] args) {
		readOption(args);
		switch(options){
		case 1:
			new GraphTFIDF().tfidfTraining(BenData, MalData);
			break;
		case 2:
			new GraphTFIDF().tfidfTest(source);
			break;
		case 3:
			new GraphTFIDF().checkAPK(source);
			break;
		default:
			tfidfUsage();
		}
		System.out.println("--------");
	}

	/**
	 * The first word chooses the classifier: TFIDF, else SVM.
	 */
	public static void main(String[] args) {
		if(args.length>0 && args[0].equals("TFIDF"))
			tfidf(args);
		else
			svm(args);
	}
}
