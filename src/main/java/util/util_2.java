/*
 * Merges per-family call-sequence files into one successor map and a list of root calls, writes
 * both out, then scores two lists of apps by walking each app's edge file from every root and
 * counting the root-to-leaf paths it shares with the merged map. BuildSpecication drives this: it
 * calls ExtractSequence for each family, reads the resulting _Seq.txt files, writes AllSpec,
 * AllSpecRoot and SpecValuec, and hands the shared map and roots to getSpec. The rest are static
 * file helpers that key on the _API.txt / _Edges.txt / _closure__Edges.txt naming: listing,
 * moving, renaming, categorising, zipping, deleting. There are also top-N index selection and
 * operating-system detection.
 */
package util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import tfidf.ExtractSpecification;

public class util_2 {
	/**
	 * Suffix of node files. FilesInFolder(String), getListFiles, produceCategory and getSpec all
	 * find files by it, and they derive companion names by replacing it. Being public and
	 * non-final, a change here affects all of them.
	 */
	public static String prefix_Node = "_API.txt";
	public static String prefix_Edge = "_Edges.txt";
	
	/**
	 * Base names are fSpec + family + spc. For example, fSpec "spec/", spc ".txt" and the last
	 * family give "spec/Others.txt", whose sequences are then read from "spec/Others.txt_Seq.txt".
	 * The second loop needs every such _Seq.txt file to exist, so the ExtractSequence loop must
	 * run first. Outputs are written to the working directory, named with spc as a prefix.
	 */
	public static void BuildSpecication (String fSpec, String spc)
	{
		ExtractSpecification ex = new ExtractSpecification();
		ArrayList<String> fam =  new ArrayList<String>();		
		fam.add("FakeInstaller") ;
		fam.add("DroidKungFu") ;
		fam.add("Plankton") ;
		fam.add("Opfake") ;
		fam.add("GinMaster") ;
		fam.add("BaseBridge") ;
		fam.add("Iconosys") ;
		fam.add("Kmin") ;
		fam.add("Adrd") ;
		fam.add("FakeDoc") ;
		fam.add("DroidDream") ;
		fam.add("Geinimi") ;
		fam.add("ExploitLinuxLotoor") ;
		fam.add("Imlog") ;
		fam.add("FakeRun") ;
		fam.add("Glodream") ;
		fam.add("Gappusin") ;
		fam.add("SendPay") ;
		fam.add("MobileTx") ;
		fam.add("Hamob") ;
		fam.add("Nyleaker") ;
		fam.add("Penetho") ;
		fam.add("Others") ;
		String nameFile =fSpec;
		for (int i=0;i< fam.size();i++)
		{
			String f = nameFile + fam.get(i) + spc;
			ex.ExtractSequence(f);
		}
		// spec maps each call to its distinct successors in first-seen order; root holds the
		// distinct first columns. The line "a\tb\tc" adds root a, a→[b] and b→[c]. Every root is
		// also a key of spec, because j=0 always stores sp[0].
		Map<String, List <String> > spec = new HashMap<String, List <String>>();
		List<String> root = new ArrayList<String>();
		try 
		{
			for (int i=0;i< fam.size();i++)
			{
				String f = nameFile + fam.get(i) + spc +"_Seq.txt";
				FileReader r= new FileReader(f);
	    	    BufferedReader b = new BufferedReader(r);
	    	    String l;
	    	    while ((l = b.readLine()) != null) 
	    	    {
	    	    	if (l.isEmpty())
					{
						continue;
					}
	    	    	String[] sp = l.split("\t");
	    	    	// A single-field line has no transition, so it adds neither a root nor a map
	    	    	// entry.
	    	    	if(sp.length<2)
	    	    		continue;
	    	    	if ( !(root.contains(sp[0])))
	    	    	{
	    	    		root.add(sp[0]);
	    	    	}
	    	    	for (int j =0;j<sp.length-1;j++)
	    	    	{
	    	    		if(spec.containsKey(sp[j])) //map
	    					 {
	    						 List<String> lst = spec.get(sp[j]);
	    						 if ( !(lst.contains(sp[j+1])))
	    							 lst.add(sp[j+1]);	    					          	
	    					 }
	    					 else
	    					 {
	    						 List<String> lst = new ArrayList<String>();
	    						 lst.add(sp[j+1]);
	    						 spec.put(sp[j], lst);
	    					 }
	    	    	}	    	    	
	    	    }	
	    	    r.close();
			}
			// One line per key: the key, then its successors separated by tabs. Lines follow
			// HashMap order, so their order can differ between runs.
			PrintWriter w = new PrintWriter(spc+"AllSpec");	
			Iterator<Entry<String, List<String> >> it = spec.entrySet().iterator();
			while (it.hasNext()) 
			{
				Entry<String, List<String> > thisEntry = it.next();
				String key = thisEntry.getKey();
				w.print(key);
				List<String> lst = thisEntry.getValue();
				for (int j=0;j<lst.size();j++)
				{
					w.print("\t"+lst.get(j));
				}
				w.println();
			}
			w.close();
			w = new PrintWriter(spc+"AllSpecRoot");	
			for (int j =0;j<root.size();j++)
			{
				w.println(root.get(j));				
			}
			w.close();			
			// Both lists are scored against the same roots and spec. Output rows are driven by the
			// keys of the second map only.
			Map<String, Integer> specValueb = getSpec("lsb.txt",root,spec);
			Map<String, Integer> specValue = getSpec("lsMalApps.txt",root,spec);
			w = new PrintWriter(spc+"SpecValuec");	
			Iterator<Entry<String, Integer>> it1 = specValue.entrySet().iterator();
			while (it1.hasNext()) 
			{
				Entry<String, Integer> thisEntry = it1.next();
				Integer value = specValueb.get(thisEntry.getKey());
				// A path missing from the first list's counts is written as 1, so the second
				// column is never zero. Each row is the count from lsMalApps.txt, the count from
				// lsb.txt, then the tab-joined path.
				if (value == null) value =1;
				w.println(thisEntry.getValue() + "\t"+ value+"\t"+thisEntry.getKey());
			}
			w.close();
		} catch (IOException e) 
		{
			// An IOException ends all remaining reading and writing; it is only printed.
			e.printStackTrace();}
		
	}

