/*
 * Copies an ANTLR CommonTree to expose its protected stopIndex.
 */
package CFGs;

import org.antlr.runtime.tree.CommonTree;

class MyTrees extends CommonTree{

	MyTrees(CommonTree tree){
          super(tree);
     }
	
	public int getStopTokenIndex(){
		
		return stopIndex;
		
	}
}
