/*
 * STAND-IN for the Knowledge Base Server (KB server), which commands build machines and is not
 * part of this project. This plain program answers OMClient's calls on 127.0.0.1 from a data
 * file and from the request, keeps the Build Jobs that clients set while it runs, runs a job's
 * task commands on this machine, and keeps each job's log in its log folder.
 *
 * Start (after "mvn package"): java -cp target/classes stubs/kbserver/KBServer.java
 *                               <port> stubs/kbdata/kbserver.properties <log folder>
 */
package kbserver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import com.elvilix.generated.Task;
import com.elvilix.generated.TaskList;
import com.elvilix.integration.ServerInterfaceException;
import com.sun.net.httpserver.HttpServer;

public class KBServer {
	static Properties data = new Properties();
	static File dataDir;
	static File logDir;
	static Vector jobs = new Vector();

	public static void main(String[] args) throws Exception {
		int iPort = Integer.parseInt(args[0]);
		dataDir = new File(args[1]).getAbsoluteFile().getParentFile();
		logDir = new File(args[2]);
		logDir.mkdirs();
		data.load(new FileReader(args[1]));
		for (int i = 1; data.getProperty("job." + i + ".name") != null; i++) {
			TaskList job = new TaskList();
			job.setName(data.getProperty("job." + i + ".name"));
			job.setOwner(data.getProperty("job." + i + ".owner"));
			job.setPublicBuild(data.getProperty("job." + i + ".public"));
			Vector vTasks = new Vector();
			for (int j = 1; data.getProperty("job." + i + ".task." + j) != null; j++) {
				String sTask = data.getProperty("job." + i + ".task." + j);
				Task task = new Task();
				task.setBuildMachine(sTask.substring(0, sTask.indexOf('|')));
				task.setCommand(sTask.substring(sTask.indexOf('|') + 1));
				vTasks.addElement(task);
			} // for
			job.setTasks((Task[]) vTasks.toArray(new Task[0]));
			jobs.addElement(job);
		} // for

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", iPort), 0);
		server.createContext("/", exchange -> {
			Object oAnswer;
			try {
				Object[] oCall = (Object[]) new ObjectInputStream(exchange.getRequestBody()).readObject();
				oAnswer = answer((String) oCall[0], (String) oCall[1], (Object[]) oCall[2]);
			} catch (ServerInterfaceException sie) {
				oAnswer = sie;
			} catch (Exception e) {
				oAnswer = new ServerInterfaceException(e.toString());
			} // try
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(oAnswer);
			oos.close();
			exchange.sendResponseHeaders(200, bos.size());
			exchange.getResponseBody().write(bos.toByteArray());
			exchange.close();
		});
		server.start();
		System.out.println("KB server stand-in: ELVILIX_SERVER=http://127.0.0.1:" + iPort + "/elvilix");
	} // main()

