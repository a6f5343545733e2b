package CFGs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.tree.CommonTree;

import util.util_2;

public class CFGGeneration {

	/**
	 * Numbers DOT file names so that methods with the same name get distinct files.
	 */
	int g_iMethodCount = 0;

	/**
	 * Must be set before generateCFG, since signatures and instruction text are read from this
	 * stream by token index.
	 */
	public CommonTokenStream tokens = null;
	int g_indent = 0;

	/**
	 * @param tree
	 * @param suffix_name
	 */
	public void generateCFG(CommonTree tree, String suffix_name, Map<String, List<CFGNode>> MapMethod, Map<String, String> MapInstances)
			 {
		if ((tree != null) && (tree.token != null)) {
			// when we encounter an I_CLASS_DEF node
			// simply process its children
			if (tree.token.getText() == "I_CLASS_DEF") {
				for (int i = 0; i < tree.getChildCount(); i++) {
					CommonTree objChildTree = (CommonTree) tree.getChild(i);
					generateCFG(objChildTree, suffix_name, MapMethod, MapInstances);
				}// end for
				return;
			} 
			
			else if(tree.token.getText() == "I_SUPER"){
				// The class name is the first child of the enclosing class node. Only one
				// supertype that is not java.lang.Object is kept per class, and whichever of super
				// or implements is processed first wins.
				String	nameQualify = tree.parent.getChild(0).getText();
				for (int i = 0; i < tree.getChildCount(); i++) {
					if((tree.getChild(i).getText()).contains("Ljava/lang/Object;")) continue;
					if(!MapInstances.containsKey(nameQualify))
					MapInstances.put(nameQualify, tree.getChild(i).getText());
				}
				return;
			} else if(tree.token.getText() == "I_IMPLEMENTS"){
				String nameQualify = tree.parent.getChild(0).getText();
				for (int i = 0; i < tree.getChildCount(); i++) {
					if(tree.getChild(i).getText().contains("Ljava/lang/Object;")) continue;
					if(!MapInstances.containsKey(nameQualify))
					MapInstances.put(nameQualify, tree.getChild(i).getText());
				}
				return;
			}
			// now when we start to process a method definition node
			// I_METHODS -> I_METHOD -> I_ORDERED_METHOD_ITEMS->I_STATEMENT
			else if (tree.token.getText() == "I_METHODS")
			{
				for (int i = 0; i < tree.getChildCount(); i++) {
					CommonTree objChildTree = (CommonTree) tree.getChild(i);
					generateCFG(objChildTree, suffix_name, MapMethod, MapInstances);
				}
				return;

			} else if (tree.token.getText() == "I_METHOD") {
				List<CFGNode> lstNodes = new ArrayList<CFGNode>();
				generateCfgForAMethod(tree, lstNodes);
				// get the method name
				// example: "I_METHOD -> I_METHOD_NAME"
				CommonTree firstChild = (CommonTree) tree.getChild(0);
				String sMethodName = firstChild.getText(); // Method name
				
				// build the method signature from the tokens: name(params)return
				  // Builds name(params)return from the raw tokens, e.g. "foo", "(", "I", ")", "V"
				  // gives "foo(I)V". The parameter loop runs only when the token after the name is
				  // "(".
				  int id = firstChild.getTokenStartIndex(); String sInstruction =
				  tokens.get(id) .getText() + "(";

				  if(id >= 0) { int j; for(j = id+2; (tokens.get(id+1).getText()) .compareTo("(")
				  == 0 && tokens.get(j).getText().compareTo(")") != 0; j++) {
				  sInstruction += tokens.get(j).getText(); } sInstruction += ")" +
						 tokens.get(j +1).getText(); } else { sInstruction += ")"; }
				  
				  // The root node holding the signature is appended last and points at the first
				  // instruction. exploreGraph, constructGraph and the final collection all rely on
				  // the root being the last element of each list.
				  CFGNode node = new CFGNode();
				  // The class descriptor comes from the second segment of suffix_name, with
				  // underscores turned into separators. With "/" as separator,
				  // "out/com_example_Foo" gives "Lcom/example/Foo;->foo(I)V". This string is the
				  // MapMethod key that call sites are matched against.
				  String [] suffname = suffix_name.split(util_2.getSlash());
				  sInstruction = "L"+suffname[1].replaceAll("_",util_2.getSlash())+";->"+ sInstruction; node.setInstruction(sInstruction);
				  
				  if (lstNodes.size() > 0) {
				  node.addChildren(lstNodes.get(0));
				  lstNodes.get(0).addParent(node); }
				  
				  lstNodes.add(node);
				
				  // Only the DOT file name uses the sanitised name; the map key keeps the full
				  // signature.
				  sMethodName = sMethodName.replaceAll("[^a-zA-Z0-9]", "-");

				// generate the method name for the DOT file
				createEdgesForCFG(lstNodes, (suffix_name + "_" + "method_" + (g_iMethodCount++) + "_" + sMethodName));
				MapMethod.put(sInstruction, lstNodes);

			} else if (tree.token.getText() == "I_ORDERED_METHOD_ITEMS") {
				for (int i = 0; i < tree.getChildCount(); i++) {
					CommonTree objChildTree = (CommonTree) tree.getChild(i);
					generateCFG(objChildTree, suffix_name, MapMethod, MapInstances);
				}
				return;
			}
		} // end if
	}// end generateCFG

