package com.elvilix.integration;

import com.elvilix.generated.TaskList;

/**
 * Client of the Knowledge Base Server. Set the addresses, connect, set the user, then call.
 */
public class OMClient {
	private String htmlServer = null;
	private String kbAddress = null;
	private String user = null;
	private OMServerInterface osi = null;
	private OMFileManager fileManager = new OMFileManager();

	public OMFileManager getFileManager() {
		return fileManager;
	}

	public void setHTMLServer(String sHTMLServer) {
		htmlServer = sHTMLServer;
	}

	public void setKBAddress(String sKBAddress) {
		kbAddress = sKBAddress;
	}

	/**
	 * Opens the connection to the KB address and checks that the server answers.
	 */
	public OMServerInterface connect() throws ServerInterfaceException {
		osi = new OMServerInterface(kbAddress);
		call("connect");
		return osi;
	} // connect()

	public void setUser(String sUser) throws ServerInterfaceException {
		user = sUser;
	}

	public String getUser() {
		return user;
	}

	public String[] getProjectNames() throws ServerInterfaceException {
		return (String[]) call("getProjectNames");
	}

	public String[] getSearchPathNames() throws ServerInterfaceException {
		return (String[]) call("getSearchPathNames");
	}

	public String[] getBuildMachineNames() throws ServerInterfaceException {
		return (String[]) call("getBuildMachineNames");
	}

	public String[] getPrivateJobNames() throws ServerInterfaceException {
		return (String[]) call("getPrivateJobNames");
	}

	public String[] getPublicJobNames() throws ServerInterfaceException {
		return (String[]) call("getPublicJobNames");
	}

	public String[] getAllJobNames() throws ServerInterfaceException {
		return (String[]) call("getAllJobNames");
	}

	/**
	 * @param bPublic true for the public job of that name, false for the user's private one.
	 */
	public TaskList getBuildJob(boolean bPublic, String sJobName) throws ServerInterfaceException {
		return (TaskList) call("getBuildJob", Boolean.valueOf(bPublic), sJobName);
	}

	public void setPrivateBuildJob(TaskList buildJob) throws ServerInterfaceException {
		call("setBuildJob", Boolean.FALSE, buildJob);
	}

	public void setPublicBuildJob(TaskList buildJob) throws ServerInterfaceException {
		call("setBuildJob", Boolean.TRUE, buildJob);
	}

	/**
	 * Runs the job, waits for it and answers its log, kept on the server under the job's name.
	 */
	public String[] executeBuildJob(TaskList buildJob) throws ServerInterfaceException {
		return executeBuildJob(buildJob, buildJob.getName(), true);
	}

	/**
	 * Runs the job with each task's environment; its log is kept on the server under sLogLabel.
	 * Without bWait the server answers an empty log at once and runs the job on.
	 */
	public String[] executeBuildJob(TaskList buildJob, String sLogLabel, boolean bWait)
		throws ServerInterfaceException {
		return (String[]) call("executeBuildJob", buildJob, sLogLabel, Boolean.valueOf(bWait));
	}

	/**
	 * Converts all TGTs of the Project with the Search Path and answers the TGTs converted.
	 */
	public String[] convertTGTs(String sProject, String sSearchPath) throws ServerInterfaceException {
		return (String[]) call("convertTGTs", sProject, sSearchPath);
	}

	/**
	 * Converts all TGTs in the directory, whatever Project they belong to.
	 */
	public String[] convertTGTDirectory(String sDirectory) throws ServerInterfaceException {
		return (String[]) call("convertTGTDirectory", sDirectory);
	}

	public String[] getReportStyles() throws ServerInterfaceException {
		return (String[]) call("getReportStyles");
	}

	public String[] runReport(String sReportStyle) throws ServerInterfaceException {
		return (String[]) call("runReport", sReportStyle);
	}

	private Object call(String sMethod, Object... oArgs) throws ServerInterfaceException {
		return osi.call(sMethod, user, oArgs);
	} // call()
} // class OMClient
