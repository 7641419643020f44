/*
 * Sends JSON get and set requests for named device configurations through FunSDK and routes the
 * asynchronous replies back to callbacks. Each request method first stores its callback in
 * getCallbacks or setCallbacks under the configuration name, then makes the SDK call with the
 * shared handle. OnFunSDKResult later looks the callback up by the name carried in ex.str. Get
 * replies (5128, and 5131 for the fish-eye platform) go to dispatch along with a bean class, and
 * set replies (5129) go to handleSetResult. A callback must be registered before its reply
 * arrives, and the name string must match exactly on both sides.
 */
package app.devconfig;

import android.os.Message;
import android.util.Log;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AVEncSmartH264;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.CameraFishEyeBean;
import com.lib.sdk.bean.CapturePriorityBean;
import com.lib.sdk.bean.EncodeCapabilityBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetWorkPushMsg;
import com.lib.sdk.bean.NetWorkSetEnableVideo;
import com.lib.sdk.bean.NetworkPmsBean;
import com.lib.sdk.bean.RecordParamBean;
import com.lib.sdk.bean.SimplifyEncodeBean;
import com.lib.sdk.bean.StorageInfoBean;
import com.lib.sdk.bean.StorageSnapshot;
import com.lib.sdk.bean.WifiWakeupBean;
import com.lib.sdk.bean.idr.ForceShutDownModeBean;
import com.lib.sdk.bean.idr.NotifyLightBean;
import com.sydevia.entity.FishEyePlatformBean;

import app.util.ByteUtils;
import app.devconfig.ConfigCallback;
import app.devconfig.DevConfigBase;

import java.util.List;

public class DevConfigManager extends DevConfigBase{

