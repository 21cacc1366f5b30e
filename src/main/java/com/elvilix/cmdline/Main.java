/*
 * Starts the command-line tool. The constructor finds the server address, first from an argument
 * holding ELVILIX_SERVER and otherwise from the ELVILIX_SERVER property. It has OMCacheManager
 * look up a fixed list of jar names under the ELVILIX_HOME directory read from
 * omenvironment.properties in the user's home, and passes each jar found to the class path. It
 * then hands the arguments and address to OMCmdLine.run. The constructor ends by calling Exit,
 * which prints a message and ends the process with status 0 or an RC_ code.
 */
package com.elvilix.cmdline;

import java.net.URL;
import java.util.Vector;

/**
 * Initial driver class for the omcmdline process.<br>
 * 1) Load the libraries found for the server specified in the ELVILIX_SERVER variable.<br>
 * 2) Invoke OMCmdLine.run to actually perform the work.<br>
 */
public class Main {
	// ERROR CONSTANTS
	public static final int RC_UNKNOWN_ERROR = 1;
	/**
	 * Exit statuses passed to System.exit. This class passes only RC_INVALID_PARAMS, for no
	 * arguments or a malformed server argument, and RC_KB_CONNECT_ERROR, for an unknown server or
	 * any Exception while loading or running; success exits with 0.
	 */
	public static final int RC_INVALID_PARAMS = 2;
	public static final int RC_KB_CONNECT_ERROR = 3;
	public static final int RC_NO_LOGGER = 4;
	public static final int RC_NO_PROJ_SP_PARAM = 5;
	public static final int RC_PROJ_SP_KB_ERROR = 6;
	public static final int RC_NO_BJ_PARAM = 7;
	public static final int RC_BJ_KB_ERROR = 8;
	public static final int RC_NO_BT_PARAM = 9;
	public static final int RC_BT_KB_ERROR = 10;
	public static final int RC_NO_REPORT_PARAM = 11;
	public static final int RC_LOG_LEN = 12;
	public static final int RC_LOG_LABEL_CHARS = 13;
	
	// CONSTANTS
	public static final int WINDOWS = 1;
	/**
	 * WINDOWS and UNIX are the values cached in platform, where -1 means getPlatform has not yet
	 * decided.
	 */
	public static final int UNIX = 2;
	
	/** Name of the server environment variable */
	static final String  SERVER_ENV = "ELVILIX_SERVER";
	
	/** global platform value */
	static int platform = -1;
	
	/** List of libraries to retrieve */
	final static String[] libraries = new String[] {

		"omcmdline.jar",
		"omint.jar",		
		"xerces.jar",
		"log4j.jar",		
		"castor.jar",
		"IdooXoap.jar",
		"commons-logging.jar",
		"flexlm.jar",		
		"EccpressoAll.jar",
		
		"mlclient.jar"
	};


    /**
     * Default Constructor for the Main, invoked from main()
     * @param args
     */
    public Main(String[] args) {
    	// Check to make sure that at least one argument was entered
		if (args == null || args.length <= 0) {
			// Exit ends the process, so with no arguments getServer is never reached; the true
			// flag appends the usage text.
			Exit("No arguments have been defined", true, RC_INVALID_PARAMS);
		}
        String sServer = getServer(args);
		
		if (sServer != null && sServer.endsWith("/")) {
			sServer = sServer.substring(0, sServer.length()-1);
		} // if
		// Null also covers an empty property value, which getServer turns into null.
		if (sServer == null) {
			Exit("Unable to retrieve the server location. Make sure the " +
				"ELVILIX_SERVER environment variable is set properly.", RC_KB_CONNECT_ERROR);
		} // if
		if (libraries != null) {
			// CacheClasses takes a Vector and returns a URL array of the same length and order,
			// with null for each jar that is not a file under ELVILIX_HOME/bin.
			Vector vLibraries = new Vector();
			for (int i=0;i<libraries.length;i++) {
				vLibraries.addElement(libraries[i]);
			} // for
			OMCacheManager cm = new OMCacheManager(sServer);
			URL[] jUrls = cm.CacheClasses(vLibraries);
			try {
				if (jUrls != null) {
					for (int i=0; i < jUrls.length; i++) {
						// Missing jars are skipped rather than treated as errors, so the run goes
						// on with whatever jars were found, even none.
						if (jUrls[i] != null) {
							OMClasspathUtils.addJarToPath(jUrls[i], "system");
						} // if
					} // for
				} // if
	            // OMCmdLine is created only after every found jar has been passed to addJarToPath,
	            // so those additions are in place when run starts.
	            OMCmdLine ocl = new OMCmdLine();
	            ocl.run(args,sServer);
                // Reached only when run returns normally; the process then exits with status 0.
                Exit("", 0);
			} catch (Exception e) {
			    // Any Exception from adding jars or from OMCmdLine.run lands here and is reported
			    // as a class-loading failure with RC_KB_CONNECT_ERROR.
			    e.printStackTrace();
			    Exit("Errors occurred while attempting to load the the classes from the server, " + 
						sServer +  ".", RC_KB_CONNECT_ERROR);				
			} // try
		} // if
    }