	static synchronized Object answer(String sMethod, String sUser, Object[] oArgs) throws Exception {
		switch (sMethod) {
		case "connect":
			return Boolean.TRUE;
		case "getProjectNames":
			return list("Projects");
		case "getSearchPathNames":
			return list("SearchPaths");
		case "getBuildMachineNames":
			return list("BuildMachines");
		case "getReportStyles":
			return list("ReportStyles");
		case "getPrivateJobNames":
			return jobNames(sUser, false, true);
		case "getPublicJobNames":
			return jobNames(sUser, true, false);
		case "getAllJobNames":
			return jobNames(sUser, true, true);
		case "getBuildJob":
			return findJob(sUser, (Boolean) oArgs[0], (String) oArgs[1]);
		case "setBuildJob":
			TaskList job = (TaskList) oArgs[1];
			job.setOwner(sUser);
			job.setPublicBuild((Boolean) oArgs[0] ? "y" : "n");
			try {
				jobs.remove(findJob(sUser, (Boolean) oArgs[0], job.getName()));
			} catch (ServerInterfaceException sie) {
				// a new job
			} // try
			jobs.addElement(job);
			return Boolean.TRUE;
		case "executeBuildJob":
			if ((Boolean) oArgs[2]) {
				return runJob((TaskList) oArgs[0], (String) oArgs[1]);
			} // if
			new Thread(() -> {
				try {
					runJob((TaskList) oArgs[0], (String) oArgs[1]);
				} catch (Exception e) {
					e.printStackTrace();
				} // try
			}).start();
			return new String[0];
		case "convertTGTs":
			if (!Arrays.asList(list("Projects")).contains(oArgs[0])) {
				throw new ServerInterfaceException("Unknown Project: " + oArgs[0]);
			} // if
			if (!Arrays.asList(list("SearchPaths")).contains(oArgs[1])) {
				throw new ServerInterfaceException("Unknown Search Path: " + oArgs[1]);
			} // if
			return tgts(new File(dataDir, "tgt/" + oArgs[0] + "/" + oArgs[1]));
		case "convertTGTDirectory":
			File dir = new File((String) oArgs[0]);
			if (!dir.isDirectory() || !dir.canRead()) {
				throw new ServerInterfaceException("Unable to read the directory " + dir);
			} // if
			return tgts(dir);
		case "runReport":
			if (!Arrays.asList(list("ReportStyles")).contains(oArgs[0])) {
				throw new ServerInterfaceException("Unknown Report Style: " + oArgs[0]);
			} // if
			if (oArgs[0].equals("BuildJobs")) {
				Vector vLines = new Vector();
				for (int i = 0; i < jobs.size(); i++) {
					TaskList aJob = (TaskList) jobs.elementAt(i);
					vLines.addElement(aJob.getName() + " (owner " + aJob.getOwner() + ", public " + aJob.getPublicBuild() + ")");
				} // for
				return vLines.toArray(new String[0]);
			} // if
			return list((String) oArgs[0]);
		default:
			throw new ServerInterfaceException("Unknown call: " + sMethod);
		} // switch
	} // answer()

	static String[] list(String sKey) {
		String[] sItems = data.getProperty(sKey, "").split(",");
		return sItems[0].length() == 0 ? new String[0] : sItems;
	} // list()

	static String[] jobNames(String sUser, boolean bPublic, boolean bPrivate) {
		Vector vNames = new Vector();
		for (int i = 0; i < jobs.size(); i++) {
			TaskList job = (TaskList) jobs.elementAt(i);
			if (job.getPublicBuild().equals("y") ? bPublic : (bPrivate && job.getOwner().equals(sUser))) {
				vNames.addElement(job.getName());
			} // if
		} // for
		return (String[]) vNames.toArray(new String[0]);
	} // jobNames()

	static TaskList findJob(String sUser, boolean bPublic, String sName) throws ServerInterfaceException {
		for (int i = 0; i < jobs.size(); i++) {
			TaskList job = (TaskList) jobs.elementAt(i);
			if (job.getName().equals(sName) && (bPublic ? job.getPublicBuild().equals("y")
				: job.getPublicBuild().equals("n") && job.getOwner().equals(sUser))) {
				return job;
			} // if
		} // for
		throw new ServerInterfaceException("Build Job not found: " + sName);
	} // findJob()

	/**
	 * Runs the tasks' commands in order, each with its environment; the log is their output.
	 */
	static String[] runJob(TaskList job, String sLogLabel) throws Exception {
		Vector vLog = new Vector();
		vLog.addElement("Build Job: " + job.getName());
		Task[] tasks = job.getTasks();
		for (int i = 0; i < tasks.length; i++) {
			vLog.addElement("Task " + (i + 1) + " on " + tasks[i].getBuildMachine() + ": " + tasks[i].getCommand());
			ProcessBuilder pb = new ProcessBuilder("sh", "-c", tasks[i].getCommand()).redirectErrorStream(true);
			pb.environment().putAll(tasks[i].getEnvironment());
			Process p = pb.start();
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			for (String sLine = br.readLine(); sLine != null; sLine = br.readLine()) {
				vLog.addElement(sLine);
			} // for
			vLog.addElement("Task " + (i + 1) + " exit code: " + p.waitFor());
		} // for
		Files.write(new File(logDir, sLogLabel + ".log").toPath(), (List) vLog);
		return (String[]) vLog.toArray(new String[0]);
	} // runJob()

	static String[] tgts(File dir) {
		File[] files = dir.listFiles((d, sName) -> sName.endsWith(".tgt"));
		String[] sPaths = new String[files == null ? 0 : files.length];
		for (int i = 0; i < sPaths.length; i++) {
			sPaths[i] = "Converted " + files[i].getPath();
		} // for
		Arrays.sort(sPaths);
		return sPaths;
	} // tgts()
} // class KBServer
