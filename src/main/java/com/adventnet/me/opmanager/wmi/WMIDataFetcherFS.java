/*
 * Fetches WMI data by running an external script, cscript with wmiget.vbs by default. The machine,
 * credentials, namespace and a query built from the Properties are passed as separate arguments.
 * Standard error is drained on a daemon thread while standard output is read to the end, and the
 * whole text is then parsed into a DefaultTableModel. The text after the banner line holding "All
 * rights reserved" supplies the headers from its first tab-separated line and the rows from its
 * later lines.
 */
package com.adventnet.me.opmanager.wmi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.DefaultTableModel;

public class WMIDataFetcherFS
    implements WMIDataFetcherInterface {
    private String wmiScriptExecuter;
    private String wmiDataFetcherScript;

    public WMIDataFetcherFS() {       
        this("conf" +  File.separator + "application" + File.separator + "scripts" + File.separator + "wmiget.vbs" );
    }

    public WMIDataFetcherFS(String wmiDataFetcherScript) {
        this(wmiDataFetcherScript, "cscript");
    }

    public WMIDataFetcherFS(String wmiDataFetcherScript, String wmiScriptExecuter) {
        this.wmiScriptExecuter = wmiScriptExecuter;
        this.wmiDataFetcherScript = wmiDataFetcherScript;
    }

   public DefaultTableModel getWMIDataAsTableModel(Properties props)
    throws WMIDataException {

		String  remoteMachine = props.getProperty("REMOTE_MACHINE_NAME","localhost");
		// The defaults are the literal text "null" because Runtime.exec throws when any element of
		// the command array is null.
		String userId = props.getProperty("USER_NAME","null");
		String password = props.getProperty("PASSWORD","null");
		ArrayList columns = (ArrayList)props.get("COLUMNS");
		String nameSpace = props.getProperty("NAME_SPACE","ROOT\\CIMV2");
		String tableName = props.getProperty("TABLE_NAME");
		String criteria = props.getProperty("CRITERIA","");
		
		// Without TABLE_NAME, null is returned and no process is started.
		if (tableName == null){
			return null;
		}
		
		// With columns DeviceID and Size, table Win32_LogicalDisk and CRITERIA Name='C:', the
		// query is "SELECT DeviceID,Size FROM Win32_LogicalDisk WHERE Name='C:'". Empty criteria
		// leave a trailing space.
		if(!criteria.trim().equals("")){
			criteria = "WHERE " + criteria;
		}
	
	try {
		String query = "SELECT " + this.getColumnsAsCommaSeparated(columns) + " FROM " + tableName + " " + criteria ;     
		 // Each value is its own array element, so spaces in the query or password do not split
		 // arguments.
		 String[] wmicommand = new String[] {this.wmiScriptExecuter, this.wmiDataFetcherScript, remoteMachine, userId, password, nameSpace, query};
			Process process = Runtime.getRuntime().exec(wmicommand);
			// Closing stdin gives the script end-of-file if it reads input. Draining stderr stops
			// a full error pipe from stalling the script while stdout is read.
			process.getOutputStream().close();
			drainErrorStream(process);
					return this.getTableModelFromScriptOutput(this.readOutputStream(process));
			} catch (Exception ex) {      
				ex.printStackTrace();			
			return null;
		}
		}
    	
    /**
     * A null or empty list gives "*"; ["Name","Size"] gives "Name,Size", using each element's
     * string form.
     */
    public String getColumnsAsCommaSeparated(ArrayList columns) {
        String columnString = "";

        if (columns == null || columns.size() == 0) {
            columnString = "*";
            return columnString;
        }

        String seperator = "";
        for (Iterator it = columns.iterator(); it.hasNext(); ) {
            columnString = columnString + seperator + it.next();
            seperator = ",";
        }
        return columnString;
    }

	/**
	 * Reads and discards bytes until end of stream, ignoring read errors. The thread is a daemon
	 * so it cannot keep the JVM running.
	 */
	private void drainErrorStream(Process process) {
		final InputStream errStream = process.getErrorStream();
		Thread drainer = new Thread() {
			public void run() {
				try {
					while (errStream.read() != -1) {
					}
				} catch (IOException ioex) {
				} finally {
					try {
						errStream.close();
					} catch (IOException ioex) {
					}
				}
			}
		};
		drainer.setDaemon(true);
		drainer.start();
	}

	/**
	 * Reads one byte, then whatever else is already buffered, and prepends the byte: for "ab", 'a'
	 * is read, available is 1, and "ab" is appended. When nothing is buffered and the process has
	 * exited, the last byte is appended and reading stops. If the process is still alive,
	 * exitValue throws and a one-byte chunk is appended before the next blocking read.
	 */
	private String readOutputStream(Process process) {
	
	String		output= "";
	BufferedInputStream bfInputStream= new BufferedInputStream(process.getInputStream());
	int ch  = -1;
		try{
		
		ch = bfInputStream.read();
		while(ch != -1) {
			int numberOfBytes  = bfInputStream.available();
			
			if((numberOfBytes <= 0)) {
				try{
				process.exitValue();
				output = output + new String(new byte[] {(byte)ch});
				break;
				} catch(IllegalThreadStateException illEx) {
				}
			}
			byte bytesArray[] = new byte[numberOfBytes+1];
			bfInputStream.read(bytesArray, 1, numberOfBytes);			
			bytesArray[0] = (byte)ch;
			output = output + new String(bytesArray);
			ch = bfInputStream.read();
		}		
		
		// wait until the process has actually terminated
		while(true) {
			// waitFor blocks until the process ends. An interrupt is printed and the wait is
			// repeated, so the method returns only after the exit.
			try {
				process.waitFor();
				process.exitValue();
				break;	
			} catch (InterruptedException iex) {
				iex.printStackTrace();
			} catch(IllegalThreadStateException ile) {
			}				
		}

		} catch(IOException iex) {
			iex.printStackTrace();
		} finally {
			if(bfInputStream != null) {
				try {
					bfInputStream.close();
				} catch(IOException ioex) {
					ioex.printStackTrace();
				}
			}
		}
		return output;
	}

    
public DefaultTableModel getTableModelFromScriptOutput(String outputStr) {
    // Matches up to the first character of the line after the banner. m1.end()-1 keeps that
    // character, and the final character of the whole output is dropped. An empty model, never
    // null, is returned when nothing matches.
    final Pattern FIRSTSEARCHPATTERN = Pattern.compile("All rights reserved[^\r\n]*[\r\n]+[^\r\n]{1}");
    DefaultTableModel tmodelResult = new DefaultTableModel();
    try {
        Matcher m1 = FIRSTSEARCHPATTERN.matcher(outputStr);
        if (m1.find()) {
            outputStr = outputStr.substring((m1.end() - 1),
                                            (outputStr.length() - 1));
            Pattern p = Pattern.
                compile("[[^\t\r\n]*\t+]+\r\n*");
            Matcher m = p.matcher(outputStr);
            Vector headers = null;
            Vector currentValue = null;

            if (m.find()) {
                String headerString = m.group();
                headers = getTabbedValueAsVector(headerString);

                Vector values = new Vector();
                while (m.find()) {
                    headerString = m.group();
                    currentValue = getTabbedValueAsVector(headerString);
                    values.addElement(currentValue);
                }
                tmodelResult.setDataVector(values, headers);
            }
            else {
                System.err.println("Each line does not match.");
            }
        }
        else {
            System.err.println("Header does not match.");
        }
    }
    catch (Exception invalidEx) {
        invalidEx.printStackTrace();
    }

    return tmodelResult;
}

    	/**
    	 * Each cell is text ending in one or more tabs, trimmed, so "C:\t1024\t\r" gives
    	 * ["C:","1024"]. Text after the last tab is not included, and repeated tabs produce no
    	 * empty cells.
    	 */
    	private Vector getTabbedValueAsVector(String outputStr)
    	{
    		Vector returnVect= new Vector();
    		Pattern p = Pattern.compile("[^\t]*\t+");
    		Matcher m = p.matcher(outputStr);
    		while (m.find()) {
    			returnVect.addElement(m.group().trim());
    		}	
    		return returnVect;
    	}

/**
 * Needs seven arguments in the order set below; fewer throw an index exception that is printed.
 * The returned model is discarded.
 */
public static void main(String args[]) {
    try {
        WMIDataFetcherFS wmiDataFetcher = new WMIDataFetcherFS();
       
    	Properties dataFetchProps = new Properties();
	    	dataFetchProps.setProperty("REMOTE_MACHINE_NAME", args[0]);
	    	dataFetchProps.setProperty("USER_NAME", args[1]);
	    	dataFetchProps.setProperty("PASSWORD", args[2]);
	    	dataFetchProps.setProperty("NAME_SPACE", args[3]);
	    	dataFetchProps.setProperty("TABLE_NAME", args[4]);
	    	dataFetchProps.setProperty("CRITERIA", args[5]);
	    	ArrayList columns = new ArrayList();
	    	columns.add(args[6]);
	    	dataFetchProps.put("COLUMNS", columns);	    	
	    	
	    	wmiDataFetcher.getWMIDataAsTableModel(dataFetchProps);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
 
}
