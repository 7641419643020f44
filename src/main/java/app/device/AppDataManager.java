/*
 * Holds app-wide state in memory: the device list, per-device connection entries, login and server
 * settings, and assorted cached SDK beans. Devices are identified by the id stored in the
 * st_0_Devmac byte field, decoded through ByteUtils on each lookup. parseDeviceList rebuilds the
 * list from binary SDK data. The shared-device methods keep that list in step with FunSDK's data
 * center and announce additions by broadcast. getInstance and getDefaultInstance each lazily
 * create their own separate instance, and most fields are public and set directly by callers.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;

import app.util.ScreenUtil;
import app.util.SharedPrefs;
import app.util.ParseUtils;
import app.util.ByteUtils;

import com.lib.FunSDK;
import com.lib.Mps.SMCInitInfo;
import com.lib.cloud.SMediaFileInfo;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.ConsumerSensorAlarm;
import com.lib.sdk.bean.NetWorkWiFiBean;
import com.lib.sdk.bean.PushMsgBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.sydevia.activity.share.data.OtherShareDevUserBean;
import com.sydevia.data.DownloadInfo;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.entity.AlarmInfoMapEntity;
import com.sydevia.entity.PushDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class AppDataManager {
    /**
     * Two independent instances, each created on first call to its getter; they share no data.
     */
    public static AppDataManager sInstance, sDefaultInstance;
    public Bitmap bitmap;

    public List<SDBDeviceInfo> deviceList = new ArrayList<>();

    /**
     * Keyed by device id; entries appear on demand through getDeviceState.
     */
    public HashMap<String, DeviceEntry> deviceStateMap = new HashMap<>();

    public TreeMap<Integer, Boolean> channelFlags = new TreeMap<>();

    public Map<SDBDeviceInfo, List<SMediaFileInfo>> mediaFileMap = new HashMap<>();

    public String userName = "",serverAddress = "";

    public int serverPort,loginType,connectType;

    public String password = "";

    public Map<String, SystemInfoBean> systemInfoMap = new HashMap<>(4);


    public String lastDevId;

    public String deviceSn;

    public String currentDevId;

    public String pushToken;

    //断网续算
    public List<DownloadInfo> downloadInfos;

    //是否为调试模式
    public boolean debugMode;

    public int getCurrentChannel() {
        return currentChannel;
    }

    public void setCurrentChannel(int currentChannel) {
        this.currentChannel = currentChannel;
    }

    //当前通道
    public int currentChannel = 0;



    public int getDevType(String devMac) {
        // Stays 0 when no device with that id is in the list.
        int nDevType = 0;
        SDBDeviceInfo dev = findDevice(devMac);
        if ( dev != null ){
            nDevType = dev.st_7_nType;
        }
        return nDevType;
    }

    public List<AlarmInfoMapEntity> getAlarmMapEntities() {
        return alarmMapEntities;
    }

    public void setAlarmMapEntities(List<AlarmInfoMapEntity> alarmMapEntities) {
        this.alarmMapEntities = alarmMapEntities;
    }

    public void setDeviceState(String devMac,SystemInfoBean sysInfo,int connectType) {
        // Both calls go through getDeviceState, so a missing entry is created first and the second
        // call returns that same entry.
        getDeviceState(devMac).systemInfo = sysInfo;
        getDeviceState(devMac).connectState = connectType;
    }

    public void setLastDevId(String lastDevId) {
        this.lastDevId = lastDevId;
    }

    public String getLastDevId() {
        return lastDevId;
    }

    public boolean isNormalLogin(Context context) {
        // True for login type 1, and otherwise true only when isSpecialLogin sees type 5.
        return getLoginType(context) ==1?true:isSpecialLogin(context);
    }

    public boolean isSpecialLogin(Context context) {
        return getLoginType(context) ==5?true:false;
    }

    public int getLoginType(Context context){
        // 0 means not yet loaded, so the stored last_login_type is read. If 0 is also what is
        // stored, the read repeats on every call. Once non-zero the value stays cached until
        // setLoginTypeValue replaces it.
        if(loginType == 0){
            loginType = SharedPrefs.getInstance(context).getInt("last_login_type", 0);
        }
        return loginType;
    }

    //删除当前登录设备
    public void logoutDevice(int nSeq,int msgId) {
        // Does nothing when currentDevId is null. The device record's channel data is cleared
        // before DevLogout, and the logout is still sent when the id is not in the list.
        SDBDeviceInfo dev = null;
        if(currentDevId==null){
            return;
        }
        dev =  findDevice(currentDevId);
        if ( dev != null ){
            dev.setChannel(null);
        }
        FunSDK.DevLogout(nSeq, currentDevId, msgId);
    }

    public static AppDataManager getInstance(){
        if(sInstance == null){
            sInstance = new AppDataManager();
        }
        return sInstance;
    }

    /**
     * 设置注册的手机的登录类型Lper
     * @param loginType  1普通类型 2微信类型 3腾讯qq类型 4微博类型登录
     */
    public void setLoginTypeValue(int loginType){
        // Overwrites the cached value without saving it to preferences.
        this.loginType = loginType;
    }

    //推送通道类型 1 SDK推送 2 Google推送
    public int runMode;

    public int getRunMode() {
        return runMode;
    }

    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }

    public List<ScanResult> wifiScanResults;

    public List<AlarmInfoMapEntity> alarmMapEntities;

    public List<AlarmInfo> alarmInfos;

    public List<SDBDeviceInfo> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<SDBDeviceInfo> deviceList) {
        this.deviceList = deviceList;
    }

    public SDBDeviceInfo getDeviceByIndex(int position){
        // Only the upper bound is checked, so position must be non-negative. An index past the end
        // returns null and also clears the selected device, since setSelectedDevice always runs.
        SDBDeviceInfo device = null;
        if(deviceList!=null && deviceList.size()>position)
            device = deviceList.get(position);
        setSelectedDevice(device);
        return device;
    }

    public NetWorkWiFiBean wifiBean;

    public List<AlarmInfo> getAlarmInfos() {
        return alarmInfos;
    }

    public void setAlarmInfos(List<AlarmInfo> alarmInfos) {
        this.alarmInfos = alarmInfos;
    }

    public PushMsgBean pushMsgBean;

    public AlarmInfoBean alarmInfoBean;

    public SDBDeviceInfo getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(SDBDeviceInfo selectedDevice) {
        this.selectedDevice = selectedDevice;
    }

    public SDBDeviceInfo selectedDevice;

    public int alarmCount = 0;

    public void clearDevices() {
        if(deviceList!=null) {
            // Locks on the list object itself, the same lock the removal methods use.
            synchronized (deviceList) {
                deviceList.clear();
            }
        }
    }

    public SDBDeviceInfo credateDevice(String mac){
        // A null id is treated as "". An existing record is returned as is; otherwise a new record
        // gets the id as both id and name. It is not added to deviceList.
        if ( mac == null ){
            mac = "";
        }
        SDBDeviceInfo dev = findDevice(mac);
        if ( dev == null ){
            dev = new SDBDeviceInfo();
            ByteUtils.setString(dev.st_0_Devmac, mac);
            ByteUtils.setString(dev.st_1_Devname, mac);
        }
        return dev;
    }

    public SDBDeviceInfo findDevice(String mac){
        // Linear scan with exact equals, returning the first match. A null id matches nothing and
        // yields null.
        for(SDBDeviceInfo dev : deviceList){
            String devMac = ByteUtils.getString(dev.st_0_Devmac);
            if ( devMac.equals(mac) ){
                return dev;
            }
        }
        return null;
    }

    //判断app中是否存在单个设备
    public boolean hasDevice(String mac) {
        // Null or empty input gives false, null entries are skipped, and the match is decided by
        // StringUtils.contrast.
        if (deviceList == null || deviceList.isEmpty() || mac == null ){
            return false;
        }

        for (SDBDeviceInfo dev : deviceList) {
            if (dev != null) {
                if (StringUtils.contrast(ByteUtils.getString(dev.st_0_Devmac), mac)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 移除共享设备
     *
     */
    public void removeSharedDevices(){
        // Iterates from the end so that removing by index never shifts an element not yet visited.
        // With three entries, removing index 2 and then index 1 leaves index 0 in place.
        if(deviceList!=null){
            synchronized (deviceList) {
                for(int index = deviceList.size() - 1; index >=0;--index){
                    SDBDeviceInfo dev = deviceList.get(index);
                    if(dev != null && dev.isSharedDev()){
                        deviceList.remove(index);
                    }
                }
            }
        }
    }

    /**
     * 移除指定的共享设备，并从数据中心删除
     */
    public void removeSharedDevice(String devId){
        // Stops at the first entry matching devId. Only a shared device is deleted from the data
        // center and removed; a matching non-shared device ends the search with no change.
        if(deviceList!=null && devId != null){
            synchronized (deviceList) {
                for(int index = deviceList.size() - 1; index >=0;--index){
                    SDBDeviceInfo dev = deviceList.get(index);
                    if(dev != null && StringUtils.contrast(ByteUtils.getString(dev.st_0_Devmac), devId)){
                        if(dev.isSharedDev()){
                            FunSDK.DeleteDevsInfoFromDataCenter(devId);
                            deviceList.remove(dev);
                        }
                        return;
                    }
                }
            }
        }
    }

    //添加共享设备到app dev_list 中
    public void addSharedDevice(Context context,OtherShareDevUserBean userBean){
        // If the id is already listed, a shared entry just gets the new bean, and either way
        // nothing is added. Otherwise a record is built with login name admin and the bean's name
        // and password, and the local password is registered with FunSDK. The record is then
        // appended to the list, added to the data center, and announced by a
        // com.sydevia.update_device broadcast, which needs a non-null context.
        if(userBean == null || deviceList == null || userBean.getDevId() == null){
            return;
        }

        for (SDBDeviceInfo device : deviceList){
            if (device == null){
                continue;
            }
            if (StringUtils.contrast(ByteUtils.getString(device.st_0_Devmac),userBean.getDevId())){
                if (device.isSharedDev()){
                    //已存在 更新数据绑定
                    device.setOtherShareDevUserBean(userBean);
                }
                return;
            }
        }

        //说明设备没有存在 添加
        SDBDeviceInfo sDBDeviceInfo = new SDBDeviceInfo();
        ByteUtils.setString(sDBDeviceInfo.st_0_Devmac, userBean.getDevId());
        ByteUtils.setString(sDBDeviceInfo.st_4_loginName, "admin");//分享设备的用户名固定为admin
        ByteUtils.setString(sDBDeviceInfo.st_1_Devname, userBean.getDevName());//设置设备名字
        String pwd = userBean.getPassword();//用户名密码
        ByteUtils.setString(sDBDeviceInfo.st_5_loginPsw, pwd);
        //设置本地的用户名和密码
        FunSDK.DevSetLocalPwd(userBean.getDevId(), "admin", pwd);//分享设备的用户名固定为admin

        //设置设备类型
        Object obj = userBean.getDevType();
        // The type is set only when getDevType returns a String that ScreenUtil.isNumeric accepts;
        // otherwise st_7_nType keeps its default.
        if(obj instanceof String){
            String devType = (String)obj;
            if(ScreenUtil.isNumeric(devType)){
                sDBDeviceInfo.st_7_nType = Integer.parseInt(devType);
            }
        }

        //将分享设备Bean放入SBD 设备实体中
        sDBDeviceInfo.setOtherShareDevUserBean(userBean);

        deviceList.add(sDBDeviceInfo);
        //添加设备到数据中心

        FunSDK.AddDevInfoToDataCenter(ByteUtils.toBytes(sDBDeviceInfo), 0, 0, "");

        //添加分享设备后 发送广播
        Intent it = new Intent("com.sydevia.update_device");
        it.putExtra("device_sn", userBean.getDevId());
        it.putExtra("device_update_flag", 0);
        it.putExtra("device_type",sDBDeviceInfo.st_7_nType);
        context.sendBroadcast(it);
    }

    //更新指定的分享设备bean
    public void updateSharedDevice(OtherShareDevUserBean bean){
        // Same matching rule as addSharedDevice, but an id not in the list is ignored rather than
        // added.
        if(bean == null || deviceList == null || bean.getDevId() == null){
            return;
        }

        for (SDBDeviceInfo device : deviceList){
            if (device == null){
                continue;
            }
            if (StringUtils.contrast(ByteUtils.getString(device.st_0_Devmac),bean.getDevId())){
                if (device.isSharedDev()){
                    //已存在 更新数据绑定
                    device.setOtherShareDevUserBean(bean);
                }
                return;
            }
        }
    }

    public void setSmcInitInfo(SMCInitInfo smcInitInfo) {
        this.smcInitInfo = smcInitInfo;
    }

    public SMCInitInfo smcInitInfo;

    public  String getPassword(){
        return password;
    }

    public static AppDataManager getDefaultInstance() {
        if(sDefaultInstance == null){
            sDefaultInstance = new AppDataManager();
        }
        return sDefaultInstance;
    }

    public void setWifiSsid(String ssid){
        // Always stores the string. It also sets serverPort when ParseUtils.isInteger accepts it,
        // so "8080" gives serverPort 8080.
        wifiSsid = ssid;
        if ( ParseUtils.isInteger(ssid) ) {
            serverPort = ParseUtils.toInt(wifiSsid);
        }
    }

    public String getUserName() {
        return userName;
    }

    public String wifiSsid;
    public SDK_CONFIG_NET_COMMON_V2 netConfig;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Map<String, SystemInfoBean> getSystemInfoMap() {
        return systemInfoMap;
    }



    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public SMCInitInfo getSmcInitInfo() {
        return smcInitInfo;
    }

    public Vector<PushDeviceInfo> getPushDevices() {
        // Created on first access, so this getter never returns null.
        if(pushDevices == null){
            pushDevices = new Vector<>();
        }
        return pushDevices;
    }

    public Vector<PushDeviceInfo> pushDevices;

    public ConsumerSensorAlarm sensorAlarm;

    public List<SDBDeviceInfo> parseDeviceList(byte[] aResultJsonData) {
        // The list is cleared first, so null or empty data leaves it empty. The same list object
        // is returned on every path.
        deviceList.clear();
        if (aResultJsonData != null && aResultJsonData.length > 0) {
            int len = ByteUtils.sizeOf(new SDBDeviceInfo());
            // Record count is the data length divided by one record's size, and trailing bytes
            // short of a whole record are ignored. With a record size of len and 2 * len + 5
            // bytes, two records are decoded.
            SDBDeviceInfo[] dev = new SDBDeviceInfo[aResultJsonData.length / len];
            for (int i = 0; i < dev.length; i++) {
                dev[i] = new SDBDeviceInfo();
            }

            ByteUtils.bytesToObj(dev, aResultJsonData);

            for (int i = 0; i < dev.length; i++) {
                // UTF8 format decode
                String devname = ByteUtils.getString(dev[i].st_1_Devname);
                // Each name is decoded to a String and re-encoded as UTF-8 into the same field.
                // The catch only logs, because UTF-8 is always supported.
                try {
                    ByteUtils.copyBytes(dev[i].st_1_Devname, devname.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                deviceList.add(dev[i]);
            }

            return deviceList;
        }
        return deviceList;
    }


    /**
     * 获取设备的SystemInfo
     */
    public DeviceEntry getDeviceState(String key) {
        // Never returns null. An unknown key, including null, gets a new empty entry that is
        // stored and returned, so later calls see the same entry.
        DeviceEntry deviceEntry;
        if (deviceStateMap.containsKey(key)) {
            deviceEntry = deviceStateMap.get(key);
        } else {
            deviceEntry = new DeviceEntry();
            deviceStateMap.put(key, deviceEntry);

        }
        return deviceEntry;
    }

    public DeviceEntry getCurrentDeviceState() {
       return getDeviceState(currentDevId);
    }

    /**
     * 本地未保存设备的硬件或软件版本时返回true
     */
    public boolean needsDeviceVersionInfo(Context context, String devId) {
        // Checks the device_hardware and device_software preference keys suffixed with devId.
        // Returns false only when both are present; a missing value or any exception gives true.
        try {
            String hardware = SharedPrefs.getInstance(context).getString("device_hardware" + devId, null);
            String software = SharedPrefs.getInstance(context).getString("device_software" + devId, null);
            if (hardware != null && software != null) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
