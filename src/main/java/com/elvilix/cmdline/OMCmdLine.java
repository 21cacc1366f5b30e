package com.elvilix.cmdline;

import java.util.Hashtable;
import java.util.Vector;

import com.elvilix.generated.Task;
import com.elvilix.generated.TaskList;
import com.elvilix.integration.OMClient;
import com.elvilix.integration.ServerInterfaceException;

/**
 * Performs the commands of omcmdline (see Main.PrintUsage) on the Knowledge Base Server through
 * OMClient, and writes what it does to the client log.
 */
public class OMCmdLine {
	/** Name of the client log in the user's ElviLix folder */
	static final String LOG_FILE = "omcmdline.log";
	/** Longest log label, as it names a file */
	static final int MAX_LOG_LEN = 255;
	/** Characters that a file name, and so a log label, cannot hold */
	static final String LOG_LABEL_CHARS = "\\/:*?\"<>|";

	OMClient omClient = null;
	IClientLogger logger = null;

	/** A Build Job of a -BUILD argument, with its -MACHINE_ENV variables and -LOG_LABEL */
	static class BuildRequest {
		String sName;
		Hashtable hEnv = new Hashtable();
		/** machine name -> Hashtable of its variables */
		Hashtable hMachineEnv = new Hashtable();
		String sLogLabel = null;
	} // class BuildRequest

	public void run(String[] args, String sServer) throws Exception {
		Vector vBuilds = new Vector();
		Vector vProjects = null;
		Vector vSearchPaths = null;
		Vector vReports = null;
		String sDirectory = null;
		boolean bSync = false;

		for (int i = 0; i < args.length; i++) {
			String sArg = args[i];
			if (sArg.indexOf(Main.SERVER_ENV) > 0) {
				// The server argument is Main's.
				continue;
			} else if (sArg.equalsIgnoreCase("-BUILD")) {
				if (!hasValue(args, i)) {
					Main.Exit("-BUILD needs a Build Job name.", true, Main.RC_NO_BJ_PARAM);
				} // if
				Vector vItems = splitList(args[++i]);
				for (int j = 0; j < vItems.size(); j++) {
					BuildRequest br = new BuildRequest();
					br.sName = parseEnv((String) vItems.elementAt(j), br.hEnv);
					if (br.sName.length() == 0) {
						Main.Exit("-BUILD needs a Build Job name.", true, Main.RC_NO_BJ_PARAM);
					} // if
					vBuilds.addElement(br);
				} // for
			} else if (sArg.equalsIgnoreCase("-MACHINE_ENV") || sArg.equalsIgnoreCase("-LOG_LABEL")) {
				if (vBuilds.isEmpty() || !hasValue(args, i)) {
					Main.Exit(sArg + " needs a value after a -BUILD argument.", true, Main.RC_INVALID_PARAMS);
				} // if
				BuildRequest br = (BuildRequest) vBuilds.lastElement();
				if (sArg.equalsIgnoreCase("-LOG_LABEL")) {
					br.sLogLabel = checkLogLabel(unquote(args[++i]));
				} else {
					Vector vItems = splitList(args[++i]);
					for (int j = 0; j < vItems.size(); j++) {
						Hashtable hEnv = new Hashtable();
						br.hMachineEnv.put(parseEnv((String) vItems.elementAt(j), hEnv), hEnv);
					} // for
				} // if
			} else if (sArg.equalsIgnoreCase("-SYNC")) {
				bSync = true;
			} else if (sArg.equalsIgnoreCase("-CONVERTTGT")) {
				if (hasValue(args, i + 1) && args[i + 1].equalsIgnoreCase("-DIRECTORY")) {
					sDirectory = unquote(args[i += 2]);
				} else if (hasValue(args, i) && hasValue(args, i + 1)) {
					vProjects = splitList(args[++i]);
					vSearchPaths = splitList(args[++i]);
				} else {
					Main.Exit("-CONVERTTGT needs a Project and a Search Path, or -DIRECTORY and a directory.",
						true, Main.RC_NO_PROJ_SP_PARAM);
				} // if
			} else if (sArg.equalsIgnoreCase("-REPORT")) {
				vReports = new Vector();
				while (hasValue(args, i)) {
					vReports.addAll(splitList(args[++i]));
				} // while
			} else {
				Main.Exit("Unknown argument: " + sArg, true, Main.RC_INVALID_PARAMS);
			} // if
		} // for

		String sUserHome = OMCacheManager.getUserHome();
		ClientLogManager clm = new ClientLogManager(sUserHome == null ? null : sUserHome + "/" + LOG_FILE);
		if (clm.getPrintWriter() == null) {
			Main.Exit("Unable to open the client log " + LOG_FILE + " in the user's ElviLix folder.",
				Main.RC_NO_LOGGER);
		} // if
		logger = clm;
		connect(sServer);
		if (sDirectory != null || vProjects != null) {
			convert(vProjects, vSearchPaths, sDirectory);
		} // if
		for (int i = 0; i < vBuilds.size(); i++) {
			build((BuildRequest) vBuilds.elementAt(i), bSync);
		} // for
		if (vReports != null) {
			report(vReports);
		} // if
		Main.PrintMsg("\nClient log: " + logger.getDebugTrace());
	} // run()