	/**
	 * Nodes are added in pre-order, so the list follows source order, which createEdgesForCFG
	 * relies on for fall-through edges.
	 */
	private void generateCfgForAMethod(CommonTree tree, List<CFGNode> lstNodes) {
		// if its node starts with I_STATEMENT_FORMAT or I_STATEMENT_FFORMAT
		if (tree.token.getText().contains("I_STATEMENT_FORMAT") || tree.token.getText().contains("I_STATEMENT_FFORMAT")) {
			String sInstruction = getOrginalContentOfTree(tree);
			if (checkInstruction(sInstruction)) {
				CFGNode node = new CFGNode();
				node.setInstruction(sInstruction);
				lstNodes.add(node);
			}
		}

		// if its node is an I_LABEL node
		if (tree.token.getText().contains("I_LABEL")) {
			String sInstruction = getOrginalContentOfTree(tree);
			if (checkInstruction(sInstruction)) {
				CFGNode node = new CFGNode();
				node.setInstruction(sInstruction);
				lstNodes.add(node);
			}
		}

		if (tree.token.getText().compareTo("I_CATCH") == 0 || tree.token.getText().compareTo("I_CATCHALL") == 0) {
			String sInstruction = getOrginalContentOfTree(tree);
			if (checkInstruction(sInstruction)) {
				CFGNode node = new CFGNode();
				node.setInstruction(sInstruction);
				lstNodes.add(node);
			}
		}

		// recurse into the children
		for (int i = 0; i < tree.getChildCount(); i++) {
			CommonTree child = (CommonTree) tree.getChild(i);
			generateCfgForAMethod(child, lstNodes);
		}
	}

	private String ChangeIns(String ins) {
		String sInstruction = ins;
		if(sInstruction.startsWith("[")) {
			sInstruction = sInstruction.substring(sInstruction.indexOf("->"));
			sInstruction = "Ljava/lang/Object;"+sInstruction;
			System.out.println(sInstruction);
			return ins;
		}

			String[] sp = sInstruction.split(",");
			sInstruction = sp[sp.length - 1];
			sInstruction = sInstruction.substring(0, sInstruction.indexOf('('));

			sp = sInstruction.split("/");
			sInstruction = "";
			try {
				for (int i = 1; i < 3; i++) {
					sInstruction = sp[sp.length - i] + "/" + sInstruction;
				}

			} catch (ArrayIndexOutOfBoundsException e) {
				System.out.println(ins);
			}
			return sInstruction;
		
	}

	// check whether or not to include the instruction in the CFG
	private boolean checkInstruction(String sInstruction) {
		// Only control flow is kept: invokes, gotos, branches, returns, catch directives and
		// labels (":"). Constructor calls, invoke-super and the listed UI packages are left out.
		if (sInstruction.startsWith("invoke")) {
			if (sInstruction.startsWith("invoke-super") || sInstruction.contains("/widget/") || sInstruction.contains("/view/")
					|| sInstruction.contains("/graphics/") || sInstruction.contains("/graphics/") || sInstruction.contains("/swing/")
					|| sInstruction.contains("/animation/") || sInstruction.contains("<init>")) {
				return false;
			} else {
				return true;
			}

		} else if (sInstruction.startsWith("goto")) {
			return true;

		} else if (sInstruction.startsWith("if-")) {
			return true;

		} else if (sInstruction.startsWith("return")) {
			return true;

		} else if (sInstruction.startsWith(".catchall")) {
			return true;

		} else if (sInstruction.startsWith(".catch")) {
			return true;
		} else if (sInstruction.startsWith(":")) {
			return true;
		}else {
			// we don't include other instructions
			return false;

		}
	}

