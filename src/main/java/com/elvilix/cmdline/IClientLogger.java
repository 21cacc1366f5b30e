package com.elvilix.cmdline;

/**
 * An interface implemented to provide additional logging capabilities for the command line utility
 */
public interface IClientLogger {
	/**
	 * Overload taking a header and a body type besides the text.
	 */
	public void WriteOutput(String header, String bodyType, String text);
	
	public void WriteOutput(String text);
	
	public void WriteException(Exception ex);
		
	public String getDebugTrace();		
}
