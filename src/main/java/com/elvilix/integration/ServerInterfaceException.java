package com.elvilix.integration;

/**
 * A failure of a call to the Knowledge Base Server, or of the connection to it.
 */
public class ServerInterfaceException extends Exception {
	public ServerInterfaceException(String sMessage) {
		super(sMessage);
	}
} // class ServerInterfaceException