	/**
	 * Reads msg.what for the kind of reply and ex.str for the configuration name. It always passes
	 * the message on to the base class afterwards, including codes that are not handled here.
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// Logs every result before routing it. pData goes through bytesToString only when it is
		// present; otherwise the literal text "null" is logged.
		Log.d("ccy","高级管理，msg.what = " + msg.what
				+ ";ex.str = " + ex.str
				+ ";msg.arg1 = " + msg.arg1
				+ ";ex.pdata = " + (ex.pData == null ? "null" : ByteUtils.bytesToString(ex.pData)));
		switch (msg.what) {
			// 获取配置回复
			case 5128: {
				// These are independent ifs rather than else-if, but ex.str can equal at most one
				// name, so at most one dispatch runs. An unknown or null name falls through with
				// no dispatch, and putting the constant first in equals keeps a null ex.str from
				// throwing. The class argument tells dispatch which bean type belongs to this
				// reply.
				if("Simplify.Encode".equals(ex.str)){
					dispatch(getCallbacks.get(ex.str), msg, ex, SimplifyEncodeBean.class);
				}
				if("EncodeCapability".equals(ex.str)){
					dispatch(getCallbacks.get(ex.str), msg, ex, EncodeCapabilityBean.class);
				}
				if("Record".equals(ex.str)){
					dispatch(getCallbacks.get(ex.str), msg, ex, RecordParamBean.class);
				}
				if("AVEnc.SmartH264".equals(ex.str)){
					dispatch(getCallbacks.get(ex.str), msg, ex, AVEncSmartH264.class);
				}
				if("Camera.FishEye".equals(ex.str)){
					dispatch(getCallbacks.get(ex.str), msg, ex, CameraFishEyeBean.class);
				}
				// StorageInfo and EncodeCapability have getters here but no setters, so they
				// appear only among the get replies.
				if("StorageInfo".equals(ex.str)){
					dispatch(getCallbacks.get(ex.str), msg, ex, StorageInfoBean.class);
				}
				if("NetWork.PMS".equals(ex.str)){
					dispatch(getCallbacks.get(ex.str), msg, ex, NetworkPmsBean.class);
				}
				if("WorkMode.CapturePriority".equals(ex.str)){
					dispatch(getCallbacks.get(ex.str), msg, ex, CapturePriorityBean.class);
				}
				if("NetWork.WifiWakeupType".equals(ex.str)){
					dispatch(getCallbacks.get(ex.str), msg, ex, WifiWakeupBean.class);
				}
				if("NetWork.PushMsg".equals(ex.str)){
					dispatch(getCallbacks.get(ex.str), msg, ex, NetWorkPushMsg.class);
				}
				if("NetWork.SetEnableVideo".equals(ex.str)){
					dispatch(getCallbacks.get(ex.str), msg, ex, NetWorkSetEnableVideo.class);
				}
				if("Storage.Snapshot".equals(ex.str)){
					dispatch(getCallbacks.get(ex.str), msg, ex, StorageSnapshot.class);
				}
				// The lookup uses only the name "Alarm.PIR", so the type given to getAlarmPir
				// plays no part in finding the callback.
				if("Alarm.PIR".equals(ex.str)){
					dispatch(getCallbacks.get(ex.str), msg, ex, AlarmInfoBean.class);
				}
				if("Consumer.ForceShutDownMode".equals(ex.str)){
					dispatch(getCallbacks.get(ex.str), msg, ex, ForceShutDownModeBean.class);
				}
				if("Consumer.NotifyLight".equals(ex.str)){
					dispatch(getCallbacks.get(ex.str), msg, ex, NotifyLightBean.class);
				}
			}
			break;
			// 设置配置回复
			case 5129: {
				// A switch on a String needs ex.str to be non-null, unlike the equals checks
				// above. All listed names share one path, and a name that is not listed, such as
				// StorageInfo, gets no set callback.
				switch (ex.str){
					case "Simplify.Encode":
					case "Record":
					case "AVEnc.SmartH264":
					case "Camera.FishEye":
					case "NetWork.PMS":
					case "NetWork.WifiWakeupType":
					case "WorkMode.CapturePriority":
					case "NetWork.PushMsg":
					case "NetWork.SetEnableVideo":
					case "Storage.Snapshot":
					case "Alarm.PIR":
					case "Consumer.ForceShutDownMode":
					case "Consumer.NotifyLight":
						// Unlike dispatch above, no bean class is passed here, only the callback
						// registered by the matching setter.
						handleSetResult(setCallbacks.get(ex.str), msg, ex);
						break;
				}
			}
			break;

			// 鱼眼平台回复
			case 5131:{
				// Looked up in getCallbacks under FishEyePlatform and parsed as
				// FishEyePlatformBean, in the same way as the 5128 get replies.
				if("FishEyePlatform".equals(ex.str)){
					dispatch(getCallbacks.get(ex.str), msg, ex, FishEyePlatformBean.class);
				}
			}
			break;

		}
		// The base class handles every message too, and its return value becomes the result of
		// this method.
		return super.OnFunSDKResult(msg, ex);
	}

	/************************************************************************/
	/*													SET START											   */
	/************************************************************************/

	/**
	 * 录像参数
	 *
	 * @param id
	 * @param enables
	 * @param callback
	 */
	public <T>void setRecord(String id, List<RecordParamBean> enables, ConfigCallback<T> callback){
		// The callback is stored before the request so that it is already in place when the 5129
		// reply for "Record" is looked up.
		setCallbacks.put("Record", callback);
		// Record is sent as a list, so getSendData builds JSON from every bean in enables under
		// the full name from getFullName("Record", -1). The trailing -1, 5 * 1000 and 0 are the
		// same in every setter except setAlarmPir.
		FunSDK.DevSetConfigByJson(
				handle,
				id,
				"Record",
				handleConfigData.getSendData(HandleConfigData.getFullName("Record", -1), enables),
				-1,
				5 * 1000,
				0);
	}

