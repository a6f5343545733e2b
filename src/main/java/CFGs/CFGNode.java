/*
 * Represents one control-flow graph node holding instruction text, source line, label and id,
 * linked to other nodes through parent and child lists. The add methods append without duplicates,
 * while the setters replace whole lists. dup copies the node with fresh lists that hold the same
 * neighbour references.
 */
package CFGs;

import java.util.ArrayList;
import java.util.List;

public class CFGNode {
	
	List<CFGNode> parents = new ArrayList<>();
	List<CFGNode>children = new ArrayList<>();
	List<CFGNode>fakechildren = new ArrayList<>();
	List<CFGNode>fakeparents = new ArrayList<>();

	String id;
	String label;
	String instruction = "";
	
	int line = 0;
	
	public  CFGNode(){
		label= "";
		
		
	}
	
	/**
	 * True only when the trimmed instruction has no space and contains ':' but no ',' or "->", so
	 * "L1:" qualifies and "a: b" does not.
	 */
	public boolean isLabelNode(){
		String sInstructionTrim = instruction.trim();
		
		if(!sInstructionTrim.contains(" ")&&instruction.contains(":")&&!instruction.contains(",")&&!instruction.contains("->"))
			return true;
		
		return false;
	}
	
	/**
	 * Duplicates are detected by reference equality, since equals is not overridden here; the
	 * reverse child link must be added separately.
	 */
	public void addParent( CFGNode node ) {
		if( !parents.contains( node ) ) {
			parents.add( node );
		}
	}
	
	public void addChildren( CFGNode node ) {
		if( !children.contains( node ) ) {
			children.add( node );
		}
	}
	
	public List<CFGNode> getParents() {
		return parents;
	}
	
	public void setParents( List<CFGNode> parents ) {
		this.parents = parents;
	}
	
	public List<CFGNode> getChildren() {
		return children;
	}
	
	public void setChildren( List<CFGNode> children ) {
		this.children = children;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The neighbours still point to this node, not to the copy.
	 */
	public CFGNode dup(){
		
		CFGNode ret = new CFGNode();
		ret.id = id;
		ret.label = label;
		ret.instruction = instruction;
		ret.line = line;
		ret.children.addAll(children);
		ret.parents.addAll(parents);
		
		ret.fakechildren.addAll(fakechildren);
		ret.fakeparents.addAll(fakeparents);
		
		return ret;
		
	}
	
	/**
	 * Children are appended in list order, each followed by " || ".
	 */
	public String toString(){
			if(children.size()>0){
				String sTarget = "";
				for(int i=0;i<children.size();i++){
					sTarget += children.get(i).getInstruction()+" || ";
				}
				return instruction+"----->"+sTarget;
			}
			else{
				return instruction;
			}
	}
	
}
