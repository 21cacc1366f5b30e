package com.elvilix.generated;

/**
 * Project data of the Knowledge Base Server. The client only names it as a type.
 */
public class ProjectManager implements java.io.Serializable {
} // class ProjectManager
