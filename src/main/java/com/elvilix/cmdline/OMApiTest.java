/*
 * Runs a scripted check of the OMClient API against a live server. main builds one instance and
 * calls its methods in a fixed order, and all of them share the omClient field. setupOMClient has
 * to come first: it creates the client, reads ELVILIX_SERVER through the client's file manager and
 * sets both the HTML server and the knowledge-base address, exiting with status 1 if the address
 * is unusable. connectServer likewise exits on a failed connection. The remaining steps each print
 * a banner and the server's reply, and report a ServerInterfaceException without stopping, so one
 * failing call does not end the run.
 */
package com.elvilix.cmdline;

import com.elvilix.generated.ProjectManager;
import com.elvilix.generated.Task;
import com.elvilix.generated.TaskList;
import com.elvilix.integration.OMClient;
import com.elvilix.integration.OMFileManager;
import com.elvilix.integration.OMServerInterface;
import com.elvilix.integration.ServerInterfaceException;

public class OMApiTest extends Object {
	/** The KB server's servlet path, in place of the last part of the ELVILIX_SERVER address */
	static final String KB_SERVLET_PATH = "/soap/servlet/openmakeserver";
	ProjectManager oProjectManager = null;
	OMClient omClient = null;
	Object[] oProjects = null;
	OMFileManager omFileManager = null;
	OMServerInterface osi = null;
	/**
	 * Derived in setupOMClient from sHTMLAddress by replacing its last path segment with
	 * KB_SERVLET_PATH.
	 */
	String sKBAddress = null;
	String sHTMLAddress = null;
	
    public OMApiTest() {
		super();
    }	// OMApiTest()
    
    public static void main(String[] args) {
		OMApiTest mbApiTest = new OMApiTest();
		
		System.out.println("############## STARTING API TEST #############");
		// These two steps exit the process on failure, so every later step works with a configured
		// client whose connect call succeeded.
		mbApiTest.setupOMClient();
		mbApiTest.connectServer();
		// The user set here becomes the owner of both jobs setBuildJob creates.
		mbApiTest.setUser("TESTUSER");
		mbApiTest.getProjectNames();
		mbApiTest.getSearchPathNames();
		mbApiTest.getBuildMachineNames();
		mbApiTest.getPrivateJobNames();
		mbApiTest.getPublicJobNames();
		mbApiTest.getAllJobNames();
		mbApiTest.getBuildJob();
		mbApiTest.setBuildJob();
		// Runs the private job that setBuildJob saved just before, looked up by name.
		mbApiTest.executeBuildJob("TEST PRIVATE BUILD JOB");
    } // main()
    
    public void setupOMClient() {
		// The client is created only once; a second call reuses it and resets its addresses.
		if (omClient == null) {
			omClient = new OMClient();
		}
		
		omFileManager = omClient.getFileManager();
		sHTMLAddress = omFileManager.getEnv("ELVILIX_SERVER");
		// Exits when the address is missing or has no '/', since the knowledge-base address below
		// is cut at the last '/'.
		if (sHTMLAddress == null || sHTMLAddress.lastIndexOf('/') < 0) {
			System.out.println("Set ELVILIX_SERVER to the server's address, such as http://<host>:<port>/elvilix.");
			System.out.println("Exiting MB_API_TEST.");
			System.exit(1);
		} // if
		// Set the OMClient.HTMLServer to the ELVILIX_SERVER location.
		omClient.setHTMLServer(sHTMLAddress);
		System.out.println("Set OMClient.HTMLServer to: " + sHTMLAddress);
		int index = sHTMLAddress.lastIndexOf('/');
        sKBAddress = sHTMLAddress.substring(0,index) + KB_SERVLET_PATH;
        omClient.setKBAddress(sKBAddress);
        System.out.println("Set OMClient.KBAddress to: " + sKBAddress);

    } // setupOMClient()
    
    public void connectServer() {
    	try {
			System.out.println("Connecting to the Server...");
    		// osi keeps the interface connect returns; the other methods call the server through
    		// omClient.
    		osi = omClient.connect();    		
			System.out.println("Successfully connected to the Server");			
    	} catch (ServerInterfaceException sie) {
			System.out.println("Error while connecting to the server: " + sie.getMessage());
			System.out.println("Exiting MB_API_TEST.");
			// A connection failure ends the run, with a nonzero status, as a missing server address does.
			System.exit(1);
    	} // try
    } // connectServer
    