	/**
	 * 大小码流帧率
	 *
	 * @param id
	 * @param enables
	 * @param callback
	 */
	public <T>void setSimplifyEncode(String id, List<SimplifyEncodeBean> enables, ConfigCallback<T> callback){
		// Simplify.Encode is also sent as a list. T is never checked against the reply, so a
		// callback of any type is accepted.
		setCallbacks.put("Simplify.Encode", callback);
		FunSDK.DevSetConfigByJson(
				handle,
				id,
				"Simplify.Encode",
				handleConfigData.getSendData(HandleConfigData.getFullName("Simplify.Encode", -1), enables),
				-1,
				5 * 1000,
				0);
	}

	/**
	 * 图像抓拍优先
	 *
	 * @param id
	 * @param hue
	 * @param callback
	 */
	public <T>void setCapturePriority(String id, CapturePriorityBean hue, ConfigCallback<T> callback){
		setCallbacks.put("WorkMode.CapturePriority", callback);
		FunSDK.DevSetConfigByJson(
				handle,
				id,
				"WorkMode.CapturePriority",
				handleConfigData.getSendData(HandleConfigData.getFullName("WorkMode.CapturePriority", -1), hue),
				-1,
				5 * 1000,
				0);
	}

	/**
	 * Wi-Fi 唤醒
	 *
	 * @param id
	 * @param hue
	 * @param callback
	 */
	public <T>void setWifiWakeup(String id, WifiWakeupBean hue, ConfigCallback<T> callback){
		setCallbacks.put("NetWork.WifiWakeupType", callback);
		FunSDK.DevSetConfigByJson(
				handle,
				id,
				"NetWork.WifiWakeupType",
				handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.WifiWakeupType", -1), hue),
				-1,
				5 * 1000,
				0);
	}

	/**
	 * Set and get callbacks live in separate maps, so a pending setPushMsg and getPushMsg are kept
	 * apart.
	 */
	public <T>void setPushMsg(String id, NetWorkPushMsg hue, ConfigCallback<T> callback){
		setCallbacks.put("NetWork.PushMsg", callback);
		FunSDK.DevSetConfigByJson(
				handle,
				id,
				"NetWork.PushMsg",
				handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.PushMsg", -1), hue),
				-1,
				5 * 1000,
				0);
	}

	/**
	 * PIR
	 *
	 * @param id
	 * @param type
	 * @param hue
	 * @param callback
	 */
	public <T>void setAlarmPir(String id, int type, AlarmInfoBean hue, ConfigCallback<T> callback){
		// type goes both into the full name used to build the JSON body and into the request
		// argument that other setters fill with -1, so the two always carry the same value.
		setCallbacks.put("Alarm.PIR", callback);
		FunSDK.DevSetConfigByJson(
				handle,
				id,
				"Alarm.PIR",
				handleConfigData.getSendData(HandleConfigData.getFullName("Alarm.PIR", type), hue),
				type,
				5 * 1000,
				0);
	}

	/**
	 * 使能视频流
	 *
	 * @param id
	 * @param hue
	 * @param callback
	 */
	public <T>void setSetEnableVideo(String id, NetWorkSetEnableVideo hue, ConfigCallback<T> callback){
		setCallbacks.put("NetWork.SetEnableVideo", callback);
		FunSDK.DevSetConfigByJson(
				handle,
				id,
				"NetWork.SetEnableVideo",
				handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.SetEnableVideo", -1), hue),
				-1,
				5 * 1000,
				0);
	}

	/**
	 * 强制关机模式
	 *
	 * @param id
	 * @param hue
	 * @param callback
	 */
	public <T>void setForceShutDownMode(String id, ForceShutDownModeBean hue, ConfigCallback<T> callback){
		setCallbacks.put("Consumer.ForceShutDownMode", callback);
		FunSDK.DevSetConfigByJson(
				handle,
				id,
				"Consumer.ForceShutDownMode",
				handleConfigData.getSendData(HandleConfigData.getFullName("Consumer.ForceShutDownMode", -1), hue),
				-1,
				5 * 1000,
				0);
	}