	/**
	 * Any os.name containing "windows", in any case, counts as WINDOWS; every other system, Linux
	 * and macOS included, is UNIX.
	 */
	protected static void setPlatform() {
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
			platform = WINDOWS;
		} else {
			platform = UNIX;
		} // if
	} // setPlatform()

	/**
	 * The platform is decided on the first call and reused afterwards, since platform is never
	 * negative once set.
	 */
	public static int getPlatform() {
		if (platform < 0) {
			setPlatform();
		} // if
		return platform;
	} // getPlatform()

    /**
     * Determines the server URL from an ELVILIX_SERVER argument or, failing that,
     * from the ElviLix environment.
     * @param args
     * @return fully qualified Server URL, or null if none is defined.
     */
	protected static String getServer(String[] args) {
		PrintHeader("Retrieving Server location");
		String sServer = null;
		String sENVTmp = null;
		
		//Check to see if the server arg is passed in.
		if (args != null && args.length > 0) {
			for (int i=0; i < args.length; i++) {
				if (args[i] != null) {
					// Only a match past position 0 counts. "-DELVILIX_SERVER=..." is found, but
					// an argument starting with "ELVILIX_SERVER" is not. The first matching
					// argument wins.
					if (args[i].indexOf(SERVER_ENV) > 0) {
						if (args[i].indexOf(SERVER_ENV+"=http") < 0 || args[i].indexOf("/elvilix") < 0) {
							Exit("The server argument needs the form -D" + SERVER_ENV +
								"=http://<host>:<port>/elvilix: " + args[i], RC_INVALID_PARAMS);
						} // if
						sENVTmp = args[i].substring(args[i].indexOf(SERVER_ENV+"=http"),args[i].indexOf("/elvilix"));
						sServer = sENVTmp.substring(sENVTmp.indexOf("http")) + "/elvilix";
						return sServer;
					}
				} // if
			} // for
		} // if
		// Reached only when no argument contains ELVILIX_SERVER past its first character; the
		// instance is fetched before the static property lookup and its return value is not kept.
		OMEnvironment.getInstance();
		sServer = OMEnvironment.getOMProperty(SERVER_ENV, false);
		// A blank value becomes null so the caller's single null check covers both unset and
		// blank.
		if (sServer != null && sServer.length() == 0) {
			sServer = null;	
		}
  		return sServer;
	} // getServer()
	
	/**
	 * Prints two blank lines before the message, then passes an empty message to the two-argument
	 * Exit, which prints one more blank line and ends the process.
	 */
	static void Exit(String sMsg, boolean bPrint, int iRetCode) {
		System.out.println("\n\n" + sMsg);
		// With bPrint set, the usage text follows the message.
		if (bPrint) {
			PrintUsage();
		}
		Exit("", iRetCode);
	} // Exit()

    /**
     * System.exit does not return, so no caller continues past a call to Exit.
     */
    static void Exit(String sMsg, int iRetCode) {
		System.out.println(sMsg);
		System.exit(iRetCode);
	} // Exit()
    /**
     * This class reads only the ELVILIX_SERVER argument itself; the options listed here reach
     * OMCmdLine.run unchanged.
     */
    static void PrintUsage() {
		System.out.println("\n");
        System.out.println("USAGE:  java -jar omcmdline.jar [args...]");
        System.out.println("");
		System.out.println("Where args include:\n");
        System.out.println("  -BUILD <build_job>[env=value,env=value,...] -MACHINE_ENV <machine_name>[env=value,env=value,...] -LOG_LABEL");
        System.out.println("                              Executes the specified Build Job which must be");
        System.out.println("                              stored on the Knowledge Base Server.");
        System.out.println("                              Environment Variables can be passed in at a");
        System.out.println("                              Build Job level and/or a Machine level. To set");
        System.out.println("                              Environment Variables for a specific Machine,");
        System.out.println("                              add the -MACHINE_ENV argument after the Build");
        System.out.println("                              Job Name. For Build Jobs that execute on multiple");
        System.out.println("                              Machines, multiple -MACHINE_ENV arguments");
        System.out.println("                              can be used.");
        
        System.out.println("");
        System.out.println("                              The -LOG_LABEL parameter can be used to override");
        System.out.println("                              the Job Name when storing associated HTML log files");
        System.out.println("                              on the Knowledge Base Server.");
        
        System.out.println("");
        System.out.println("                              Multiple Build Jobs can be run by using either");
        System.out.println("                              a comma-delimited list after the -BUILD argument or");
        System.out.println("                              by using multiple -BUILD arguments.");
        
        System.out.println("");
        System.out.println("                              NOTE: Any parameters that need to include spaces");
        System.out.println("                              must be enclosed in double quotes.");
        System.out.println("");
        System.out.println("                              See examples below:");
        System.out.println("      -BUILD EXAMPLES:\n");
        System.out.println("      Single Build Job With No Environment Variables:");
        System.out.println("        -BUILD \"Metalworks Dev\"");
        System.out.println("");
        System.out.println("      Multiple Build Jobs With No Environment Variables:");
        System.out.println("        -BUILD \"Metalworks Dev,Build Demo Release,Acme Greetings\"");
        System.out.println("");
        System.out.println("      Single Build Job With Build Job Level Environment Variables:");
        System.out.println("        -BUILD \"Metalworks Dev\"[PROJECT=METALWORKS,STATE=\"UNIT TEST\"]\n");
        System.out.println("");
        System.out.println("      Single Build Job With Build Job Level And Machine Level Environment Variables:");
        System.out.println("        -BUILD \"Metalworks Dev\"[PROJECT=METALWORKS,STATE=\"UNIT TEST\"] -MACHINE_ENV \"My Computer\"[JAVA_HOME=D:\\jdk1.5,DEPLOY=true]\n");
        System.out.println("");
        System.out.println("      Multiple Build Jobs With Environment Variables:");
        System.out.println("        -BUILD \"Metalworks Dev\"[PROJECT=METALWORKS,STATE=\"UNIT TEST\"] -BUILD \"Build Demo\" -MACHINE_ENV \"My Computer\"[DEPLOY=false]\n");
        System.out.println("");
        System.out.println("      Single Build Job With Environment Variables Using LOG_LABEL override:");
        System.out.println("        -BUILD \"Template Build Job\"[PROJECT=METALWORKS,STATE=\"UNIT TEST\"] -LOG_LABEL \"Metalworks Dev\"\n");
        System.out.println("");
        System.out.println("  -SYNC");
        System.out.println("                              Executes omcmdline.jar in synchronous mode.");
        System.out.println("                              When running synchronously, omcmdline.jar will");
        System.out.println("                              wait until all child processes (such as a Build");
        System.out.println("                              Job) have completed before exiting.");
        System.out.println("");
        System.out.println("  -CONVERTTGT <\"Project\" \"Search Path\">");
		System.out.println("                              Executes a conversion");
		System.out.println("                              of all TGTs found in a defined Project");
		System.out.println("                              and Search Path. Multiple Projects and");
		System.out.println("                              Search Paths can be passed in as a comma-");
		System.out.println("                              delimited list. Any Project or Search Path ");
		System.out.println("                              names containing spaces must be double-quoted.\n");
		System.out.println("  -CONVERTTGT -DIRECTORY <\"tgt_directory\">");
		System.out.println("                              Executes a conversion");
		System.out.println("                              of all TGTs found in the specified");
		System.out.println("                              directory argument regardless of the Project");
		System.out.println("                              that the TGTs belong to\n");
        System.out.println("  -REPORT <Report Style(s)>");
        System.out.println("                              To execute a defined Report");
        System.out.println("                              Enter -REPORT with no parameters for a"); 
        System.out.println("                              list of valid Report Styles.");

        
    	System.out.println("\n");
	} // PrintUsage()

	/**
	 * Section banner printed by getServer and by the OMCacheManager constructor.
	 */
	static void PrintHeader(String sVal) {
		System.out.println("\n##################### " + sVal + "...");
	} // PrintHeader()

	static void PrintMsg(String sVal) {
		System.out.println(sVal);
	} // PrintMsg

		/**
		 * All the work happens in the constructor, which ends the process through Exit.
		 */
		public static void main(String[] args) {
		new Main(args);
	} // main()
} // class
