/*
 * Wraps FunSDK and MpsClient calls that read a device's user list, set its master account, and
 * link or unlink the device. Each request stores its callback under a fixed key
 * ("SysGetDevUserInfo", "SysSetDevMasterAccount", "LinkDev" or "UnlinkDev"). OnFunSDKResult later
 * matches the reply's message code and sends it to that callback through the base class handlers.
 * A per-device push flag is kept in SharedPrefs under "device_push_" plus the device id.
 */
package app.contacts;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;

import app.device.AppDataManager;
import app.devconfig.ConfigCallback;
import app.devconfig.DevConfigBase;
import app.util.SharedPrefs;
import app.util.ByteUtils;

import java.util.List;

public class ContactsModel extends DevConfigBase {
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Logs every result before it is dispatched, and shows pData as text only when it is
        // present.
        Log.d("jdoe", "更改联系人，msg.what = " + msg.what + ";ex.str = " + ex.str + ";msg.arg1 = " + msg.arg1
                + ";ex.pdata = " + (ex.pData == null ? "null" : ByteUtils.toText(ex.pData)));
        switch (msg.what) {
            case 5068:
                // A negative arg1 means failure. Returning 0 here skips the base class handler for
                // this message, unlike every other path.
                if (msg.arg1 < 0) {
                    handleFailure(getCallbacks.get("SysGetDevUserInfo"), msg, ex, (String) null);
                    return 0;
                } else {
                    try {
                        JSONObject jsonObject = JSON.parseObject(ex.str);
                        JSONArray data = jsonObject.getJSONArray("data");
                        // If the data array is missing, the result is reported as success with a
                        // null list, which the presenter turns into an empty list.
                        if (data != null && !TextUtils.isEmpty(data.toJSONString())) {
                            List<Contact> userList = JSON.parseArray(data.toJSONString(), Contact.class);
                            handleSuccess(getCallbacks.get("SysGetDevUserInfo"), userList);
                        } else {
                            handleSuccess(getCallbacks.get("SysGetDevUserInfo"), null);
                        }
                    } catch (Exception e) {
                        handleFailure(getCallbacks.get("SysGetDevUserInfo"), null, null,
                                FunSDK.TS("get_config_f"));
                    }
                }
                break;
            case 5069:
                // Code 5069 answers the master-account set, and 6000 and 6001 answer link and
                // unlink. All three go through the set handler.
                handleSetResult(setCallbacks.get("SysSetDevMasterAccount"), msg, ex);
                break;
            case 6000:
                handleSetResult(setCallbacks.get("LinkDev"), msg, ex);
                break;
            case 6001:
                handleSetResult(setCallbacks.get("UnlinkDev"), msg, ex);
                break;
        }
        return super.OnFunSDKResult(msg, ex);
    }


    public <T> void setDeviceMaster(String devId, Contact contact, ConfigCallback<T> callback) {
        setCallbacks.put("SysSetDevMasterAccount", callback);
        FunSDK.SysSetDevMasterAccount(handle, devId, contact.userId, 0);
    }

    public <T> void linkDevice(Context context, String devId, ConfigCallback callback) {
        setCallbacks.put("LinkDev", callback);
        // The device name comes from the locally stored device record, so findDevice must know
        // devId.
        MpsClient.LinkDevEx(handle, devId, "", "",
                ByteUtils.toText(AppDataManager.getInstance().findDevice(devId).st_1_Devname), "", 0);
    }

    public void getDeviceUsers(String devId, ConfigCallback<List<Contact>> callback) {
        getCallbacks.put("SysGetDevUserInfo", callback);
        FunSDK.SysGetDevUserInfo(handle, devId, 0);
    }

    /**
     * Returns true for every device id, so saving always takes the link branch.
     */
    public static boolean isSupported(String devId) {
        boolean isSupported = true;
        return isSupported;
    }

    public <T> void unlinkDevice(Context context, String devId, ConfigCallback<T> callback) {
        setCallbacks.put("UnlinkDev", callback);
        // The stored push flag is cleared before the unlink request is sent, whatever the
        // request's outcome.
        SharedPrefs.getInstance(context).put("device_push_" + devId, false);
        MpsClient.UnlinkDev(handle, devId, 0);
    }

    public void setPushEnabled(Context context, String devId, boolean isChecked) {
        SharedPrefs.getInstance(context).put("device_push_" + devId, isChecked);
    }
}