	/**
	 * 设置指示灯
	 *
	 * @param id
	 * @param hue
	 * @param callback
	 */
	public <T>void setNotifyLight(String id, NotifyLightBean hue, ConfigCallback<T> callback){
		setCallbacks.put("Consumer.NotifyLight", callback);
		FunSDK.DevSetConfigByJson(
				handle,
				id,
				"Consumer.NotifyLight",
				handleConfigData.getSendData(HandleConfigData.getFullName("Consumer.NotifyLight", -1), hue),
				-1,
				5 * 1000,
				0);
	}

	/**
	 * 存储抓图
	 *
	 * @param id
	 * @param hue
	 * @param callback
	 */
	public <T>void setStorageSnapshot(String id, List<StorageSnapshot> hue, ConfigCallback<T> callback){
		// Takes a list, matching getStorageSnapshot, whose callback expects List<StorageSnapshot>.
		setCallbacks.put("Storage.Snapshot", callback);
		FunSDK.DevSetConfigByJson(
				handle,
				id,
				"Storage.Snapshot",
				handleConfigData.getSendData(HandleConfigData.getFullName("Storage.Snapshot", -1), hue),
				-1,
				5 * 1000,
				0);
	}

	/**
	 * 网络设置
	 *
	 * @param id
	 * @param hue
	 * @param callback
	 */
	public <T>void setPms(String id, NetworkPmsBean hue, ConfigCallback<T> callback){
		// The NetWork.PMS set reply is covered by the 5129 case, and the matching get reply is
		// parsed as NetworkPmsBean.
		setCallbacks.put("NetWork.PMS", callback);
		FunSDK.DevSetConfigByJson(
				handle,
				id,
				"NetWork.PMS",
				handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.PMS", -1), hue),
				-1,
				5 * 1000,
				0);
	}

	/************************************************************************/
	/*													GET START											   */
	/************************************************************************/

	/**
	 * 录像参数
	 *
	 * @param id
	 * @param callback
	 */
	public <T>void getRecord(String id, ConfigCallback<T> callback){
		// Getters only register the callback and send the request. The bean is produced later,
		// from the 5128 reply, using the class listed there for "Record".
		getCallbacks.put("Record", callback);
		// Get requests carry no body. The arguments 1024, -1, 5 * 1000 and 0 are identical across
		// the getters except getAlarmPir.
		FunSDK.DevGetConfigByJson(
				handle,
				id,
				"Record",
				1024,
				-1,
				5 * 1000,
				0);
	}

	/**
	 * 大小码流帧率
	 *
	 * @param id
	 * @param callback
	 */
	public <T>void getSimplifyEncode(String id, ConfigCallback<T> callback){
		getCallbacks.put("Simplify.Encode", callback);
		FunSDK.DevGetConfigByJson(
				handle,
				id,
				"Simplify.Encode",
				1024,
				-1,
				5 * 1000,
				0);
	}

	/**
	 * 图像抓拍优先
	 *
	 * @param id
	 * @param callback
	 */
	public <T>void getCapturePriority(String id, ConfigCallback<T> callback){
		getCallbacks.put("WorkMode.CapturePriority", callback);
		FunSDK.DevGetConfigByJson(
				handle,
				id,
				"WorkMode.CapturePriority",
				1024,
				-1,
				5 * 1000,
				0);
	}

	/**
	 * Wi-Fi 唤醒
	 *
	 * @param id
	 * @param callback
	 */
	public <T>void getWifiWakeup(String id, ConfigCallback<T> callback){
		getCallbacks.put("NetWork.WifiWakeupType", callback);
		FunSDK.DevGetConfigByJson(
				handle,
				id,
				"NetWork.WifiWakeupType",
				1024,
				-1,
				5 * 1000,
				0);
	}

	/**
	 * 编码能力
	 *
	 * @param id
	 * @param callback
	 */
	public <T>void getEncodeCapability(String id, ConfigCallback<T> callback){
		// EncodeCapability has a get-reply case but no setter and no set-reply case, so this is
		// the only request that uses the key.
		getCallbacks.put("EncodeCapability", callback);
		FunSDK.DevGetConfigByJson(
				handle,
				id,
				"EncodeCapability",
				1024,
				-1,
				5 * 1000,
				0);
	}