	/**
	 * @param currentNode
	 * @param targetNode
	 */
	void makeLink(CFGNode currentNode, CFGNode targetNode) {
		for (int k = 0; k < currentNode.parents.size(); k++) {
			CFGNode currentParent = currentNode.parents.get(k);
			// now remove the currentNode if in the children node
			currentParent.children.remove(currentNode);

			// we only add a node if its is not current available
			if (!currentParent.children.contains(targetNode)) {
				currentParent.addChildren(targetNode);
			}
			if (!targetNode.parents.contains(currentParent)) {
				targetNode.addParent(currentParent);
			}
		}
	}

	/**
	 * @param lstNodes
	 * @param fileName
	 */
	private void createEdgesForCFG(List<CFGNode> lstNodes, String fileName) {

		Map<String, CFGNode> mapLabel2Node = new HashMap<String, CFGNode>();
		// pass 1. create mapping between labels and nodes.
		for (int i = 0; i < lstNodes.size(); i++) {
			// get the current node
			CFGNode currentNode = lstNodes.get(i);
			// Ids start as list positions and are used as DOT node names.
			currentNode.setId(i + "");
			// if current node is a label node
			if (currentNode.isLabelNode()) {
				int j = i;

				// we find the next NON-label node
				while (lstNodes.get(j).isLabelNode()) {
					j++;
				}
				// we add it to the map
				mapLabel2Node.put(currentNode.getInstruction().trim(), lstNodes.get(j));

				// we also take care of the normal pass from a normal node to
				// the label node.
				if (i > 0) {
					lstNodes.get(i - 1).children.add(lstNodes.get(j));
					lstNodes.get(j).parents.add(lstNodes.get(i - 1));
				}
			}

			// The step below on the previous node already linked this pair, except for the root,
			// so it is not added twice.
			if (i > 0) {
				currentNode.addParent(lstNodes.get(i - 1));
				lstNodes.get(i - 1).addChildren(currentNode);
			}
			if (i < lstNodes.size() - 2) {
				currentNode.children.add(lstNodes.get(i + 1));
				lstNodes.get(i + 1).parents.add(currentNode);
			}

		}// end pass1

		// pass2, link child-parents of nodes
		for (int i = 0; i < lstNodes.size(); i++) {
			CFGNode currentNode = lstNodes.get(i);

			// get the first element of the string. Normally, it is an opcode
			// "goto", "return" etc.
			String[] parts = currentNode.instruction.trim().split(" ");
			String sOpcode = parts[0];
			String sLastElement = parts[parts.length - 1];
			// now we process goto
			if (sOpcode.startsWith("goto")) {
				String sTarget = sLastElement.trim();
				CFGNode targetNode = mapLabel2Node.get(sTarget);

				// The goto is dropped after its parents are rerouted to the jump target; i--
				// compensates for the removal.
				makeLink(currentNode, targetNode);
				lstNodes.remove(currentNode);
				i--;

			}
			// endif goto

			// now we process the "if-" opcodes:
			// if-eqz, if-nez, if-eq etc.
			//
			else if (sOpcode.startsWith("if-")) {
				// get the last element, and split it again to get the second
				// element
				String[] parts2 = sLastElement.split(",");
				// For "if-eqz v0, :cond_0" the target is the label after the last comma.
				String sTarget = parts2[parts2.length - 1].trim();
				CFGNode targetNode = mapLabel2Node.get(sTarget);

				// create the link
				makeLink(currentNode, targetNode);
				// now process the next one
				targetNode = lstNodes.get(i + 1);
				makeLink(currentNode, targetNode);

				lstNodes.remove(currentNode);
				i--;

			}

			else if (sOpcode.startsWith("return")) {
				// Return nodes keep no successors, so once they are dropped below their parents are
				// the method exits for inlining.
				currentNode.children.clear();
			}
			
			else if (sOpcode.compareTo(".catchall") == 0) {
				
				// For ".catchall {:try_start_0 .. :try_end_0} :catchall_0" the try start is
				// parts[1] and the handler is the last part; the handler node is tagged "all".
				String InPoint = parts[1].replace("{", "").trim();
				String TypeException = "all";

				CFGNode targetInNode = mapLabel2Node.get(InPoint);
				CFGNode current = mapLabel2Node.get(sLastElement);
				current.setInstruction(current.getInstruction() + " " + TypeException);
				// Every predecessor of the try start is rerouted to the handler through makeLink.
				for (int j = 0; j < targetInNode.parents.size(); j++) {
					makeLink(targetInNode.parents.get(j), current);
				}
			}

			// process catch
			else if (sOpcode.compareTo(".catch") == 0) {

				// ".catch Ljava/io/IOException; {:try_start_0 .. :try_end_0} :catch_0" splits into
				// six parts, so parts[length - 4] is "{:try_start_0". The exception type is
				// appended to the handler node.
				String InPoint = parts[parts.length - 4].replace("{", "").trim();
				String TypeException = parts[1];
				CFGNode targetInNode = mapLabel2Node.get(InPoint);
				CFGNode current = mapLabel2Node.get(sLastElement);
				current.setInstruction(current.getInstruction() + " " + TypeException);
				for (int j = 0; j < targetInNode.parents.size(); j++) {
					makeLink(targetInNode.parents.get(j), current);
				}

			}

		}

		// Labels, catch directives and returns are dropped only after all jumps are resolved,
		// since pass 2 looks labels up in the map built in pass 1. The index moves only when
		// nothing was removed. A dropped node's parents take its children in its place; a return
		// has none left, so its parents become the method's exits.
		int i = 0;
		while (i < lstNodes.size()) {
			if (lstNodes.get(i).instruction.startsWith(".catch") || lstNodes.get(i).instruction.startsWith(":")
					|| lstNodes.get(i).instruction.startsWith("return")) {
				for (CFGNode child : lstNodes.get(i).children)
					makeLink(lstNodes.get(i), child);
				for (CFGNode parent : lstNodes.get(i).parents)
					parent.children.remove(lstNodes.get(i));
				lstNodes.remove(i);
			} else {
				i++;
			}
		}

	}

