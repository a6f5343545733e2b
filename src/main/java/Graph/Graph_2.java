package Graph;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class Graph_2 {
	
	public  Map<String,Double> Nodes = new HashMap();
	
	// source --> Map(destination -> value)
	public  Map<String,Map<String,Double>> Edges = new HashMap();
	
	/**
	 * These count lines read, not distinct entries. A repeated key overwrites its weight but is
	 * still counted.
	 */
	double nEdges;
	double nNodes;
	
	public Graph_2(String fname){
		
		// Either data file's name may be passed. "x_API.txt" becomes "x", then "x_API.txt" and
		// "x_Edges.txt" are both read.
		if(fname.contains("_API.txt"))fname=fname.replace("_API.txt", "");
		if(fname.contains("_Edges.txt"))fname=fname.replace("_Edges.txt", "");
		
		nNodes = loadNodes( fname, Nodes);
		
		nEdges = loadEdges( fname, Edges);
		
	}
	
	public double getNumNodes(){
		return nNodes;
	}
	
	public double getNumEdges(){
		return nEdges;
	}
	
	/**
	 * Sums g's weights over nodes present in both graphs. E.g. this {a,b} and g {a:2,c:5} give 2.
	 */
	public double Convolution(Graph_2 g){
		double ret = 0;
		
		Map<String,Double> n = g.Nodes;
		// sum the weights in g of the vertices both graphs share
		Iterator it = Nodes.entrySet().iterator();
		while(it.hasNext()){
			Entry<String,Double> thisEntry= (Entry<String,Double>) it.next();
			Double v = n.get(thisEntry.getKey());
			if(v!=null){
				ret += v;
			}
		}
		
	
	return ret;
		
	}
	
/**
 * Here this graph's weights are summed, over directed edges present in both graphs.
 */
public double ConvolutionEdges(Graph_2 g){
	double ret = 0;
		
		Map<String,Map<String,Double>> e = g.Edges;
		// sum the weights of the edges both graphs share
		Iterator it = Edges.entrySet().iterator();
		while(it.hasNext()){
			Entry<String,Map<String,Double>> thisEntry= (Entry<String,Map<String,Double>>) it.next();
			if(!e.containsKey(thisEntry.getKey())) continue;
			Map<String,Double> n2 = e.get(thisEntry.getKey());
			Iterator it1 = thisEntry.getValue().entrySet().iterator();
			while (it1.hasNext()){
				Entry<String,Double> thisEntry1= (Entry<String,Double>) it1.next();
				if(!n2.containsKey(thisEntry1.getKey())) continue;
				double v = thisEntry1.getValue();
				ret += v;
			}
		}
		
		
		return ret;
		
	}
	
	List<String> productNodes(Graph_2 g){
		Iterator it = g.Nodes.entrySet().iterator();
		List<String> node = new ArrayList<String>();
		while(it.hasNext()){
			Entry<String,Double> thisEntry= (Entry<String,Double>) it.next();
			if(Nodes.containsKey(thisEntry.getKey())){
				node.add(thisEntry.getKey());
			}
		}
		
		return node;
	}

	double[][] fillA(int size){
		double[][] A = new double[size][size];
		return A;
	}
	
	/**
	 * Rows and columns follow productNodes order, which is g's map iteration order. A cell is 1.0
	 * when the edge exists in both graphs; weights are ignored.
	 */
	public double[][] product(Graph_2 g){
		
		// this is the list of the vertices as index of the product graph
		List<String> pV = productNodes(g);
		// and generate the adjacency matrix for the product graph
		double[][] A = fillA(pV.size());
		// follow the edges of g and populate the matrix
		Iterator it = g.Edges.entrySet().iterator();
		while(it.hasNext()){
			Entry<String,Map<String,Double>> thisEntry= (Entry<String,Map<String,Double>>) it.next();
			// get the index in pV list
			if(Edges.containsKey(thisEntry.getKey())){
				int id1 = pV.indexOf(thisEntry.getKey());
				if(id1<0) continue;
				Iterator it1 = Edges.get(thisEntry.getKey()).entrySet().iterator();
				while (it1.hasNext()){
					Entry<String,Double> entry= (Entry<String,Double>) it1.next();
					if(thisEntry.getValue().containsKey(entry.getKey())){
						int id2 = pV.indexOf(entry.getKey());
						if(id2<0) continue;
						A[id1][id2]=1.0;//fill in the matrix
					}
				}
			}
		}
		
		return A;
	}
	
	private double loadEdges( String fname, Map<String,Map<String,Double>> n1 )
	{	
		double ret = 0;
 
		try {
			FileReader r = new FileReader( fname+"_Edges.txt" );
			BufferedReader b = new BufferedReader( r );
			String l;
			while( ( l = b.readLine() ) != null ) {
				// Each line needs source and target, else it is skipped; an optional third field is
				// the weight, default 1.0. An IOException is only printed, keeping what was read.
				String[] sp = split( l );
				if( sp.length < 2 ) continue;
				Double v = 1.0;
				if( sp.length > 2 ) v = Double.parseDouble( sp[ 2 ] );
				Map<String,Double> n2 = n1.get(sp[0]);
				if(n2==null){
					n2 = new HashMap();
				}
				n2.put( sp[1], v );
				n1.put(sp[0],n2);
				ret++;
			}
			r.close();
		}catch( IOException e ) {
			e.printStackTrace();
		}
		return ret;
	}
	
	private double loadNodes( String fname, Map<String,Double> n ) {
		double ret = 0;
 
		try {
			FileReader r = new FileReader( fname + "_API.txt" );
			BufferedReader b = new BufferedReader( r );
			String l;
			while( ( l = b.readLine() ) != null ) {
				String[] sp = split( l );
				Double v = 1.0;
				if( sp.length > 1 ) v = Double.parseDouble( sp[ 1 ] );
				n.put( sp[0], v );
				ret++;
			}
			r.close();
		}catch( IOException e ) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	// split on tabs, falling back to spaces when the line has no tab
	private String[] split( String l ) {
		String[] sp = l.split( "\t" );
		// A tab split wins when it yields two fields. Repeated spaces leave empty fields, e.g. "a
		// b" gives three.
		if( sp.length < 2 ) sp = l.split( " " );
		return sp;
	}

}
