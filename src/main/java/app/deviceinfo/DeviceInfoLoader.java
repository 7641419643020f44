/*
 * Fetches a device's SystemInfo through the SDK, caches its hardware and software versions, and
 * reports progress to a DeviceInfoCallback. loadSystemInfo decides whether a query is needed. It
 * either answers the callback at once or sends an asynchronous config request. The SDK later
 * delivers the reply to OnFunSDKResult, which parses it, updates AppDataManager and SharedPrefs,
 * and reports the result. devSn and forceRefresh are shared between these calls: devSn names the
 * device the next reply is reported for, and forceRefresh keeps whatever the last
 * refreshSystemInfo call set.
 */
package app.deviceinfo;

import android.content.Context;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.struct.SDBDeviceInfo;

import app.util.ByteUtils;
import app.device.AppDataManager;
import app.util.SharedPrefs;
import app.idr.alarm.DeviceHandle;

/**
 * 设备信息加载类, 获取设备的SystemInfo并缓存
 * 需要传入DeviceInfoCallback, 加载完毕后通过其回调结果
 */
public class DeviceInfoLoader implements IFunSDKResult {

    /**
     * Starts at 0 and is replaced in the constructor by the id FunSDK.GetId returns for this
     * object; the same id is passed to DevGetConfigByJson.
     */
    public int funSdkHandle;

    public DeviceInfoCallback callback;
    /**
     * Set only when loadSystemInfo reaches the query path; OnFunSDKResult reports under this value
     * rather than the serial number found in the reply.
     */
    public String devSn;
    /**
     * Read by loadSystemInfo to bypass the cache check; only refreshSystemInfo changes it.
     */
    public boolean forceRefresh;

    public interface DeviceInfoCallback {
        void onSystemInfoResult(String sn, boolean success, int code);

        void setLoading(boolean isLoading);

        Context getContext();
    }

    //构造函数-传递回调
    public DeviceInfoLoader(DeviceInfoCallback callback) {
        //注册SDK回调句柄
        funSdkHandle = FunSDK.GetId(funSdkHandle, this);
        this.callback = callback;
    }

    //SDK函数回调
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Loading is cleared before any result is reported, on both the success and the failure
        // branch.
        callback.setLoading(false);
        //SDK对应方法调用成功
        if (msg.arg1 >= 0) {
            // arg2 carries the online state that is stored together with the parsed bean.
            int onlineState = msg.arg2;
            HandleConfigData<SystemInfoBean> systemInfo = new HandleConfigData<>();
            //获取新的systemInfo
            if (msgContent.pData != null && systemInfo.getDataObj(ByteUtils.bytesToString(msgContent.pData), SystemInfoBean.class)) {
                SystemInfoBean systemInfoBean = systemInfo.getObj();
                //更新缓存中的systemInfo
                if (systemInfoBean != null) {
                    String hardware = systemInfoBean.getHardWare();
                    String software = systemInfoBean.getSoftWareVersion();
                    AppDataManager.getInstance().setDeviceState(systemInfoBean.getSerialNo(), systemInfoBean, onlineState);
                    // Keys are a prefix plus the serial number from the reply, e.g. serial ABC
                    // gives device_hardwareABC and device_softwareABC.
                    SharedPrefs.getInstance(callback.getContext()).putString("device_hardware" +
                            systemInfoBean.getSerialNo(), hardware);
                    SharedPrefs.getInstance(callback.getContext()).putString("device_software"
                            + systemInfoBean.getSerialNo(), software);
                }
            }
            //在一系列加载完后调用callback的加载完成回调
            callback.onSystemInfoResult(devSn, true, 0);
        } else {
            // A negative arg1 is passed through unchanged as the error code.
            callback.onSystemInfoResult(devSn, false, msg.arg1);
        }

        return 0;
    }

    //loadSystemInfo (传入设备的序列号)
    public void loadSystemInfo(String sn) {
        //sn为null的情况下直接返回
        if (sn == null) return;
        // When the device is unknown or offline, nothing happens: loading is not set and no
        // callback runs.
        final SDBDeviceInfo deviceInfo = AppDataManager.getInstance().findDevice(sn);
        if (deviceInfo != null && deviceInfo.isOnline) {
            this.devSn = sn;
            //将loading状态设为true
            callback.setLoading(true);

            try {
                //强制刷新或缓存中缺少设备信息时才去获取
                if (forceRefresh || AppDataManager.getInstance().needsDeviceVersionInfo(callback.getContext(), sn)) {
                    // Devices that DeviceHandle marks to skip get an immediate failure with code
                    // -1, without any SDK call.
                    if (DeviceHandle.shouldSkipQuery(sn)) {
                        callback.setLoading(false);
                        callback.onSystemInfoResult(sn, false, -1);
                    } else if (deviceInfo.isOnline){
                        //获取systemInfo
                        FunSDK.DevGetConfigByJson(funSdkHandle, sn, "SystemInfo",
                                1024, -1, 5000, 0);
                    } else {
                        callback.setLoading(false);
                        callback.onSystemInfoResult(sn, false, -2);
                    }
                } else {
                    // When the cache already holds the version info and no refresh is forced,
                    // success with code 0 is reported at once.
                    callback.setLoading(false);
                    callback.onSystemInfoResult(sn, true, 0);
                }
            } catch (Exception e) {
                // Exceptions are only printed and are not reported to the callback.
                e.printStackTrace();
            }
        }
    }

    //refreshSystemInfo (传入设备的序列号以及是否强制刷新)
    public void refreshSystemInfo(String sn, boolean forceRefresh) {
        if (sn == null) return;
        // The flag stays as set after this call, so later plain loadSystemInfo calls keep the same
        // behaviour until it is set again here.
        this.forceRefresh = forceRefresh;
        loadSystemInfo(sn);
    }
}