	// get the node's ID
	String getNodeID(CFGNode currentNode) {
		return currentNode.getId();
	}

	// Create a new dot file
	void createDotFile(List<CFGNode> lstNodes, String fileName) throws IOException {
		GraphvizDotWriter writer = new GraphvizDotWriter(fileName);

		// traverse the nodes list
		for (int i = 0; i < lstNodes.size(); i++) {
			CFGNode currentNode = lstNodes.get(i);
			// write current node information
			// if it has label
			String sInstructionIncludeLabel = currentNode.getInstruction();
			if (currentNode.getLabel().length() > 0) {
				sInstructionIncludeLabel = currentNode.getLabel() + " : " + sInstructionIncludeLabel;
			}
			writer.writeNode(getNodeID(currentNode), sInstructionIncludeLabel);

			// now process its children
			for (int j = 0; j < currentNode.getChildren().size(); j++) {
				CFGNode childNode = currentNode.getChildren().get(j);
				writer.writeEdge(getNodeID(currentNode), getNodeID(childNode));
			}
			
			for (int j = 0; j < currentNode.fakechildren.size(); j++) {
				CFGNode childNode = currentNode.fakechildren.get(j);
				writer.writeEdge(getNodeID(currentNode), getNodeID(childNode));
			}

		}
		writer.close();
	}

	void createDotFile(Map<String, List<CFGNode>> MapMethod, List<CFGNode> lstNodes, String fileName) throws IOException {
		GraphvizDotWriter writer = new GraphvizDotWriter(fileName);
		
		// traverse the nodes list
		for (int i = 0; i < lstNodes.size(); i++) {
			CFGNode currentNode = lstNodes.get(i);
			// write current node information
			// if it has label
			String sInstructionIncludeLabel = currentNode.getInstruction();
			if (currentNode.getLabel().length() > 0) {
				sInstructionIncludeLabel = currentNode.getLabel() + " : " + sInstructionIncludeLabel;
			}
			String idNode = currentNode.getId();
			writer.writeNode(idNode, sInstructionIncludeLabel);
			// now process its children
			for (int j = 0; j < currentNode.getChildren().size(); j++) {
				CFGNode childNode = currentNode.getChildren().get(j);
				writer.writeEdge(currentNode.getId(), childNode.getId());
				
			}

		}
		writer.close();
	}

