/*
 * Carries one app event: an int messageId taken from the constants declared here, an optional
 * device id, name and type, and two flags. The constructors fill the id and then more device
 * fields, and the rest are set afterwards through setters.
 */
package com.sydevia.data;

/**
 * 消息事件封装
 */
public class MessageEvent {
    public int messageId; // 消息id
    public String devId; // 设备Id
    public String devName; // 设备名称
    public int devType; // 设备类型
    /**
     * Defaults to true unless a sender calls setDismissWaitDlg(false).
     */
    public boolean isDismissWaitDlg = true; // 是否要取消设备的等待对话框
    /**
     * Defaults to false; change it through setShowCloudServer.
     */
    public boolean isShowCloudServer = false;

	/**
     * 修改用户信息
     */
    public static final int SYSTEM_CHANGE_INFORMATION = 0x02;
    /**
     * 注销账号消息
     */
    public static final int LOGOUT_RESULT = 0x03;
    /**
     * 注销App消息
     */
    public static final int DESTROY_SERVICE_OK_RESULT = 0x04;
    /**
     * 添加设备消息
     */
    public static final int ADD_DEVICE = 0x05;
    /**
     * 删除设备消息
     */
    public static final int REMOVE_DEVICE = 0x06;
    /**
     * 刷新设备状态
     */
    public static final int REFRESH_DEVICE = 0x07;
    /**
     * 修改设备名后更新设备信息
     */
    public static final int CHANGE_DEVICE_INFO = 0x08;
    /**
     * 显示服务器
     */
    public static final int SHOW_CLOUD_SERVER = 0x09;
	/**
	 * 从服务器更新共享设备列表
	 */
	public static final int UPDATE_SHARED_DEV_LIST_FROM_SERVER = 0x0D;
	
	/**
	 * Used ids run 0x01 to 0x0D. Each id is unique, so a receiver can tell events apart by
	 * messageId. New ids should start at 0x0E.
	 */
	public static final int ADD_DEVICE_BY_SHARED = 0x0A;

    /**
     * Sets only the id; devId and devName stay null and devType stays 0.
     */
    public MessageEvent(int messageId) {
        this.messageId = messageId;
    }

    /**
     * devType stays 0 and devName stays null here.
     */
    public MessageEvent(int messageId, String devId) {
        this.messageId = messageId;
        this.devId = devId;
    }

    /**
     * Sets every constructor field except devName, which only setDevName fills.
     */
    public MessageEvent(int messageId, String devId, int devType) {
        this.devId = devId;
        this.messageId = messageId;
        this.devType = devType;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public boolean isDismissWaitDlg() {
        return isDismissWaitDlg;
    }

    public void setDismissWaitDlg(boolean dismissWaitDlg) {
        isDismissWaitDlg = dismissWaitDlg;
    }

    public boolean isShowCloudServer() {
        return isShowCloudServer;
    }

    public void setShowCloudServer(boolean showCloudServer) {
        isShowCloudServer = showCloudServer;
    }

    /**
     * 账号下已存在该设备
     */
	public static final int EE_ACCOUNT_DEVICE_ALREADY_EXIST = 0x01;
	
	/**
	 * 添加设备到设备列表
	 */
	public static final int ADD_DEVICE_BY_UPDATE = 0x0B;
	
	/**
	 * 从设备列表中删除设备
	 */
	public static final int REMOVE_DEVICE_BY_UPDATE = 0x0C;
}
