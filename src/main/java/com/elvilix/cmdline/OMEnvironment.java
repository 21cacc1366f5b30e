package com.elvilix.cmdline;

/**
 * The ElviLix environment: a process environment variable, else the value of that name in the
 * user's omenvironment.properties.
 */
public class OMEnvironment {
	private static OMEnvironment instance = null;

	public static OMEnvironment getInstance() {
		if (instance == null) {
			instance = new OMEnvironment();
		} // if
		return instance;
	} // getInstance()

	/**
	 * @param bReload true to read the user's omenvironment.properties again.
	 * @return the value, or null if it is set in neither place.
	 */
	public static String getOMProperty(String sName, boolean bReload) {
		String sValue = System.getenv(sName);
		if (sValue == null) {
			if (bReload || OMCacheManager.properties == null) {
				OMCacheManager.loadIniFile(OMCacheManager.getUserHome());
			} // if
			if (OMCacheManager.properties != null) {
				sValue = (String) OMCacheManager.properties.get(sName);
			} // if
		} // if
		return sValue;
	} // getOMProperty()
} // class OMEnvironment
