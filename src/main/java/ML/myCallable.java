/*
 * Runs one main.computeKernel call as a task and returns its result in slot 0; a null second input
 * selects the two-argument overload.
 */
package ML;

import java.util.concurrent.Callable;

class myCallable implements Callable<Integer[]> {
	private String InputData1;
	private String InputData2;
	private String outputData;
	
	private int c;
	
	public myCallable(String data,String output,int c){
		InputData1=data;
		InputData2=null;
		outputData=output;
		this.c=c; 
	}
	
	public myCallable(String data1, String data2, String output){
		InputData1=data1;
		InputData2=data2;
		outputData=output;
	}
	
	
	@Override
	public Integer[] call() throws Exception {
		Integer[] ret;
		// Only the first constructor sets c, and c==1 adds an unfilled second slot.
		if(c==1) ret=new Integer[2];
		else ret=new Integer[1];
		
		
		if(InputData2==null) ret[0]=main.computeKernel(InputData1,outputData);
		else ret[0]=main.computeKernel(InputData1,InputData2,outputData);
		return ret;
	}
}
