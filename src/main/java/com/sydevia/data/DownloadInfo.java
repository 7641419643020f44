/*
 * Holds the state of one download, tied to a list position and a device, with a typed payload.
 * Fields are public and mirrored by plain getters and setters that check no values.
 */
package com.sydevia.data;

import java.io.Serializable;

public class DownloadInfo<T> implements Serializable {
	/**
	 * Kept fixed so serialized instances stay readable after the class changes; Java serialization
	 * also needs mObj to be serializable, or writing fails.
	 */
	public static final long serialVersionUID = 455813464894153372L;

	public int mDevType;
	public int chnId;
	public int mPosition; // item的位置
	public boolean mIsDownloading; // 是否正在下载
	public String mDevId; // 设备的ID

	/**
	 * Starts empty rather than null, unlike mDevId and mObj.
	 */
	public String mFileName = ""; // 存放的文件名
	public T mObj; // 其它信息
	public int mDownloadState; // 当前的下载状态
	public int mProgress; // 当前的下载进度

	/**
	 * Leaves position, device id and payload at their defaults, so callers set them afterwards.
	 */
	public DownloadInfo() {
		mIsDownloading = false;
	}

	public DownloadInfo(int position, String devId, T obj) {
		this.mPosition = position;
		this.mObj = obj;
		this.mDevId = devId;
		this.mIsDownloading = false;
	}

	public int getChnId() {
		return chnId;
	}

	public String getDevId() {
		return mDevId;
	}

	public int getDevType() {
		return mDevType;
	}

	public int getDownloadState() {
		return mDownloadState;
	}

	public String getFileName() {
		return mFileName;
	}

	public T getObj() {
		return mObj;
	}

	public int getPosition() {
		return mPosition;
	}

	public int getProgress() {
		return mProgress;
	}

	public boolean isDownloading() {
		return mIsDownloading;
	}

	public void setChnId(int chnId) {
		this.chnId = chnId;
	}

	public void setDevId(String devId) {
		this.mDevId = devId;
	}

	public void setDevType(int mDevType) {
		this.mDevType = mDevType;
	}

	public void setDownloadState(int downloadState) {
		this.mDownloadState = downloadState;
	}

	public void setDownloading(boolean isDownloading) {
		this.mIsDownloading = isDownloading;
	}

	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	public void setObj(T obj) {
		this.mObj = obj;
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	public void setProgress(int progress) {
		this.mProgress = progress;
	}
}