	/**
	 * fname is either a folder of _API.txt files or a list file, resolved through getListFiles.
	 * The same specValue map accumulates counts across every edge file, so a path counts once per
	 * file that contains it.
	 */
	private static Map<String, Integer> getSpec(String fname,List<String> root, Map<String, List <String> > spec )
	{
		Map<String, Integer> specValue = new HashMap<String, Integer>();
		String[] files = getListFiles(fname);
		try 
		{
			int count=0;
			for (int k=0;k<files.length;k++)
			{
				// Each listed _API.txt name is mapped to its _Edges.txt companion. Blank lines and
				// missing companions are skipped and not counted in count.
				if (files[k] == null)
					continue;
				String fi = files[k].replace(prefix_Node, prefix_Edge) ;
				if (isFileExist(fi)==false)
						continue;
				count++;
				FileReader r = new FileReader(fi);
	    	    BufferedReader b = new BufferedReader(r);
	    	    String l;
	    	    Map<String, List <String> > edges = new HashMap<String, List <String>> ();
	    	    while ((l = b.readLine()) !=null)
	    	    {
	    	    	if (l.isEmpty())
					{
						continue;
					}
	    	    	String [] sp = l.split("\t");
	    	    	// A line needs at least three fields, and its last field is never used.
	    	    	// "a\tb\tw" gives only a→[b]; "a\tb\tc\tw" gives a→[b] and b→[c].
	    	    	if (sp.length <3)
	    	    		continue;
	    	    	for(int j =0; j < sp.length-2;j++)
	    	    	{
	    	    		if(edges.containsKey(sp[j])) //map
	    					 {
	    						 List<String> lst = edges.get(sp[j]);
	    						 if ( !(lst.contains(sp[j+1])))
	    							 lst.add(sp[j+1]);	    					          	
	    					 }
	    					 else
	    					 {
	    						 List<String> lst = new ArrayList<String>();
	    						 lst.add(sp[j+1]);
	    						 edges.put(sp[j], lst);
	    					 }
	    	    	}
	    	    	
	    	    }
	    	    r.close();
	    	    
	    	    // Depth-first walk from each root that is present in this file's edges. It follows
	    	    // a successor only if it appears in both spec and this file's edges. Example: spec
	    	    // a→[b] with b not a key, and edges a→[b]. Pop a, push b with path "a\tb". Pop b,
	    	    // which has no spec entry, so specValue["a\tb"] becomes 1.
	    	    for (int i=0;i<root.size();i++)
				{
			    	 // S and Sprint are always pushed and popped together, so each popped call is
			    	 // paired with the path that reached it. Smarked is used only for contains, so
			    	 // a call is expanded at most once per root.
			    	 Stack<String> S =new Stack<String>();			    	 
			    	 Stack<String> Smarked = new Stack<String>();
			    	 Stack<String> Sprint = new Stack<String>();
			    	 if(edges.containsKey(root.get(i)))
			    	 {
			    		 S.push(root.get(i));
			    		 Smarked.add(root.get(i));
			    		 Sprint.push(root.get(i));    		 
			    	 }
			    	 
			    	 while(!S.isEmpty())
			    	 {
			    		 String key = S.pop();
			    		 String str = Sprint.pop();
			    		 if (spec.containsKey(key) ==false) 
			    		 {
			    			 int total =0;
			    			 if (specValue.containsKey(str) ) total = specValue.get(str);
			    			 specValue.put(str, total+1);
			    			 continue;			    			 
			    		 }
			    		 // A call that is a spec key but has no outgoing edges in this file ends
			    		 // its path without being counted.
			    		 if (edges.containsKey(key)==false)
			    			 continue;
			    		 List<String> lst = spec.get(key);
			    		 List<String> lst1 = edges.get(key);
			    		 
			    		 for (int j =0;j<lst.size();j++)
			    		 {
			    			 if(Smarked.contains(lst.get(j))==false &&lst1.contains(lst.get(j))) 
			    			 {
			    				 S.push(lst.get(j) );
			    				 Sprint.push(str+"\t"+lst.get(j));
			    				 Smarked.add(lst.get(j));
			    			 }
			    		 }
			    		
			    	 }
			    	 
			    	 Smarked.clear();
			    	 Sprint.clear();
				}	    	    
			}
			// count is the number of edge files actually read, excluding blank list entries and
			// missing companions.
			System.out.println(fname+" "+count);
			return specValue;
	    	
	    	
	
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		return specValue;
	}
	
	public static void moveFile(String srcFile,String destFolder ) 
	{		
        // Only text after the last separator is kept as the name. If the only separator is at
        // index 0, the whole string is kept.
        int id = srcFile.lastIndexOf(File.separator);
        String name;
    
        if (id > 0)
        {
           name = srcFile.substring(id +1);	
        }
      
        else
            name = srcFile;
        File s = new File(srcFile);
        
        
        if(isFileExist(destFolder) == false)
        {
        	createFolder(destFolder);
        }
        File dest = new File(destFolder + File.separator+name);
        // The boolean from renameTo is not checked, so a move that cannot be done leaves the
        // source in place without notice.
        s.renameTo(dest);
 		
	}
	
	/**
	 * Each file ending in filter, plus its _Edges.txt and _closure__Edges.txt companions, is
	 * renamed to newName+i with the matching suffix. With filter "_API.txt" and newName "app",
	 * "x_API.txt" becomes app0_API.txt, app0_Edges.txt and app0_closure__Edges.txt. path must be
	 * an existing directory, because list is used without a null check.
	 */
	public static void Rename(String path,String newName,String filter)
	{
		String filter2 ="_Edges.txt" ;
		String filter3 = "_closure__Edges.txt";
		String[] list=null;		
		
		File pathfiles = new File(path);
			list = pathfiles.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(filter);
				}
			});
		
		
		String p = File.separator;
		File dest = new File (path+p);
		dest.mkdirs();
		for(int i=0 ;i<list.length;i++ )			
		{
			File s = new File(path+p+list[i] );
			// i still advances for skipped directories, so the numbers in new names can have gaps.
			if (s.isDirectory()) continue;
			dest = new File (path+p+newName+i+filter);
			s.renameTo(dest);
			String f  = list[i].replace(filter,filter2);
			s= new File(path+p+f);
			dest = new File (path+p+newName+i+filter2);
			s.renameTo(dest);
			
			f = list[i].replace(filter,filter3);
			s= new File(path+p+f);
			dest = new File (path+p+newName+i+filter3);
			s.renameTo(dest);
		}
	}
	/**
	 * True for folders as well as files, unlike isExist.
	 */
	public static boolean isFileExist(String f)
	{
		File fi = new File(f);
		return fi.exists();
	}
	
	/**
	 * For a folder, this is the count of _API.txt files. For any other path, it is the number of
	 * lines in that list file, blank lines included.
	 */
	public static int getnumberofFiles(String fname)
	{
		try {
			String[] flst = FilesInFolder(fname);
			if (flst != null)
			{
				return flst.length;
			}
			else 
			{
				FileReader r = new FileReader(fname);
	    	    BufferedReader b = new BufferedReader(r);
	    	    
				int n=(int) b.lines().count();
				r.close();
				return n;
			}
    	 } catch (IOException e) 
    	 {
 			e.printStackTrace();
 			return 0;
    	 }
		
	}
	
	/**
	 * A null name lists every entry, subfolders included. Returned paths come from getPath, so
	 * they are folder joined with the entry name. The result is null when folder is not a
	 * directory.
	 */
	public static String[] FilesInFolder(String folder,final String name) 
	{
		
		File f = new File(folder);
		
		if (!f.isDirectory()) 
		{
			 return null;
		}
		File[] lst;
		if (name != null)
		{
			
			FilenameFilter filter = new FilenameFilter()
			{
				   public boolean accept(File directory, String fileName) 
				   {
			      		return fileName.endsWith(name);
			      	}
			};
			lst =f.listFiles(filter);
		}
		else 
		{
			lst =f.listFiles();
		}
		String[] ret = new String[lst.length]; 
		for(int i=0;i<lst.length;i++)
		{
			ret[i] = lst[i].getPath();
		}
		return ret;
			
	}
	
	
	public static String[] FilesInFolder(String folder)
	{
		File f = new File(folder);
		
		if (!f.isDirectory()) 
		{
			 return null;
		}
		
		FilenameFilter filter = new FilenameFilter()
		{
			   public boolean accept(File directory, String fileName) 
			   {
		      		return fileName.endsWith(prefix_Node);
		      	}
		};
		File[] lst =f.listFiles(filter);
		String[] ret = new String[lst.length]; 
		for(int i=0;i<lst.length;i++)
		{
			ret[i] = lst[i].getPath();
		}
		return ret;
				
	}
	
	/**
	 * A list file is read twice: first to count lines and size the array, then to fill it. Blank
	 * lines become null slots that callers must skip. If the file cannot be opened, the result
	 * stays null.
	 */
	public static String[] getListFiles(String fname)
	{
		String[] lst = null;
		try {
			
			lst = FilesInFolder(fname);
			if (lst != null)
			{
				return lst;
			}
			else 
			{
				FileReader r = new FileReader(fname);
	    	    BufferedReader b = new BufferedReader(r);
	    	    
				int n=(int) b.lines().count();
				lst = new String[n];
				r.close();
				r = new FileReader(fname);
				b = new BufferedReader(r);
				String l;
				int i = 0;
				while ((l = b.readLine()) != null) 
				{
					if(l.isEmpty())
					{
						 lst[i]=null; i++;continue;
					}
					lst[i]=l;				
					i++;
				}
				r.close();
			}
    	 } catch (IOException e) 
    	 {
 			e.printStackTrace();
    	 }
		return lst;
	}
	/**
	 * Heap figures are in whole MiB, truncated. If the heap maximum is undefined, getMax returns
	 * -1, and that prints as 0.
	 */
	public static void UsageMemory()
	{
		MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
		int MEGABYTE = 1024 * 1024;
		MemoryUsage heapUsage = memoryBean.getHeapMemoryUsage();
		long maxMemory = heapUsage.getMax() / MEGABYTE;
		long usedMemory = heapUsage.getUsed() / MEGABYTE;
		
		System.err.println("Memory Use :" + usedMemory + "M/" + maxMemory  + "M");
		System.gc();
	}

	public static Boolean isExist(String filename)
	{
		File fi = new File(filename);
		if (fi.exists() && fi.isFile()) 
		{
			return true;
		}
		return false;
	}
	

	/**
	 * Only direct entries are deleted. A subfolder that still holds files cannot be deleted, so it
	 * stays.
	 */
	public static void emptyFolder(String path)
	{
		
		File theDir = new File(path);
	  	if (theDir.exists())
	  	{
	  		File[] lst = theDir.listFiles();
	  		for (int i=0;i<lst.length;i++)
	  		{
	  			lst[i].delete();
	  		}
	  	}
	  		
	}
	
	public static void zipfile(String fzip , String folder)
	{
		int BUFFER = 2048;
		try
		{
			BufferedInputStream origin = null;
	        FileOutputStream dest = new FileOutputStream(fzip);
	        CheckedOutputStream checksum = new CheckedOutputStream(dest, new Adler32());
	        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(checksum));
	        byte data[] = new byte[BUFFER];
	        File f = new File(folder);
	        // Each name from list() becomes a top-level entry under its bare name. The loop
	        // expects plain files, since it opens every entry with FileInputStream.
	        String[] files = f.list();
	        String path= folder+File.separator;
	        for (int i=0; i< files.length; i++) 
	        {
	           System.err.println("Adding: " + files[i]);
	           String fname=path +files[i];
	           FileInputStream fi = new FileInputStream(fname);
	           origin = new BufferedInputStream(fi, BUFFER);
	           ZipEntry entry = new ZipEntry(files[i]);
	           out.putNextEntry(entry);
	           int count;
	           while((count = origin.read(data, 0, BUFFER)) != -1) 
	           {
	              out.write(data, 0, count);
	           }
	           origin.close();
	        }
	        out.close();
		}
		catch(Exception e) 
        {
         e.printStackTrace();
       }
		
	}
	
	public static void unzip (String source, String path)
	{
		try 
		{
			createFolder(path);
			int BUFFER = 2048;
			BufferedOutputStream dest = null;         
			FileInputStream fis = new FileInputStream(source);
		    CheckedInputStream checksum = new CheckedInputStream(fis, new Adler32());
		    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(checksum));
		    ZipEntry entry;
		    while((entry = zis.getNextEntry()) != null) 
		    {
		       System.out.println("Extracting: " +entry);
		       // skip entries that would land outside the target folder
		       File outFile = new File(path, entry.getName());
		       // The trailing separator makes a sibling folder whose name starts with path's name
		       // fail the check.
		       if (!outFile.getCanonicalPath().startsWith(new File(path).getCanonicalPath() + File.separator))
		       {
		          continue;
		       }
		       // an entry in a subfolder gets its folders, and a folder entry nothing more
		       outFile.getParentFile().mkdirs();
		       if (entry.isDirectory())
		       {
		          continue;
		       }
		       byte data[] = new byte[BUFFER];
		       // write the files to the disk
		       FileOutputStream fos = new FileOutputStream(path +File.separator + entry.getName());
		       dest = new BufferedOutputStream(fos, BUFFER);
		       int count;
		       while ((count = zis.read(data, 0, BUFFER)) != -1) 
		       {
		          dest.write(data, 0, count);
		       }
		       dest.flush();
		       dest.close();
		    }
		    zis.close();
		}
	    catch(Exception e) 
	    {
	         e.printStackTrace();
	    }
		
	}
	/**
	 * Contents are removed depth-first, so each folder is empty by the time it is deleted.
	 */
	public static void deleteFolder(String name)
	{	
		
		      File index = new File(name);
		      if (!index.exists())
		      {
		          return;
		      }
		      if (index.isFile())
		      {
		         index.delete();
		          return;
		      }

		      String[] entries = index.list();

		      for (String s : entries)
		      {
		          File currentFile = new File(index.getPath(), s);
		          if(currentFile.isDirectory())
		         deleteFolder(currentFile.getAbsolutePath());
		          currentFile.delete();
		   }
		   index.delete();
	}
	
	
	 public static String[] getListFolders(String folder)
	 {
         	
		 File f = new File(folder);
		 if (!f.exists())
		 {
			 return null;
		 }
		 if (!f.isDirectory()) 
		 {
			 return null;
		 }
		 // The first pass packs directory paths into the front of a full-size array. The copy then
		 // trims the array to the j directories found.
		 File[] lstF=f.listFiles();
		 String[] lst = new String[lstF.length];
		 int j = 0;
		 for(int i=0; i<lstF.length;i++) 
		 {
			 if(lstF[i].isDirectory())
			 {
				 lst[j]=lstF[i].getPath();
				 j++;
			 }
		 }
		 String[] ret = new String[j];
		 for(int i=0;i<j;i++)
		 {
			 ret[i] = lst[i];
		 }
		 return ret;			
		 
	 }
	 public static String getFolderName(String folder)
	 {
		 File f = new File(folder);
		 return f.getName();
	 }
	 
	 /**
	  * Recursing on the parent first creates missing ancestors from the outermost folder inward.
	  * The result of mkdir is not checked.
	  */
	 public static void createFolder(String name)
	 {
		 File theDir = new File(name);

			// if the directory does not exist, create it
			if (!theDir.exists()) 
			{
			    // create the directory
				String parent =theDir.getParent();
				if(parent !=null)
					createFolder (parent);
				try
				{
					theDir.mkdir();
			    } 
				catch(SecurityException se)
				{
					se.printStackTrace();
				}        
			}
	 }
	 
	 /**
	  * The family file has a header line, then "name\tfamily" per line. A line without a tab
	  * throws ArrayIndexOutOfBoundsException, which is not caught here. Names are _API.txt file
	  * names with the suffix stripped.
	  */
	 public static void produceCategory(String fileOfFamily, String folderOfData)
	 {
		 
		 Map<String, String > famMap = new HashMap<String, String>();
		 try 
		 {
			FileReader r = new FileReader(fileOfFamily);
			BufferedReader b = new BufferedReader(r);
			String l;
			b.readLine();
			while ((l = b.readLine()) != null)
			{
				String[] sp = l.split("\t");			
				famMap.put(sp[0], sp[1]);
			}
			r.close();
		} catch (IOException e) 
		{
			// without the family map no file can be placed
			e.printStackTrace();
			return;
		}
		 
		 String[] f = FilesInFolder(folderOfData);
		 Map<String, Integer> famNum = new HashMap<String, Integer>();
		 for(int i=0; i<f.length;i++)
		 {
			 String name = f[i].replace(prefix_Node,"");
			 name = name.substring(name.lastIndexOf(File.separator)+1);
			 // An app missing from famMap gets the family null. All such apps are counted
			 // together, and if there are 40 or more they move to a folder named "null".
			 String family = famMap.get(name);
			 Integer v = famNum.get(family);
			 if (v==null)
			 {
				 v=0;
			 }
			 v++;
			 famNum.put(family, v);
			 
		 }
		 
		 for(int i=0; i<f.length;i++)
		 {
			 String name = f[i].replace(prefix_Node,"");
			 String path = name.substring(0,name.lastIndexOf(File.separator))+ File.separator;
			 name =name.substring(name.lastIndexOf(File.separator)+1);
			 String family = famMap.get(name);
			 Integer v = famNum.get(family);
			 String destFolder = path + family;
			
			 // Families with fewer than 40 apps go to an Others subfolder beside the files. A
			 // family with 39 apps goes there; one with 40 gets its own folder. All three files of
			 // an app always move together.
			 if(v< 40)
			 {
				 destFolder= path+"Others";
			 }
			 name = f[i];
			 moveFile(name, destFolder);
			 name =f[i].replace(prefix_Node,"_closure__Edges.txt");
			 moveFile(name, destFolder);
			 name =f[i].replace(prefix_Node,"_Edges.txt");
			 moveFile(name, destFolder);

		 }

	 }
 
	
	 /**
	  * ret must start as all nulls. It receives indices of the largest values in descending order,
	  * and on a tie the later index is placed first. For values {3,5,4} and two slots: ret becomes
	  * [0], then [1,0], then [1,2]. Slots beyond values.length stay null, and a null value throws
	  * on unboxing.
	  */
	 public static void findNMax(Double[] values,Integer[] ret)
	 {
		 for (int i = 0;i<values.length;i++)
			{
				if (ret[0]!=null)
				{				
					for(int k=0;k<ret.length && k <values.length;k++)
					{
						if(ret[k]==null)
						{
							ret[k]=i; break;
						}
						if(values[ret[k]]<= values[i])
						{
							for(int j=ret.length-1;j>k;j--)
									ret[j] = ret[j-1];
							ret[k]=i; break;
						}
					}
				}
				else 
				{
					ret[0]=i;
				}
				
			}
		 
	 }
	 
	 /**
	  * Same selection as the Double version, for Integer values. It also prints both array lengths
	  * first.
	  */
	 public static void findNMax(Integer[] values,Integer[] ret)
	 {
		 System.out.println(values.length+" "+ret.length);
		 for (int i = 0;i<values.length;i++)
			{
				if (ret[0]!=null)
				{				
					for(int k=0;k<ret.length && k <values.length;k++)
					{
						if(ret[k]==null)
						{
							ret[k]=i; break;
						}
						if(values[ret[k]]<= values[i])
						{
							for(int j=ret.length-1;j>k;j--)
									ret[j] = ret[j-1];
							ret[k]=i; break;
						}
					}
				}
				else 
				{
					ret[0]=i;
				}
				
			}
		 
	 }
	 
	 
	
	  
	 /**
	  * Read and lower-cased once when the class is initialised. Each is* method is a substring
	  * match on it.
	  */
	 private static String OS = System.getProperty("os.name").toLowerCase();
	 
	 public static boolean isWindows() {
	 
			return (OS.indexOf("win") >= 0);
	 
	 }

	 public static boolean isMac() {
	 
			return (OS.indexOf("mac") >= 0);
	 
	 }

	 public static boolean isUnix() {
		 
			return (OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0 || OS.indexOf("aix") >= 0 );
	 
	 }

	 public static boolean isSolaris() {
	 
			return (OS.indexOf("sunos") >= 0);
	 
	 }
		
	/**
	 * On Windows this returns two backslash characters, which as a regular expression match a
	 * single backslash. On other systems it returns File.separator unchanged.
	 */
	public static String getSlash()
	{
		if (isWindows())
		{
			return "\\\\";
		}
		
		return File.separator;
	}
		
}
