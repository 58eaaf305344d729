package com.elrorio.ftpapplet;

/**
 * Holds a path together with a flag telling whether it denotes a directory.
 */
public class PathEntry {

	private boolean directory = false;
	private String path = null;

	public PathEntry(boolean isDir, String p) {
		super();
		directory = isDir;
		path = p;
	}

	public void setDirectory(boolean newDirectory) {
		directory = newDirectory;
	}

	public boolean getDirectory() {
		return directory;
	}

	public void setPath(String newPath) {
		path = newPath;
	}

	public String getPath() {
		return path;
	}
}