	/**
	 * Connects as OMApiTest.setupOMClient does, as the user running omcmdline.
	 */
	void connect(String sServer) throws ServerInterfaceException {
		Main.PrintHeader("Connecting to the Knowledge Base Server");
		omClient = new OMClient();
		omClient.setHTMLServer(sServer);
		int index = sServer.lastIndexOf('/');
		omClient.setKBAddress(sServer.substring(0, index) + OMApiTest.KB_SERVLET_PATH);
		omClient.connect();
		omClient.setUser(System.getProperty("user.name"));
		logger.WriteOutput("Connected to " + sServer + " as " + omClient.getUser());
	} // connect()

	/**
	 * Runs the user's private Build Job of that name, else the public one, with the variables of
	 * the job and of each task's machine.
	 */
	void build(BuildRequest br, boolean bSync) {
		String sLogLabel = (br.sLogLabel == null) ? br.sName : br.sLogLabel;
		Main.PrintHeader("Executing Build Job: " + br.sName);
		logger.WriteOutput("Build Job: " + br.sName, "Log Label", sLogLabel);
		try {
			TaskList buildJob = null;
			try {
				buildJob = omClient.getBuildJob(false, br.sName);
			} catch (ServerInterfaceException sie) {
				buildJob = omClient.getBuildJob(true, br.sName);
			} // try
			Task[] tasks = buildJob.getTasks();
			for (int i = 0; i < tasks.length; i++) {
				tasks[i].getEnvironment().putAll(br.hEnv);
				Hashtable hMachineEnv = (Hashtable) br.hMachineEnv.get(tasks[i].getBuildMachine());
				if (hMachineEnv != null) {
					tasks[i].getEnvironment().putAll(hMachineEnv);
				} // if
			} // for
			printLines(omClient.executeBuildJob(buildJob, sLogLabel, bSync));
			printLines(new String[] {"Build Job " + br.sName + (bSync ? " completed." :
				" started; its log is kept on the server as " + sLogLabel)});
		} catch (ServerInterfaceException sie) {
			logger.WriteException(sie);
			Main.Exit("Error executing Build Job " + br.sName + ": " + sie.getMessage(), Main.RC_BJ_KB_ERROR);
		} // try
	} // build()

	/**
	 * Converts the TGTs of each Project with each Search Path, or those in sDirectory if it is set.
	 */
	void convert(Vector vProjects, Vector vSearchPaths, String sDirectory) {
		try {
			if (sDirectory != null) {
				Main.PrintHeader("Converting TGTs in " + sDirectory);
				logger.WriteOutput("Converting TGTs", "Directory", sDirectory);
				printLines(omClient.convertTGTDirectory(sDirectory));
				return;
			} // if
			for (int i = 0; i < vProjects.size(); i++) {
				for (int j = 0; j < vSearchPaths.size(); j++) {
					String sProject = unquote((String) vProjects.elementAt(i));
					String sSearchPath = unquote((String) vSearchPaths.elementAt(j));
					Main.PrintHeader("Converting TGTs of " + sProject + " with " + sSearchPath);
					logger.WriteOutput("Converting TGTs", "Project and Search Path", sProject + ", " + sSearchPath);
					printLines(omClient.convertTGTs(sProject, sSearchPath));
				} // for
			} // for
		} catch (ServerInterfaceException sie) {
			logger.WriteException(sie);
			Main.Exit("Error converting TGTs: " + sie.getMessage(), Main.RC_PROJ_SP_KB_ERROR);
		} // try
	} // convert()

