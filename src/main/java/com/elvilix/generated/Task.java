package com.elvilix.generated;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * One step of a Build Job: a command, the build machine it runs on and the environment
 * variables it gets.
 */
public class Task implements Serializable {
	private String command;
	private String buildMachine;
	private Hashtable environment = new Hashtable();

	public String getCommand() {
		return command;
	}

	public void setCommand(String sCommand) {
		command = sCommand;
	}

	public String getBuildMachine() {
		return buildMachine;
	}

	public void setBuildMachine(String sBuildMachine) {
		buildMachine = sBuildMachine;
	}

	public Hashtable getEnvironment() {
		return environment;
	}
} // class Task
