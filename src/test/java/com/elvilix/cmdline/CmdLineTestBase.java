/*
 * Gives the integration tests one shared server process and helpers that run the built programs as
 * separate JVMs. startServer starts the KB server program from its source file on a free local
 * port, with its job logs in a temporary folder, and waits for its startup line. The fields are
 * static, so the first test class starts the server and later classes reuse it. run and exec start
 * a child JVM, gather its output and exit code in a Result, and set or remove ELVILIX_SERVER in
 * its environment.
 */
package com.elvilix.cmdline;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;

/**
 * Starts the KB server stand-in once, as the README does, and runs the programs as users do.
 */
public abstract class CmdLineTestBase {
	/**
	 * The JVM running the tests, so each child runs on the same Java.
	 */
	static final String JAVA = System.getProperty("java.home") + "/bin/java";
	/** No server listens on port 1 */
	static final String DEAD_SERVER = "http://127.0.0.1:1/elvilix";
	static String sServer = null;
	static File logDir = null;

	static class Result {
		int rc;
		String out;
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// A JVM shutdown hook stops the server when the tests end.
		if (sServer != null) {
			return;
		} // if
		int iPort;
		// Binding port 0 gives a free port; the socket is closed so the server can bind that port.
		try (ServerSocket ss = new ServerSocket(0)) {
			iPort = ss.getLocalPort();
		} // try
		logDir = Files.createTempDirectory("kblogs").toFile();
		Process p = new ProcessBuilder(JAVA, "-cp", "target/classes", "stubs/kbserver/KBServer.java", "" + iPort,
			"stubs/kbdata/kbserver.properties", logDir.getPath()).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		// Echoes the server's earlier lines; if its output ends before the startup line, readLine
		// gives null and the loop stops.
		for (String sLine = br.readLine(); sLine != null && !sLine.startsWith("KB server stand-in"); sLine = br.readLine()) {
			System.out.println(sLine);
		} // for
		sServer = "http://127.0.0.1:" + iPort + "/elvilix";
	} // startServer()

	static String newHome() throws Exception {
		return Files.createTempDirectory("home").toString();
	}

	/**
	 * Runs java -jar target/omcmdline.jar as TESTUSER with the home folder and ELVILIX_SERVER given.
	 */
	static Result run(String sHome, String sEnvServer, String... args) throws Exception {
		List<String> vCmd = new ArrayList<>(Arrays.asList(JAVA, "-Duser.home=" + sHome, "-Duser.name=TESTUSER",
			"-jar", "target/omcmdline.jar"));
		vCmd.addAll(Arrays.asList(args));
		return exec(vCmd, sEnvServer);
	}

	static Result exec(List<String> vCmd, String sEnvServer) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(vCmd).redirectErrorStream(true);
		// An inherited ELVILIX_SERVER is removed so that a null sEnvServer leaves the child with
		// none.
		pb.environment().remove("ELVILIX_SERVER");
		if (sEnvServer != null) {
			pb.environment().put("ELVILIX_SERVER", sEnvServer);
		} // if
		Process p = pb.start();
		Result result = new Result();
		// All output, with stderr merged in, is read before waitFor, so the child cannot block on
		// a full pipe.
		result.out = new String(p.getInputStream().readAllBytes());
		result.rc = p.waitFor();
		return result;
	}
} // class CmdLineTestBase