	// get an indent string
	String indentString(int iNumberOfSpace) {
		// Three spaces per level, so 2 gives six spaces.
		String result = "";
		for (int i = 0; i < iNumberOfSpace; i++) {
			result += "   ";
		}
		return result;
	}

	// get all the original information of a ANTLR tree
	String getOrginalContentOfTree(CommonTree tree) {

		// Returns "" when either token index is negative. Otherwise it returns the text of every
		// token from start to stop inclusive, read from tokens.
		String sResult = "";

		MyTrees mytree = new MyTrees(tree);

		// get the start token index
		int iStartTokenIndex = mytree.getTokenStartIndex();

		// get the stop token index
		int stopTokenIndex = mytree.getStopTokenIndex();

		// we make sure both indexes are valid
		if (iStartTokenIndex < 0 || stopTokenIndex < 0) {
			return sResult;
		}

		// now process from the start to the last token
		for (int i = iStartTokenIndex; i <= stopTokenIndex; i++) {
			sResult += tokens.get(i).getText();
		}
		return sResult;

	}// end getOrginalContentOfTree

	/**
	 * Inlines calls between methods of MapMethod until a pass adds no edge. An instruction is a
	 * call when its last comma-separated part equals a method key, e.g. "Lcom/a/B;->run()V" from
	 * "invoke-virtual {v0}, Lcom/a/B;->run()V". Anything else is counted in APIFunctions, once per
	 * pass.
	 */
	public List<CFGNode> exploreGraph(Map<String, List<CFGNode>> MapMethod, Map<String, Integer> APIFunctions) throws OutOfMemoryError {
		System.err.println("Graph explorer!!");
		AdjustGraph adjG = new AdjustGraph();
		adjG.getnoAPI();
		Iterator<Map.Entry<String, List<CFGNode>>> it;
		int exit = 0;

		long time = System.currentTimeMillis();
		long timeout = 20*1000;
		// Entry into code graph structure//
		do {
			it = MapMethod.entrySet().iterator();
			exit = 0;
			while (it.hasNext()) {
				Map.Entry<String, List<CFGNode>> thisEntry = it.next();
				List<CFGNode> lstNodes = thisEntry.getValue();
				for (int i = 0; i < lstNodes.size() - 1; i++) {
					CFGNode currentNode = lstNodes.get(i);
					String sInstruction = currentNode.getInstruction();
					String[] sp = sInstruction.split(",");
					sInstruction = sp[sp.length - 1].trim();
					// calls to methods of this program are inlined; other calls are counted as APIs
					if (MapMethod.containsKey(sInstruction)) {
						List<CFGNode> V = MapMethod.get(sInstruction);
						// The last element is the callee root, whose children are the method
						// entry. Roots are never visited because the loops stop at size - 1.
						CFGNode head = V.get(V.size() - 1);
						List<CFGNode> inNodes = head.children;
						List<CFGNode> outNodes = new ArrayList<CFGNode>();
						// Exit nodes (no children) of the callee are computed once and cached in
						// the root's fakeparents, so later passes reuse them even after edges are
						// added.
						if(head.fakeparents.isEmpty()) {
							for (int j = 0; j < V.size(); j++) {
								if (V.get(j).children.isEmpty()) {
									outNodes.add(V.get(j));
								}
							}
							head.fakeparents.addAll(outNodes);
						} else {
							outNodes = head.fakeparents;
						}
						// Caller predecessors are wired to the callee entry and callee exits to
						// the caller successors. Then the call node is unhooked and removed; i--
						// keeps the next node from being skipped.
						List<CFGNode> Nodes = currentNode.parents;
						for (int j = 0; j < Nodes.size(); j++) {
							for (int k = 0; k < inNodes.size(); k++) {
								CFGNode pNode = Nodes.get(j);
								CFGNode cNode = inNodes.get(k);
								if (!pNode.children.contains(cNode)) {
									pNode.addChildren(cNode);
									exit = 1;
								}
								if (!cNode.parents.contains(pNode)) {
									cNode.addParent(pNode);
									exit = 1;
								}
								if (System.currentTimeMillis() - time > timeout) break;
							}
							if (System.currentTimeMillis() - time > timeout) break;
						}
						Nodes = currentNode.children;
						for (int j = 0; j < Nodes.size(); j++) {
							for (int k = 0; k < outNodes.size(); k++) {
								CFGNode pNode = outNodes.get(k);
								CFGNode cNode = Nodes.get(j);
								if (!pNode.children.contains(cNode)) {
									pNode.addChildren(cNode);
									exit = 1;
								}
								if (!cNode.parents.contains(pNode)) {
									cNode.addParent(pNode);
									exit = 1;
								}
								if (System.currentTimeMillis() - time > timeout) break;
							}
							if (System.currentTimeMillis() - time > timeout) break;
						}
						Nodes = currentNode.parents;
						for (int j = 0; j < Nodes.size(); j++) {
							CFGNode pNode = Nodes.get(j);
							if (pNode.children.contains(currentNode)) {
								pNode.children.remove(currentNode);
							}
							if (System.currentTimeMillis() - time > timeout) break;
						}
						currentNode.children.clear();
						lstNodes.remove(currentNode);
						i--;
					} else {
						Integer val = APIFunctions.get(sInstruction);
						if (val == null)
							val = 0;
						val++;
						APIFunctions.put(sInstruction, val);
					}
					// The clock is reset after an overrun, so the 20 s limit only cuts individual
					// link loops short. The do-while still ends only when a pass adds no edge.
					if (System.currentTimeMillis() - time > timeout) {
						time = System.currentTimeMillis();
					}
				}
			}
		} while (exit != 0);
		// collect all nodes except each method's root node
		it = MapMethod.entrySet().iterator();
		List<CFGNode> all = new ArrayList<CFGNode>();
		while (it.hasNext()) {
			Map.Entry<String, List<CFGNode>> thisEntry = it.next();
			List<CFGNode> lstNodes = thisEntry.getValue();
			for (int i = 0; i < lstNodes.size() - 1; i++) {
				all.add(lstNodes.get(i));
			}
		}
		// Ids are renumbered "n0", "n1", ... over the collected non-root nodes, replacing the list
		// positions set during edge creation.
		for (int i = 0; i < all.size(); i++) {
			CFGNode temp = all.get(i);
			temp.setId("n" + i);
		}
		return all;
	}