    public void setUser(String sUserName) {
    	System.out.println("\n\n############## Setting User ID #############");
    	try {
    		omClient.setUser(sUserName);
			System.out.println("Set User to: " + sUserName);    		
    	} catch (ServerInterfaceException sie) {
    		System.out.println(sie.getMessage());
    	} // try
    } // setUser()
    
    /**
     * Like the four listing methods after it, prints a banner, then one name per line or a notice
     * for an empty array; a ServerInterfaceException is printed and the run continues.
     */
    public void getProjectNames() {
    	System.out.println("\n\n############## Getting Projects #############");
    	try {
    		String[] projectNames = omClient.getProjectNames();
			
		    if (projectNames.length == 0) {
    			System.out.println("No projects returned"); 
    		} else {
				for (int i=0; i < projectNames.length; i++) {
					System.out.println(projectNames[i]);
				}
    		} // if
    	} catch (ServerInterfaceException sie) {
    		System.out.println("Error getting Project Names: " + sie.getMessage());      
    	} // try
    } // getProjectNames()
    
    public void getSearchPathNames() {
    	System.out.println("\n\n############## Getting Search Paths #############");
    	try {
    		String[] searchPathNames = omClient.getSearchPathNames();

		    if (searchPathNames.length == 0) {
    			System.out.println("No searchpaths returned"); 
    		} else {
				for (int i=0; i < searchPathNames.length; i++) {
					System.out.println(searchPathNames[i]);
				}
    		} // if
		} catch (ServerInterfaceException sie) {
			System.out.println("Error getting Search Path Names: " + sie.getMessage());
		} // try
    } // getSearchPathNames
    
	public void getBuildMachineNames() {
		System.out.println("\n\n############## Getting Build Machines #############");
		try {
			String[] buildMachineNames = omClient.getBuildMachineNames();

			if (buildMachineNames.length == 0) {
				System.out.println("No build machines returned");
			} else {
				for (int i = 0; i < buildMachineNames.length; i++) {
					System.out.println(buildMachineNames[i]);
				}
			} // if
		} catch (ServerInterfaceException sie) {
			System.out.println("Error getting Build Machine Names: " + sie.getMessage());
		} // try
	} // getBuildMachineNames()
	
	public void getPrivateJobNames() {
		System.out.println("\n\n############## Getting Private Build Jobs #############");
		try {
			String[] buildJobNames = omClient.getPrivateJobNames();

			if (buildJobNames.length == 0) {
				System.out.println("No build jobs returned");
			} else {
				for (int i = 0; i < buildJobNames.length; i++) {
					System.out.println(buildJobNames[i]);
				}
			} // if
		} catch (ServerInterfaceException sie) {
			System.out.println("Error getting Build Job Names: " + sie.getMessage());
		} // try
	} // getPrivateJobNames()
	
	public void getPublicJobNames() {
		System.out.println("\n\n############## Getting Public Build Jobs #############");
		try {
			String[] buildJobNames = omClient.getPublicJobNames();

			if (buildJobNames.length == 0) {
				System.out.println("No build jobs returned");
			} else {
				for (int i = 0; i < buildJobNames.length; i++) {
					System.out.println(buildJobNames[i]);
				}
			} // if
		} catch (ServerInterfaceException sie) {
			System.out.println("Error getting Build Job Names: " + sie.getMessage());
		} // try
	} // getPublicJobNames()
	
	public void getAllJobNames() {
		System.out.println("\n\n############## Getting Private and Public Build Jobs #############");
		try {
			String[] buildJobNames = omClient.getAllJobNames();

			if (buildJobNames.length == 0) {
				System.out.println("No build jobs returned");
			} else {
				for (int i = 0; i < buildJobNames.length; i++) {
					System.out.println(buildJobNames[i]);
				}
			} // if
		} catch (ServerInterfaceException sie) {
			System.out.println("Error getting Build Job Names: " + sie.getMessage());
		} // try
	} // getAllJobNames()
	
