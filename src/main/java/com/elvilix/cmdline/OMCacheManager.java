package com.elvilix.cmdline;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Local class to perform certain utility-like functions.<br>
 * 1) Read the user's omenvironment.properties file.<br>
 * 2) Locate the specified libraries in the ELVILIX_HOME bin directory and return their URLs.
 */
public class OMCacheManager {
	static Hashtable properties;
	
	/** Name of the Server environment variable for retrieving it from the default environment */
	public static final String ELVILIX_SERVER  = "ELVILIX_SERVER";
	/** Name of the OM_HOME environment variable for retrieving it from the default environment */
	public static final String OM_HOME          = "ELVILIX_HOME";
	/** Name of the PERL_LIB environment variable for retrieving it from the default environment */
	public static final String PERL_LIB         = "PERLLIB";
	/** Name of the REF_DIR environment variable for retrieving it from the default environment */
	public static final String REF_DIR          = "REFDIR";

	private static final String INI_FILE       = "omenvironment.properties";
	private static final String KEY_VAL_DL     = "=";
	private static final String COMMENT        = "#";
	private static String userHome;


		
	private static int platform = -1;

	public static final int WINDOWS = 1;
	public static final int UNIX = 2;
	
	String Server;
	String CacheDir;
	
	// Attributes found in the MANIFEST file of the JAR
	static final String	TITLE			= "Specification-Title";
	static final String	SPEC_VERSION	= "Specification-Version";

    public OMCacheManager(String sServer) {
		Main.PrintHeader("Retrieving libraries");
		Server = sServer;
	} // OMCacheManager()
	
	URL[] CacheClasses(Vector vLibraries) {
		if (vLibraries != null) {
			// The result matches vLibraries in length and order. A jar that is not a file under
			// ELVILIX_HOME/bin gives a null entry.
			URL[] jUrls = new URL[vLibraries.size()];
			for (int i=0; i < vLibraries.size(); i++) {
				jUrls[i] = GetURL((String) vLibraries.elementAt(i));
			} // for
		   return jUrls;
		} else {
			Main.PrintMsg("No required archives need to be loaded.");
		} // if
		return null; 
	} // CacheClasses()

	protected static void setPlatform()
	{
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0)
		{
			platform = WINDOWS;
		}
		else
		{
			platform = UNIX;
		} // if
	} // setPlatform()
	
	public static int getPlatform()
	{
		if (platform == -1)
		{
			setPlatform();
		} // if
		return platform;
	} // getPlatform()
	
	/**
	 * Method to determine if the running platform is a Windows platform.
	 * @return boolean status - true=Windows, false=non-Windows.
	 */
	public static boolean isWindows()	{
		if (getPlatform() == WINDOWS)
			return true;
		else
			return false;
	} // isWindows()

	static void loadIniFile(String env) {
		String sMETHOD_NAME = "loadIniFile";

		String ini = env + "/" + INI_FILE;
		// properties ends as null whenever the file is missing, unreadable or fails to read, so
		// the next GetURL call loads it again.
		properties = new Hashtable();
		try {
			File f = new File(ini);

			if (!f.exists()) {
				properties = null;
				return;
			} // if

			if(!f.canRead()) {
				properties = null;
				return;
			} // if

			FileInputStream fis = new FileInputStream(f);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String buffer = null;
			String key=null;
			String value=null;
			while ((buffer = br.readLine()) != null) {
				buffer = buffer.trim();
				// Blank lines, lines starting with '#' and lines without '=' are skipped.
				if (!buffer.startsWith(COMMENT) && buffer.compareTo("") != 0) {
					int index = buffer.indexOf(KEY_VAL_DL);
					if (index < 0) {
						continue;
					} // if

					// Splits at the first '=', so "A=b=c" gives key "A" and value "b=c". Keys with
					// empty values are not stored, and a later duplicate key replaces an earlier
					// one.
					key = buffer.substring(0, index).trim();  
					value = buffer.substring(index + 1).trim();
					if (value.compareTo("") != 0) {
						properties.put(key, value);
					} // if
				} // if
			} // while
  			fis.close();
			br.close();
		} catch (IOException fe) {
			properties = null;
		} // try
	} // loadIniFile()

	static String getUserHome() {
		if (userHome == null) {
			File userhomeDIR;
			if (getPlatform() == WINDOWS)
				userhomeDIR = new File(System.getProperty("user.home") + "/Application Data/elvilix");
			else
				userhomeDIR = new File(System.getProperty("user.home") + "/.elvilix");
			// The directory is created if missing. If that fails, userHome stays null and the
			// lookup is repeated next time.
			if (userhomeDIR.exists() || userhomeDIR.mkdirs()) {				
				userHome = userhomeDIR.getAbsolutePath();
			}
		} // if
		
		return userHome;
	}

	URL GetURL(String jarFile) {
		java.net.URL url = null;
		File f = null;
	
		if(properties == null) {
			loadIniFile(getUserHome());
		} // if

		// properties is null when the file is missing, unreadable or fails to read: no library is
		// found then. A missing ELVILIX_HOME gives the path "null/bin/".
		if (properties == null) {
			return null;
		} // if
		CacheDir = properties.get(OM_HOME) + "/bin/";
		f = new File(CacheDir + jarFile);
		// Only an existing regular file yields a URL; otherwise null is returned.
		if (f.isFile()) {
			try {
		        url = f.toURL();
				Main.PrintMsg("Loading archive: " + f.toString());
		    } catch (MalformedURLException e) {
		        url = null;
		    } // try
		} // if
		return url;
	} // GetURL()

} // class OMCacheManager