	/**
	 * Rewrites each node to its bare call signature. For invoke nodes whose class has a recorded
	 * supertype in MapInstances, the class, parameter types and return type are replaced by their
	 * mapped types. For example, "Lcom/a/B;->get(Lcom/a/C;)V" with B mapped to
	 * "Landroid/app/Activity;" becomes "Landroid/app/Activity;->get(Lcom/a/C;)V". Every
	 * instruction must contain "->" and a parameter list.
	 */
	public void ChangeInstance(List<CFGNode> lstNodes, Map<String, Integer> APIFunctions, Map<String, String> MapInstances) {
		for (int i = 0; i < lstNodes.size(); i++) {
			CFGNode currentNode = lstNodes.get(i);
			String sInstruction = currentNode.getInstruction();
			String[] sp = sInstruction.split(",");
			sInstruction = sp[sp.length - 1].trim();

			String oldInstruction = sInstruction;
			sp = sInstruction.split("->");
			String sRef = sp[0].trim();
			sInstruction = sp[1].trim();
			String newIns = MapInstances.get(sRef);
			int beginId = sInstruction.indexOf('(');
			int endId = sInstruction.indexOf(')');
			String para = sInstruction.substring(beginId + 1, endId);
			String returnPara = sInstruction.substring(endId + 1); //return value
			// One leading "[" is set aside so an array return type is looked up by its element
			// type, then re-prefixed afterwards.
			int ReBeginId = returnPara.indexOf('[');
			if(ReBeginId >= 0) {
				returnPara = returnPara.substring(ReBeginId+1);
			}
			String newReturnPara = MapInstances.get(returnPara);
			if(newReturnPara != null) {
				returnPara = newReturnPara;
			}
			if(ReBeginId >= 0) {
				returnPara = "["+returnPara;
			}
			
			
			sInstruction = sInstruction.substring(0, beginId); //get function path
			sp = para.split(";");
			String newPara = "";
			for (int j = 0; j < sp.length; j++) {// change parameters
				if (!sp[j].isEmpty()) {
					String t = MapInstances.get(sp[j] + ";");
					if (t != null) {
						newPara += t;
					} else {
						newPara += sp[j] + ";";
					}
				}
			}
			sInstruction += "(" + newPara + ")" + returnPara.trim();
			if (newIns != null && (currentNode.getInstruction().startsWith("invoke"))) {
				currentNode.setInstruction(newIns + "->" + sInstruction);
			} else {
				currentNode.setInstruction(oldInstruction);
			}
		}
		Map<String, Integer> returnAPIs = new HashMap<String, Integer>();
		Iterator<Map.Entry<String, Integer>> it = APIFunctions.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Integer> thisEntry = it.next();
			String sInstruction = thisEntry.getKey();
			String oldInstruction = sInstruction;
			String[] sp = sInstruction.split("->");
			String sRef = sp[0].trim();
			sInstruction = sp[1].trim();
			String newIns = MapInstances.get(sRef);
			int beginId = sInstruction.indexOf('(');
			int endId = sInstruction.indexOf(')');
			String para = sInstruction.substring(beginId + 1, endId);
			String returnPara = sInstruction.substring(endId + 1); //return value
			int ReBeginId = returnPara.indexOf('[');
			if(ReBeginId >= 0) {
				returnPara = returnPara.substring(ReBeginId+1);
			}
			String newReturnPara = MapInstances.get(returnPara);
			if(newReturnPara != null) {
				returnPara = newReturnPara;
			}
			if(ReBeginId >= 0) {
				returnPara = "["+returnPara;
			}
			sInstruction = sInstruction.substring(0, beginId); //get function path
			sp = para.split(";");
			String newPara = "";
			for (int j = 0; j < sp.length; j++) {// change parameters
				if (!sp[j].isEmpty()) {
					String t = MapInstances.get(sp[j] + ";");
					if (t != null) {
						newPara += t;
					} else {
						newPara += sp[j] + ";";
					}
				}
			}
			sInstruction += "(" + newPara + ")" + returnPara.trim();
			// Keys that map to the same rewritten signature have their counts summed.
			if (newIns != null) {
				sInstruction = newIns + "->" + sInstruction;
				Integer value = returnAPIs.get(sInstruction);
				if (value == null)
					value = 0;
				returnAPIs.put(sInstruction, value + thisEntry.getValue());
			} else {
				Integer value = returnAPIs.get(oldInstruction);
				if (value == null)
					value = 0;
				returnAPIs.put(oldInstruction, value + thisEntry.getValue());
			}
		}
		APIFunctions.clear();
		APIFunctions.putAll(returnAPIs);
	}

	/**
	 * Methods being expanded by exploreGraph(CFGNode, Map), so a recursive call is not expanded
	 * again.
	 */
	List<String> g_expanding = new ArrayList<String>();

	/**
	 * Returns the callee's nodes, recursively expanded and without duplicates, followed by its
	 * root. For a call outside MapMethod, or to a method already being expanded, it returns just
	 * the node.
	 */
	List<CFGNode> exploreGraph(CFGNode currentNode, Map<String, List<CFGNode>> MapMethod) {
		List<CFGNode> lstRet = new ArrayList<CFGNode>();
		String sInstruction = currentNode.getInstruction();
		String[] sp = sInstruction.split(",");
		sInstruction = sp[sp.length - 1].trim();
		List<CFGNode> nodes = MapMethod.get(sInstruction);
		if (nodes != null && !g_expanding.contains(sInstruction)) {
			g_expanding.add(sInstruction);
			for (int i = 0; i < nodes.size() - 1; i++) {
				List<CFGNode> lst = exploreGraph(nodes.get(i), MapMethod);
				for (int k = 0; k < lst.size(); k++) {
					if (lstRet.contains(lst.get(k)))
						continue;
					lstRet.add(lst.get(k));
				}
			}
			g_expanding.remove(sInstruction);
			lstRet.add(nodes.get(nodes.size() - 1));
			return lstRet;
		} else {
			if (!lstRet.contains(currentNode))
				lstRet.add(currentNode);
			return lstRet;
		}

	}
	
	public void constructGraph(Map<String, List<CFGNode>> MapMethod, Map<String, Integer> APIFunction) {
		System.out.println("Graph construction!!");
		Iterator<Map.Entry<String, List<CFGNode>>> it = MapMethod.entrySet().iterator();
		int iname = 0;
		while (it.hasNext()) {
			Map.Entry<String, List<CFGNode>> thisEntry = it.next();
			List<CFGNode> lstNodes = thisEntry.getValue();
			// The root is removed while the instructions are scanned and put back at the end, so
			// it stays last. Each call to a known method gets the callee root as an extra child.
			CFGNode rootNode = lstNodes.get(lstNodes.size() - 1);
			lstNodes.remove(rootNode);
			for (int i = 0; i < lstNodes.size(); i++) {
				CFGNode currentNode = lstNodes.get(i);
				String sInstruction = currentNode.getInstruction();
				String[] sp = sInstruction.split(",");
				sInstruction = sp[sp.length - 1].trim();
				List<CFGNode> nodes = MapMethod.get(sInstruction);
				if (nodes != null) {
					// A method calling itself finds its own list, whose root is set aside.
					CFGNode temp = nodes == lstNodes ? rootNode : nodes.get(nodes.size() - 1);
					// The prefix guard keeps a root reached from several call sites from being
					// renamed more than once.
					if (!temp.getId().startsWith("newNode")) {
						temp.setId("newNode" + temp.getId() + "_" + temp.getInstruction().replaceAll("[^a-zA-Z0-9]", "-"));
					}
					currentNode.addChildren(temp);
				}
				// Every instruction is counted here, not only calls outside MapMethod.
				Integer value = APIFunction.get(sInstruction);
				if (value == null)
					value = 0;
				value++;
				APIFunction.put(sInstruction, value);
			}
			lstNodes.add(rootNode);
		}

		it = MapMethod.entrySet().iterator();
		iname = 0;
		while (it.hasNext()) {
			Map.Entry<String, List<CFGNode>> thisEntry = it.next();
			String Methodname = thisEntry.getKey();
			List<CFGNode> lstNodes = thisEntry.getValue();
			try {
				String filename = Methodname.replaceAll("[^a-zA-Z0-9]", "-");
				filename = filename.replaceAll("/", "_");
				createDotFile(lstNodes, filename+"_" + iname + "_Simplified");
				iname++;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void linkMethods(Map<String, List<CFGNode>> methods, Map<String, String> instances){
		String obj = "";
		Iterator<Map.Entry<String, String>> it1 = instances.entrySet().iterator();
		// Only the first entry of instances is checked, and which entry that is depends on the
		// map's iteration order.
		if(it1.hasNext()) {
			obj = it1.next().getValue();
		}
		if(obj.endsWith("Activity;")) {
			linkActivity(methods);
		}
		
	}

	private void linkActivity(Map<String, List<CFGNode>> methods) {
		Iterator<Map.Entry<String, List<CFGNode>>> it = methods.entrySet().iterator();
		List<CFGNode> lst = new ArrayList<CFGNode>();
		while(it.hasNext()) {
			Map.Entry<String, List<CFGNode>> n = it.next();
			String name = n.getKey();
			String[] sp = name.split("->");
			name = sp[sp.length-1];
			// If several methods end in onCreate(Landroid/os/Bundle;)V, the last one iterated
			// wins. Without one, lst stays empty and no links are added.
			if(name.compareTo("onCreate(Landroid/os/Bundle;)V") == 0) {
				lst = n.getValue();
			}
		}
		List<CFGNode> exitPoint = getExitPoints(lst);
		it = methods.entrySet().iterator();
		while(it.hasNext() && exitPoint != null) {
			Map.Entry<String, List<CFGNode>> n = it.next();
			String name = n.getKey();
			String[] sp = name.split("->");
			name = sp[sp.length-1];
			if(name.compareTo("onCreate(Landroid/os/Bundle;)V") == 0) continue;
			List<CFGNode> lst1 = n.getValue();
			// Only child edges are added from the onCreate exits to the first node of each other
			// method; parent lists are not updated.
			for(int j=0; j<exitPoint.size(); j++) {
				exitPoint.get(j).children.add(lst1.get(0));
			}
		}
	}

	public static List<CFGNode> getExitPoints(List<CFGNode> lst){
		// Returns null, not an empty list, when every node has children.
		List<CFGNode> ret = null;
		Iterator<CFGNode> it = lst.iterator();
		while(it.hasNext()) {
			CFGNode n = it.next();
			if(n.children.isEmpty()){
				if(ret == null) ret = new ArrayList<CFGNode>();
				ret.add(n);
			}
		}
		return ret;
	}
	
}