	/**
	 * PIR
	 *
	 * @param id
	 * @param type
	 * @param callback
	 */
	public <T>void getAlarmPir(String id, int type, ConfigCallback<T> callback){
		// The key does not include type, so replies for different types all reach the single
		// callback registered under "Alarm.PIR".
		getCallbacks.put("Alarm.PIR", callback);

		// type takes the place of the -1 that every other getter passes here.
		FunSDK.DevGetConfigByJson(
				handle,
				id,
				"Alarm.PIR",
				1024,
				type,
				5 * 1000,
				0);

	}

	/**
	 * Consumer.ForceShutDownMode
	 *
	 * @param id
	 * @param callback
	 */
	public void getForceShutDownMode(String id, ConfigCallback<ForceShutDownModeBean> callback){
		// Unlike the generic getters, this one fixes the callback type to ForceShutDownModeBean,
		// the same class that dispatch is given for this reply.
		getCallbacks.put("Consumer.ForceShutDownMode", callback);

		FunSDK.DevGetConfigByJson(
				handle,
				id,
				"Consumer.ForceShutDownMode",
				1024,
				-1,
				5 * 1000,
				0);
	}

	/**
	 * NetWork.PushMsg
	 *
	 * @param id
	 * @param callback
	 */
	public void getPushMsg(String id, ConfigCallback<NetWorkPushMsg> callback){
		getCallbacks.put("NetWork.PushMsg", callback);

		FunSDK.DevGetConfigByJson(
				handle,
				id,
				"NetWork.PushMsg",
				1024,
				-1,
				5 * 1000,
				0);
	}

	/**
	 * NotifyLight
	 *
	 * @param id
	 * @param callback
	 */
	public void getNotifyLight(String id, ConfigCallback<NotifyLightBean> callback){
		getCallbacks.put("Consumer.NotifyLight", callback);

		FunSDK.DevGetConfigByJson(
				handle,
				id,
				"Consumer.NotifyLight",
				1024,
				-1,
				5 * 1000,
				0);
	}

	/**
	 * Generic, so the caller chooses T, while the reply is dispatched with NetworkPmsBean whatever
	 * T is.
	 */
	public<T> void getPms(String id, ConfigCallback<T> callback){
		getCallbacks.put("NetWork.PMS", callback);

		FunSDK.DevGetConfigByJson(
				handle,
				id,
				"NetWork.PMS",
				1024,
				-1,
				5 * 1000,
				0);
	}

	/**
	 * The callback type is fixed to NetWorkSetEnableVideo, matching the class passed to dispatch
	 * for this name.
	 */
	public void getSetEnableVideo(String id, ConfigCallback<NetWorkSetEnableVideo> callback){
		getCallbacks.put("NetWork.SetEnableVideo", callback);

		FunSDK.DevGetConfigByJson(
				handle,
				id,
				"NetWork.SetEnableVideo",
				1024,
				-1,
				5 * 1000,
				0);
	}

	/**
	 * The callback expects a list, while dispatch is given the element class StorageInfoBean.
	 * StorageInfo has no set-reply case, so only this getter uses the key.
	 */
	public void getStorageInfo(String id, ConfigCallback<List<StorageInfoBean>> callback){
		getCallbacks.put("StorageInfo", callback);

		FunSDK.DevGetConfigByJson(
				handle,
				id,
				"StorageInfo",
				1024,
				-1,
				5 * 1000,
				0);
	}

	/**
	 * Follows the same list pattern as getStorageInfo. The name also appears in the set-reply
	 * case, where it pairs with setStorageSnapshot.
	 */
	public void getStorageSnapshot(String id, ConfigCallback<List<StorageSnapshot>> callback){
		getCallbacks.put("Storage.Snapshot", callback);

		FunSDK.DevGetConfigByJson(
				handle,
				id,
				"Storage.Snapshot",
				1024,
				-1,
				5 * 1000,
				0);
	}
}
