/*
 * Plain holder for one file entry: a level, a type, a path and three name fields, each with a
 * getter and setter and no checks.
 */
package com.sydevia.data;

public class FileInfo {
	/**
	 * All fields stay 0 or null until set; nothing ties the path to the names.
	 */
	public int level;
	public int type;
	public String path;
	public String fileName;
	public String pfileName;
	public String cfileName;

	public String getCfileName() {
		return cfileName;
	}

	public String getFileName() {
		return fileName;
	}

	public int getLevel() {
		return level;
	}

	public String getPath() {
		return path;
	}

	public String getPfileName() {
		return pfileName;
	}

	public int getType() {
		return type;
	}

	public void setCfileName(String cfileName) {
		this.cfileName = cfileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPfileName(String pfileName) {
		this.pfileName = pfileName;
	}

	public void setType(int type) {
		this.type = type;
	}

}
