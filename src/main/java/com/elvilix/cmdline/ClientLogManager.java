package com.elvilix.cmdline;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Writes a log file framed with asterisk lines. Each run starts with an empty file.
 */
public class ClientLogManager implements IClientLogger {
	// FIELDS
	private File file;
	private PrintWriter printWriter;

	// LABEL CONSTANTS
	static final String HEAD_START_LBL = "\n************************************************************************\n* ";
	static final String HEAD_END_LBL = "\n*";
	
	static final String BODY_START_LBL = "* ";
	static final String BODY_END_LBL = "";
	
	static final String FOOT_START_LBL = "*";
	static final String FOOT_END_LBL = "\n************************************************************************\n";
	
	// FORMAT CONSTANTS
	static final int EMPTY = -1;
	static final int HEADER = 1;
	static final int BODY = 2;
	static final int FOOTER = 3;
	

	public ClientLogManager( String fileName ) {
		super();
		// On a null name, or on an IOException below, printWriter stays null. getPrintWriter then
		// returns null and the print methods cannot be used.
		if (fileName == null) {
			System.out.println("Error constructing the log writer: file name value is NULL");
			new Exception().printStackTrace();
		} else {
			try {
				file = new File(fileName);
				// Delete the file if it exists
				if (file.exists()) {
					file.delete();
				} // if
				// Any old log was deleted just above, so opening in append mode still starts each
				// run with an empty file.
				FileOutputStream fos = new FileOutputStream(fileName, true);
				OutputStreamWriter osw = new OutputStreamWriter(fos);
				// Autoflush is on, so every println reaches the file at once.
				this.printWriter = new PrintWriter(new BufferedWriter(osw), true);

			} catch (IOException e) {
				System.out.println("Error constructing the log writers: IOException. " + e.getMessage());
				e.printStackTrace();
			} // try
		} // if
	}
	
	/**
	 * Give blank line to log file
	 */
	public void println() {
		println(EMPTY, "");
	}
	
	/**
	 * Default - Print in body style
	 * @param text
	 */
	public void println(String text) {
		println(BODY, text);
	}
	
	/**
	 * Format and send text prepared for output. Formatted lines are framed with '*'
	 * @param format (1 = HEADER, 2 = BODY, 3 = FOOTER, anything else is printed as is)
	 * @param text
	 */
	public void println(int format, String text) {
		// EMPTY and any unknown format fall through and print the text unchanged.
		if(format == HEADER)
		{
			// A HEADER of "Build" prints a blank line, a row of asterisks, "* Build" and a lone
			// "*".
			text = HEAD_START_LBL + text + HEAD_END_LBL;
		}
		else if(format == FOOTER)
		{
			text = FOOT_START_LBL + text + FOOT_END_LBL;
		}
		else if(format == BODY)
		{
			text = BODY_START_LBL + text + BODY_END_LBL;
		}
		append(printWriter, text);		
	}

	/**
	 * Print an exception
	 * @param e
	 */
	public void printex(Exception e) {
		append(printWriter, e.getMessage());
		e.printStackTrace(printWriter);
	}
	
	/**
	 * Prints the provided text to the given PrintWriter.
	 * @param printWriter
	 * @param text
	 */
	private void append(PrintWriter printWriter, String text) {
		printWriter.println(text);
	}
	
	/**
	 * Prints the header framed as a header, then the text in the body, labelled with its type.
	 */
	public void WriteOutput(String header, String bodyType, String text) {
		println(HEADER, header);
		println(bodyType + ": " + text);
	}

	public void WriteOutput(String text) {
		println(text);
	}

	public void WriteException(Exception ex) {
		printex(ex);
	}

	/**
	 * @return the path of the log file
	 */
	public String getDebugTrace() {
		return file.getAbsolutePath();
	}

	/**
	 * Method to retrieve the ClientLogger PrintWriter
	 * @return printWriter
	 */
	public PrintWriter getPrintWriter()	{
		return printWriter;
	}
}
