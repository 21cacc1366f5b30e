package com.elvilix.generated;

import java.io.Serializable;

/**
 * A Build Job: its name, its owner, whether it is public ("y") or private ("n"), and its tasks.
 */
public class TaskList implements Serializable {
	private String name;
	private String owner;
	private String publicBuild = "n";
	private Task[] tasks = new Task[0];

	public String getName() {
		return name;
	}

	public void setName(String sName) {
		name = sName;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String sOwner) {
		owner = sOwner;
	}

	public String getPublicBuild() {
		return publicBuild;
	}

	public void setPublicBuild(String sPublicBuild) {
		publicBuild = sPublicBuild;
	}

	public Task[] getTasks() {
		return tasks;
	}

	public void setTasks(Task[] oTasks) {
		tasks = oTasks;
	}
} // class TaskList