    public void getBuildJob() {
    	try {
    		TaskList buildJob = null;
    		String   sJobName = "";
    		String[] buildJobNames = omClient.getPublicJobNames();
    		
		    if (buildJobNames.length == 0) {
    			System.out.println("No build job names returned.");
    		} else {
    			for (int i=0; i < buildJobNames.length; i++) {
    				// The first non-null, non-empty public name is chosen, so {null, "",
    				// "Nightly"} picks "Nightly"; if none qualifies, sJobName stays "" and that
    				// empty name is requested.
    				if (buildJobNames[i] != null && (buildJobNames[i].compareTo("") != 0)) {
    					sJobName = buildJobNames[i];
    					break;
    				} // if
    			} // for
    			System.out.println("\n\n############## Getting Build Job: " + sJobName + "  #############");
    		
    			// Passes true for a name from the public list, while executeBuildJob passes false
    			// for the private job it runs.
    			buildJob = omClient.getBuildJob(true, sJobName);
				System.out.println("Successfully retrieved " + sJobName);
				System.out.println("Printing " + sJobName + " values:");
				System.out.println("\tbuildJob.Name = " + buildJob.getName());
				System.out.println("\tbuildJob.Owner = " + buildJob.getOwner());
				System.out.println("\tbuildJob.PublicBuild = " + buildJob.getPublicBuild());
				Task[] tasks = buildJob.getTasks();
				// A job without tasks prints only its name, owner and public flag.
				if (tasks != null) {
					for (int i=0; i < tasks.length; i++) {
						System.out.println("\tbuildJob.Task[" + i + "] = " + tasks[i].getCommand());
					} // for
				} // if
    		} // if
    	} catch (ServerInterfaceException sie) {
    		System.out.println("Error getting Build Job: " + sie.getMessage());
    	} // try
    } // getBuildJob()
    
    public void setBuildJob() {
    	TaskList buildJob = null;
    	
    	try {
			System.out.println("\n\n############## Setting Private Build Job for User: " + 
				omClient.getUser() + "  #############");
			// Both jobs are saved in one try block: if the private save throws, the public job is
			// not attempted, and the message names the job that was being saved.
			buildJob = new TaskList();
			buildJob.setName("TEST PRIVATE BUILD JOB");
			buildJob.setOwner(omClient.getUser());
			// The private job gets "n" as its public-build flag and the public one below gets "y".
			buildJob.setPublicBuild("n");
	    	omClient.setPrivateBuildJob(buildJob);
			System.out.println("Set Build Job: " + buildJob.getName() + " successful.");					
    		
			System.out.println("\n\n############## Setting Public Build Job for User: " + 
    			omClient.getUser() + "  #############");
    		buildJob = new TaskList();
    		buildJob.setName("TEST PUBLIC BUILD JOB");
			buildJob.setOwner(omClient.getUser());
			buildJob.setPublicBuild("y");
	    	omClient.setPublicBuildJob(buildJob);
    		System.out.println("Set Build Job: " + buildJob.getName() + " successful.");
    	} catch (ServerInterfaceException sie) {
    		System.out.println("Error setting Build Job: " + buildJob.getName() + ". " + sie.getMessage());    		
    	} // try
    } // setBuildJob
    
	public void executeBuildJob(String sJobName) {
		System.out.println("\n\n############## Executing Build Job #############");
	    String[] sLogs = null;
		TaskList buildJob = null;
    	try {
    		// The job is fetched by name first, since executeBuildJob takes the TaskList rather
    		// than the name.
    		buildJob = omClient.getBuildJob(false, sJobName);
			sLogs = omClient.executeBuildJob( buildJob );
			// A null log array just skips to the success line, which is printed whenever no
			// ServerInterfaceException occurs.
			if (sLogs != null) {
				for (int i=0; i < sLogs.length;i++) {
					System.out.println("Log: " + sLogs[i]);
				} // for
				System.out.println();
			} // if
			System.out.println(sJobName + " executed successfully.");
    	} catch (ServerInterfaceException sie) {
    		System.out.println(sie.getMessage());    		
    	} // try
    } // executeBuildJob()
} // class OMApiTest
