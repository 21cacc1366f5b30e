/*
 * Checks how omcmdline starts: its usage message with no arguments, its exit code when no server
 * is set, and where it finds the server and its libraries. The last test fills a home folder whose
 * omenvironment.properties names ELVILIX_HOME and ELVILIX_SERVER, then shows that the environment
 * variable wins over that file and a -D argument wins over the environment.
 */
package com.elvilix.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MainIT extends CmdLineTestBase {
	@Test
	public void testNoArguments() throws Exception {
		Result result = run(newHome(), sServer);
		assertEquals(Main.RC_INVALID_PARAMS, result.rc);
		assertTrue(result.out.contains("No arguments have been defined"));
		assertTrue(result.out.contains("USAGE:"));
	}

	@Test
	public void testNoServer() throws Exception {
		Result result = run(newHome(), null, "-REPORT", "Projects");
		assertEquals(Main.RC_KB_CONNECT_ERROR, result.rc);
		assertTrue(result.out.contains("Unable to retrieve the server location"));
	}

	@Test
	public void testServerOrderAndLibraries() throws Exception {
		String sHome = newHome();
		File bin = new File(sHome, "elvilix/bin");
		bin.mkdirs();
		// The jar is copied into ELVILIX_HOME/bin under another name, and the output must show it
		// loaded from there.
		Files.copy(new File("target/omcmdline.jar").toPath(), new File(bin, "omint.jar").toPath());
		new File(sHome, ".elvilix").mkdirs();
		Files.writeString(new File(sHome, ".elvilix/omenvironment.properties").toPath(),
			"# user's environment\nELVILIX_HOME=" + sHome + "/elvilix\nELVILIX_SERVER=" + sServer + "\n");

		Result result = run(sHome, null, "-REPORT", "Projects");
		assertEquals(result.out, 0, result.rc);
		assertTrue(result.out.contains("Loading archive: " + new File(bin, "omint.jar")));
		assertFalse(result.out.contains("xerces.jar"));
		assertTrue(result.out.contains("Metalworks"));

		// ELVILIX_SERVER in the environment names a port with no server, so the file's working
		// address is not used.
		assertEquals(Main.RC_KB_CONNECT_ERROR, run(sHome, DEAD_SERVER, "-REPORT", "Projects").rc);
		assertEquals(0, run(sHome, DEAD_SERVER, "-DELVILIX_SERVER=" + sServer, "-REPORT", "Projects").rc);
	}
} // class MainIT
