package com.elvilix.integration;

/**
 * Access to the client machine's environment.
 */
public class OMFileManager {
	/**
	 * @return the value of the process environment variable, or null if it is not set.
	 */
	public String getEnv(String sName) {
		return System.getenv(sName);
	} // getEnv()
} // class OMFileManager
