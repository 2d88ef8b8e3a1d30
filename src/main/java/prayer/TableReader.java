/*
 * Loads a classpath resource made of strings in DataOutputStream writeUTF format, one entry per
 * string until an entry equal to EOF. parse splits each entry on colons into a name, three numbers
 * and a label. The constructor reads the entries and sizes the arrays, and parse must then be
 * called before the getters return filled values.
 */
package prayer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class TableReader 
{
 private String[]names;
 private String[]labels;
 private double[]firstValues;
 
 private double[]secondValues;
 private double[]thirdValues;

 private Vector lines = new Vector();
 
 private InputStream is;
 private DataInputStream dis;

 public TableReader(String fileName)  
 {
  loadLines(fileName);
    
  this.names = new String[lines.size()];  
  this.labels = new String[lines.size()];  
        
  this.firstValues = new double[lines.size()];
  this.secondValues = new double[lines.size()];
  this.thirdValues = new double[lines.size()];  
  }

  public final void parse()
  {
   int index;
   String token;
   String line;
   
   for(int i = 0; i < lines.size(); i++)
   {
    line = (String)lines.elementAt(i);
    // Each step takes the text up to the next colon and then drops it along with the colon; the
    // label must also be followed by a colon, or indexOf returns -1 and substring throws.
    index = line.indexOf(':'); token = line.substring(0, index);
    names[i] = token;
    
    line = line.substring(index + 1, line.length()); index = line.indexOf(':'); token = line.substring(0, index);    
    // Numbers are trimmed before parsing, so spaces around them are allowed; text that is not a
    // number makes parse throw NumberFormatException.
    this.firstValues[i] = Double.parseDouble(token.trim());
    
    
    line = line.substring(index + 1, line.length()); index = line.indexOf(':'); token = line.substring(0, index);    
    this.secondValues[i] = Double.parseDouble(token.trim());
    
    line = line.substring(index + 1, line.length()); index = line.indexOf(':'); token = line.substring(0, index);    
    this.thirdValues[i] = Double.parseDouble(token.trim());
    
    // Last token contains the label
    line = line.substring(index + 1, line.length()); index = line.indexOf(':'); token = line.substring(0, index);    
    this.labels[i] = token;
   }	
  }

  /**
   * The getters return the internal arrays, not copies, so callers share them.
   */
  public final String[] getNames()
  {
   return this.names;
  }
  
  public final double[] getFirstValues()
  {
   return this.firstValues;
  }
  
  public final double[] getSecondValues()
  {
   return this.secondValues;
  }
  
  public final double[] getThirdValues()
  {
   return this.thirdValues;
  }
  
  private void loadLines(String fileName)
  {
	   // A null name leaves lines empty, so every array has length zero.
	   if (fileName == null) return;
	   
	    String line;
	    
	    try
	    {    	
	     is = this.getClass().getResourceAsStream(fileName);
	     dis = new DataInputStream(is);	     
	      
    	} catch (Exception ioe) { ioe.printStackTrace(); }   
	   
    	try 
	   {
	    while (!(line = dis.readUTF()).equals("EOF")) lines.addElement(line);
	   } catch (Exception ioe) { ioe.printStackTrace(); } 

      try 
     {
      dis.close();
      is.close();
     } 
     catch (Exception e) { e.printStackTrace(); }  
   }  

}
