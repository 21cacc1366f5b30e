/*
 * Checks -BUILD with its variables, -MACHINE_ENV, -LOG_LABEL and -SYNC end to end, and the list
 * and variable parsing of OMCmdLine directly. A build is checked in three places: omcmdline's
 * output, the client log in the home folder's .elvilix folder, and the job log the server writes
 * to logDir under the log label. Errors are checked by exit code, whether they come from parsing,
 * from the server or from opening the client log.
 */
package com.elvilix.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class OMCmdLineIT extends CmdLineTestBase {
	@Test
	public void testBuildSync() throws Exception {
		String sHome = newHome();
		// -MACHINE_ENV and -LOG_LABEL apply to the last -BUILD before them, so only the Metalworks
		// Dev tasks on Build Box get DEPLOY=true; Build Demo gets neither, as its empty DEPLOY
		// shows.
		Result result = run(sHome, sServer, "-BUILD", "\"Metalworks Dev\"[PROJECT=MW,STATE=\"UNIT TEST\"]",
			"-MACHINE_ENV", "Build Box[DEPLOY=true]", "-LOG_LABEL", "MW sync", "-BUILD", "Build Demo", "-SYNC");
		assertEquals(result.out, 0, result.rc);
		assertTrue(result.out.contains("Compiling MW, state UNIT TEST"));
		assertTrue(result.out.contains("Deploying MW: DEPLOY=true"));
		assertTrue(result.out.contains("Building the demo: DEPLOY=\n"));
		String sClientLog = Files.readString(new File(sHome, ".elvilix/omcmdline.log").toPath());
		assertTrue(sClientLog.contains("* Log Label: MW sync"));
		assertTrue(sClientLog.contains("* Deploying MW: DEPLOY=true"));
		// The server names the job log after the log label, here MW sync.log.
		assertTrue(Files.readString(new File(logDir, "MW sync.log").toPath()).contains("Compiling MW"));
	}

	@Test
	public void testBuildWithoutSync() throws Exception {
		// Without -SYNC the server answers at once and runs the job on another thread, so the
		// job's output is not printed.
		Result result = run(newHome(), sServer, "-BUILD", "Nightly[PROJECT=Acme]", "-LOG_LABEL", "Nightly async");
		assertEquals(result.out, 0, result.rc);
		assertFalse(result.out.contains("Nightly build of"));
		File log = new File(logDir, "Nightly async.log");
		// Waits up to about ten seconds, 100 tries of 100 ms, for the log, which the server writes
		// only when the job ends.
		for (int i = 0; i < 100 && !log.exists(); i++) {
			Thread.sleep(100);
		} // for
		assertTrue(Files.readString(log.toPath()).contains("Nightly build of Acme"));
	}

	@Test
	public void testBuildErrors() throws Exception {
		String sHome = newHome();
		assertEquals(Main.RC_NO_BJ_PARAM, run(sHome, sServer, "-BUILD").rc);
		// Nightly runs first; Unknown Job is then found neither as private nor as public, and
		// build exits with RC_BJ_KB_ERROR.
		Result result = run(sHome, sServer, "-BUILD", "Nightly,Unknown Job", "-SYNC");
		assertEquals(Main.RC_BJ_KB_ERROR, result.rc);
		assertTrue(result.out.contains("Build Job not found: Unknown Job"));
		// 256 characters is one more than MAX_LOG_LEN, and ':' is one of LOG_LABEL_CHARS.
		assertEquals(Main.RC_LOG_LEN, run(sHome, sServer, "-BUILD", "Nightly", "-LOG_LABEL", "x".repeat(256)).rc);
		assertEquals(Main.RC_LOG_LABEL_CHARS, run(sHome, sServer, "-BUILD", "Nightly", "-LOG_LABEL", "a:b").rc);
		File file = new File(sHome, "file");
		file.createNewFile();
		// A home that is a plain file cannot hold the client log, so omcmdline exits with
		// RC_NO_LOGGER before connecting.
		assertEquals(Main.RC_NO_LOGGER, run(file.getPath(), sServer, "-BUILD", "Nightly").rc);
	}

	@Test
	public void testArgumentRules() {
		// The comma inside [...] is at depth 1, so splitList gives two items and trims the space
		// before the second.
		Vector vItems = OMCmdLine.splitList("\"Metalworks Dev\"[PROJECT=MW,STATE=\"UNIT TEST\"], Build Demo");
		assertEquals(2, vItems.size());
		assertEquals("Build Demo", vItems.elementAt(1));
		Hashtable hEnv = new Hashtable();
		assertEquals("Metalworks Dev", OMCmdLine.parseEnv((String) vItems.elementAt(0), hEnv));
		assertEquals("MW", hEnv.get("PROJECT"));
		assertEquals("UNIT TEST", hEnv.get("STATE"));
	}
} // class OMCmdLineIT
