/*
 * Checks -CONVERTTGT and -REPORT of omcmdline end to end against the shared server. Conversions
 * are checked by the TGT paths in the output and failures by exit codes. A bare -REPORT must list
 * the styles and exit, and an unknown style among valid ones must be printed without changing the
 * exit code.
 */
package com.elvilix.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConvertReportIT extends CmdLineTestBase {
	@Test
	public void testConvertProjects() throws Exception {
		// The quoted name with a space stays one item, so two Projects and one Search Path give
		// two convert calls, and no Release path may appear.
		Result result = run(newHome(), sServer, "-CONVERTTGT", "Metalworks,\"Acme Greetings\"", "Dev");
		assertEquals(result.out, 0, result.rc);
		assertTrue(result.out.contains("tgt/Metalworks/Dev/metalworks.tgt"));
		assertTrue(result.out.contains("tgt/Acme Greetings/Dev/greetings.tgt"));
		assertFalse(result.out.contains("Release"));
	}

	@Test
	public void testConvertDirectory() throws Exception {
		File dir = Files.createTempDirectory("tgts").toFile();
		// c.txt must not be listed, as only .tgt files are converted.
		for (String sName : new String[] {"a.tgt", "b.tgt", "c.txt"}) {
			new File(dir, sName).createNewFile();
		} // for
		Result result = run(newHome(), sServer, "-CONVERTTGT", "-DIRECTORY", dir.getPath());
		assertEquals(result.out, 0, result.rc);
		assertTrue(result.out.contains(new File(dir, "a.tgt").getPath()));
		assertTrue(result.out.contains(new File(dir, "b.tgt").getPath()));
		assertFalse(result.out.contains("c.txt"));
	}

	@Test
	public void testConvertErrors() throws Exception {
		String sHome = newHome();
		// With only a Project and no Search Path after it, parsing exits before any server call.
		assertEquals(Main.RC_NO_PROJ_SP_PARAM, run(sHome, sServer, "-CONVERTTGT", "Metalworks").rc);
		assertEquals(Main.RC_PROJ_SP_KB_ERROR, run(sHome, sServer, "-CONVERTTGT", "Metalworks", "Unknown").rc);
		// -DIRECTORY with nothing after it has no value, so this takes the same parsing exit.
		assertEquals(Main.RC_NO_PROJ_SP_PARAM, run(sHome, sServer, "-CONVERTTGT", "-DIRECTORY").rc);
		assertEquals(Main.RC_PROJ_SP_KB_ERROR, run(sHome, sServer, "-CONVERTTGT", "-DIRECTORY", sHome + "/none").rc);
	}

	@Test
	public void testReport() throws Exception {
		String sHome = newHome();
		Result result = run(sHome, sServer, "-REPORT");
		assertEquals(Main.RC_NO_REPORT_PARAM, result.rc);
		assertTrue(result.out.contains("SearchPaths\nBuildMachines"));
		// Unknown is a second value of -REPORT; report catches the error of each style by itself,
		// so the run still returns 0.
		result = run(sHome, sServer, "-REPORT", "Projects,BuildMachines", "Unknown");
		assertEquals(result.out, 0, result.rc);
		assertTrue(result.out.contains("Metalworks\nAcme Greetings"));
		assertTrue(result.out.contains("My Computer\nBuild Box"));
		assertTrue(result.out.contains("Unknown Report Style: Unknown"));
	}
} // class ConvertReportIT
