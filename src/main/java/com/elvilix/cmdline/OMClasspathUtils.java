package com.elvilix.cmdline;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.util.jar.JarFile;

/**
 * Joins jars to a class path at run time. The jar's manifest names this class as its
 * Launcher-Agent-Class, so "java -jar" hands it the Instrumentation before Main starts.
 */
public class OMClasspathUtils {
	private static Instrumentation instrumentation = null;

	public static void agentmain(String sArgs, Instrumentation inst) {
		instrumentation = inst;
	} // agentmain()

	/**
	 * @param sClassLoader "system" joins the jar to the system class path.
	 */
	public static void addJarToPath(URL url, String sClassLoader) throws Exception {
		if (sClassLoader.equals("system")) {
			instrumentation.appendToSystemClassLoaderSearch(new JarFile(new File(url.toURI())));
		} // if
	} // addJarToPath()
} // class OMClasspathUtils
