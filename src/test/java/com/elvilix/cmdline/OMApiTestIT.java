/*
 * Runs the OMApiTest program against the shared server and checks its printed walk-through, and
 * calls OMClient directly in this JVM. The server keeps the Build Jobs that clients set while it
 * runs, so a second walk-through must also show TEST PUBLIC BUILD JOB after Build Demo. An
 * unreachable server must give a nonzero exit code, and an unknown public job must come back with
 * the server's own message.
 */
package com.elvilix.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.elvilix.integration.OMClient;
import com.elvilix.integration.ServerInterfaceException;

public class OMApiTestIT extends CmdLineTestBase {
	static final List<String> API_TEST = Arrays.asList(JAVA, "-cp", "target/omcmdline.jar",
		"com.elvilix.cmdline.OMApiTest");

	@Test
	public void testWalkThrough() throws Exception {
		Result result = exec(API_TEST, sServer);
		assertEquals(result.out, 0, result.rc);
		assertTrue(result.out.contains("Getting Projects #############\nMetalworks\nAcme Greetings"));
		assertTrue(result.out.contains("Build Machines #############\nMy Computer\nBuild Box"));
		assertTrue(result.out.contains("Private Build Jobs #############\nNightly"));
		assertTrue(result.out.contains("buildJob.Task[0] = echo Compiling $PROJECT, state $STATE"));
		assertTrue(result.out.contains("Log: Build Job: TEST PRIVATE BUILD JOB"));
		result = exec(API_TEST, sServer);
		assertTrue(result.out.contains("Build Demo\nTEST PUBLIC BUILD JOB\n\n\n############## Getting Private and Public"));
	}

	@Test
	public void testServerUnreachable() throws Exception {
		Result result = exec(API_TEST, DEAD_SERVER);
		assertNotEquals(0, result.rc);
		assertTrue(result.out.contains("Error while connecting to the server: Unable to reach"));
	}

	@Test
	public void testUnknownJob() throws Exception {
		OMClient omClient = new OMClient();
		// Forms the KB address as OMCmdLine.connect does, putting the servlet path in place of the
		// last part of sServer, which ends in /elvilix.
		omClient.setKBAddress(sServer.replace("/elvilix", OMApiTest.KB_SERVLET_PATH));
		omClient.connect();
		omClient.setUser("TESTUSER");
		try {
			omClient.getBuildJob(true, "Unknown Job");
			fail();
		} catch (ServerInterfaceException sie) {
			// The server sends its exception back serialized, and OMServerInterface.call rethrows
			// it with its message unchanged.
			assertEquals("Build Job not found: Unknown Job", sie.getMessage());
		} // try
	}
} // class OMApiTestIT