	/**
	 * Runs each Report Style; with none, lists the valid ones.
	 */
	void report(Vector vReports) throws ServerInterfaceException {
		if (vReports.isEmpty()) {
			Main.PrintHeader("Valid Report Styles");
			logger.WriteOutput("Report", "Report Style", "none given");
			printLines(omClient.getReportStyles());
			Main.Exit("\n-REPORT needs one of these Report Styles.", Main.RC_NO_REPORT_PARAM);
		} // if
		for (int i = 0; i < vReports.size(); i++) {
			String sStyle = unquote((String) vReports.elementAt(i));
			Main.PrintHeader("Report: " + sStyle);
			logger.WriteOutput("Report", "Report Style", sStyle);
			try {
				printLines(omClient.runReport(sStyle));
			} catch (ServerInterfaceException sie) {
				printLines(new String[] {"Error running Report " + sStyle + ": " + sie.getMessage()});
			} // try
		} // for
	} // report()

	/**
	 * Prints the lines and writes them to the client log.
	 */
	void printLines(String[] sLines) {
		for (int i = 0; i < sLines.length; i++) {
			Main.PrintMsg(sLines[i]);
			logger.WriteOutput(sLines[i]);
		} // for
	} // printLines()

	/**
	 * @return true if args[i] is followed by a value, not by another argument.
	 */
	static boolean hasValue(String[] args, int i) {
		return i + 1 < args.length && !args[i + 1].startsWith("-");
	} // hasValue()

	/**
	 * Splits a comma-delimited list. Commas inside [...] separate variables, not items.
	 */
	static Vector splitList(String sList) {
		Vector vItems = new Vector();
		int iDepth = 0;
		int iStart = 0;
		for (int i = 0; i < sList.length(); i++) {
			char c = sList.charAt(i);
			if (c == '[') {
				iDepth++;
			} else if (c == ']') {
				iDepth--;
			} else if (c == ',' && iDepth == 0) {
				vItems.addElement(sList.substring(iStart, i).trim());
				iStart = i + 1;
			} // if
		} // for
		vItems.addElement(sList.substring(iStart).trim());
		return vItems;
	} // splitList()

	/**
	 * Reads "name[ENV=value,ENV=value,...]": puts the variables into hEnv and returns the name.
	 */
	static String parseEnv(String sItem, Hashtable hEnv) {
		int iOpen = sItem.indexOf('[');
		if (iOpen < 0) {
			return unquote(sItem);
		} // if
		int iClose = sItem.lastIndexOf(']');
		Vector vVars = splitList(sItem.substring(iOpen + 1, iClose > iOpen ? iClose : sItem.length()));
		for (int i = 0; i < vVars.size(); i++) {
			String sVar = (String) vVars.elementAt(i);
			int iEquals = sVar.indexOf('=');
			if (iEquals > 0) {
				hEnv.put(unquote(sVar.substring(0, iEquals)), unquote(sVar.substring(iEquals + 1)));
			} // if
		} // for
		return unquote(sItem.substring(0, iOpen));
	} // parseEnv()

	/**
	 * @return the value trimmed, without the double quotes around it.
	 */
	static String unquote(String sValue) {
		sValue = sValue.trim();
		if (sValue.length() > 1 && sValue.startsWith("\"") && sValue.endsWith("\"")) {
			sValue = sValue.substring(1, sValue.length() - 1);
		} // if
		return sValue;
	} // unquote()

	static String checkLogLabel(String sLabel) {
		if (sLabel.length() > MAX_LOG_LEN) {
			Main.Exit("The log label is longer than " + MAX_LOG_LEN + " characters: " + sLabel, Main.RC_LOG_LEN);
		} // if
		for (int i = 0; i < LOG_LABEL_CHARS.length(); i++) {
			if (sLabel.indexOf(LOG_LABEL_CHARS.charAt(i)) >= 0) {
				Main.Exit("The log label " + sLabel + " holds " + LOG_LABEL_CHARS.charAt(i) +
					", which a file name cannot hold.", Main.RC_LOG_LABEL_CHARS);
			} // if
		} // for
		return sLabel;
	} // checkLogLabel()
} // class OMCmdLine
