/*
 * Drives preset rename, clear and sensor-link changes over the SDK, and keeps each preset's image
 * path in a local store. Requests are sent without waiting; replies arrive through onSuccess2 into
 * onSdkResult, which picks the next step by command name. Saving renames first when asked, then
 * relinks sensors; clearing clears the preset, then unlinks a sensor pointing at it, then drops
 * the image path. The fields page, preset and actionType describe the last request and are read by
 * its reply, so a new request before the reply changes what that reply acts on. Sensor linking
 * needs loadSensorAlarm to have filled sensorAlarm.
 */
package app.preset.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.ConsumerSensorAlarm;
import com.lib.sdk.bean.EventHandler;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPConsumerProCmdBean;
import com.lib.sdk.bean.OPPTZControlBean;
import com.sydevia.devset.preset.model.bean.PresetBean;

import app.devicelist.FunSdkConfigManager;
import app.preset.api.PresetImageStore;
import app.preset.api.PresetPresenter;
import app.preset.api.SensorView;
import app.preset.storage.SharedPrefsPresetImageStore;
import app.ui.listener.StringIntListener;

/**
 * Sends preset and sensor-link commands through the SDK. Results come back by command name in
 * onSuccess2 and onFailure.
 */
public class PresetBasePresenter implements PresetPresenter, StringIntListener{
	
	/**
	 * Read by the ClearPreset and SetConsSensorAlarm replies to know which preset to unlink and
	 * whose image path to remove.
	 */
	public int page;									//当前操作的预置点ID
	/**
	 * Chooses what a SetConsSensorAlarm reply does: ACTION_SET_SENSOR updates the preset in the
	 * view, and ACTION_CLEAR_PRESET finishes a clear.
	 */
	public int actionType;								//设置预置点时的操作类型
	public SensorView view;								//预置点View接口
	public PresetImageStore imageStore;					//预置点图片路径存储
	/**
	 * Kept so the rename and link replies can pass the saved preset on to the view.
	 */
	public PresetBean preset;							//当前预置点
	public FunSdkConfigManager sdkHelper;				//FunSDK工具类
	/**
	 * Null until the sensor config reply arrives; link steps do nothing while it is null.
	 */
	public ConsumerSensorAlarm sensorAlarm;				//预置点报警类
	
	static final int OP_PTZ_CONTROL = 1400, OP_CONS_SENSOR = 2046;			//控制云台命令,关联传感器命令
	public static final int ACTION_SET_SENSOR = 0,ACTION_CLEAR_PRESET = 1;  //预置点相关的动作 关联传感器 清除预置点
	
	//初始化
	public PresetBasePresenter(Context context, SensorView sensorView, String devID) {
		this.view = sensorView;
		// Uses channel 0, the same channel every command here uses.
		imageStore = new SharedPrefsPresetImageStore(context, devID, 0);
		// Registers this object as the reply listener under its runtime class name; onDestroy
		// removes it under the same name, so subclasses get their own key.
		sdkHelper = FunSdkConfigManager.getInstance(context, getClass().getSimpleName(), devID, this);
	}

	//清除当前预置点
	@Override
	public void clearPreset(int page) {
		OPPTZControlBean command = new OPPTZControlBean();
		command.Command = "ClearPreset";
		command.Parameter.Channel = 0;
		// Saved because the ClearPreset reply carries only the command name.
		this.page = page;
		command.Parameter.Preset = page;
		sdkHelper.sendCommandNoWait("ClearPreset", OP_PTZ_CONTROL, HandleConfigData.getSendData("OPPTZControl", "0x08", command), null, true);
	}
	
	//更新预置点与传感器的联动
	public final void unlinkPreset(PresetBean preset) {
		//如果传感器为空 返回
		if(sensorAlarm == null || sensorAlarm.SensorDevCfgList == null){
			// Returns without telling the view when sensors were never loaded.
			return;
		}
		
		boolean isFound = false;
		// Example: if preset 3 is linked to sensor B at index 1, B is linked to 3, then the loop
		// sets every other sensor still pointing at 3 to None.
		int index = findSensorIndex(preset.linkedSensor);
		
		//找到当前预置点关联的传感器时，设置其联动
		if(index != -1) {
			isFound = true;
			linkPreset(index, preset.presetId);
		}
		
		//取消预置点联动
		for(int i = 0;i < sensorAlarm.SensorDevCfgList.size();i++) {
			if(i != index) {
				Object[][] ptzLink = sensorAlarm.SensorDevCfgList.get(i).ConsSensorAlarm.EventHandler.PtzLink;
				
				//取消其他传感器与当前预置点的联动
				if(ptzLink[0][0].equals("Preset") && ptzLink[0][1].equals(preset.presetId)) {
					isFound = true;
					setSensorPtzLink(i, 0, new Object[] {"None", 0}, ACTION_SET_SENSOR);
				}
			}
		}
		
		//更新预置点
		if(!isFound) {
			view.updatePreset(preset);
		}
	}
	
	//设置预置点名称
	public final void setPresetName(PresetBean preset) {
		OPPTZControlBean command = new OPPTZControlBean();
		command.Command = "SetPresetName";
		command.Parameter.Channel = 0;
		// page follows the renamed preset too, as it does in clearPreset.
		page = preset.presetId;
		command.Parameter.Preset = page;
		command.Parameter.PresetName = preset.name;
		sdkHelper.sendCommandNoWait("SetPresetName", OP_PTZ_CONTROL, HandleConfigData.getSendData("OPPTZControl", "0x08", command), null, true);
	}
	
	//保存预置点
	@Override
	public void savePreset(PresetBean preset, boolean modifyName) {
		// Held for the replies: after SetPresetName, the handler continues with unlinkPreset on
		// this preset.
		this.preset = preset;
		
		//设置预置点名称
		if(modifyName) {
			setPresetName(preset);
		}else {//更新传感器联动
			unlinkPreset(preset);
		}
		
		// The image path is stored at once, without waiting for any reply.
		saveImage(preset);
	}
	
	//获取传感器报警
	@Override
	public void loadSensorAlarm(){
		// The reply comes back with code 0 under the name Consumer.SensorAlarm, where sensorAlarm
		// is filled.
		sdkHelper.getConfig("Consumer.SensorAlarm", -1, ConsumerSensorAlarm.class, true);
	}

	//保存图片路径
	public final void saveImage(PresetBean preset) {
		// updatePath deletes the old image file when the path changed.
		imageStore.updatePath(preset.presetId, preset.imgPath);
	}
	
	//页面销毁
	@Override
	public void onDestroy() {
		// Uses the same key the constructor registered with.
		sdkHelper.removeCallback(getClass().getSimpleName());
	}
	
	@Override
	public void onCreate(Context context) {
		sdkHelper.setContext(context);
	}

	//关联指定ID的预置点
	public final void linkPreset(int index, int preset) {
		setSensorPtzLink(index, 0, new Object[] {"Preset", preset}, ACTION_SET_SENSOR);
	}
	
	//设置传感器的联动
	public void setSensorPtzLink(int index, int channel, Object[] item, int action){
		// Set before the null check, so the reply handler sees the new action even when nothing is
		// sent.
		actionType = action;
		if(sensorAlarm != null) {
			AlarmInfoBean sensor = sensorAlarm.SensorDevCfgList.get(index).ConsSensorAlarm;
			// Enable and PtzEnable are forced on even when item is {"None", 0}; the cached config
			// is edited in place, so later scans see the new link without reloading.
			sensor.Enable = true;
			EventHandler handler = sensor.EventHandler;
			handler.PtzEnable = true;
			handler.PtzLink[channel] = item;
			
			OPConsumerProCmdBean command = new OPConsumerProCmdBean();
			command.Cmd = "SetConsSensorAlarm";
			command.Arg1 = sensorAlarm.SensorDevCfgList.get(index).DevID;
			command.ConsSensorAlarm = sensor;
			// The reply arrives as SetConsSensorAlarm and is handled according to actionType.
			sdkHelper.sendCommandNoWait("SetConsSensorAlarm", OP_CONS_SENSOR, HandleConfigData.getSendData("OPConsumerProCmd", "0x08", command), null, true);
		}
	}
	
	/**
	 * 查找指定id的传感器索引
	 * @return 传感器索引，未找到时返回-1
	 */
	public final int findSensorIndex(String id) {
		int index = -1;
		if(TextUtils.isEmpty(id)) {
			return index;
		}
		
		// Needs sensorAlarm and its list loaded; the first match wins, e.g. DevIDs [A, B] with id
		// B give 1, and id C gives -1.
		for(int i = 0;i < sensorAlarm.SensorDevCfgList.size();i++) {
			if(id.equals(sensorAlarm.SensorDevCfgList.get(i).DevID)) {
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	//设置预置点的结果回调
	public final void onSdkResult(String command, int successCharr) {
		
		// Replies that arrive after the view is gone are dropped.
		if(!view.isAlive()) {
			return;
		}
		
		// Code 0 is a fetched config and 2 a sent command; other codes are ignored.
		switch (successCharr) {
		case 0://成功
			switch (command) {
			case "Consumer.SensorAlarm":
				sensorAlarm = (ConsumerSensorAlarm) sdkHelper.getConfigObject("Consumer.SensorAlarm");
				if(sensorAlarm != null && sensorAlarm.SensorDevCfgList != null) {
					view.setSensors(sensorAlarm.SensorDevCfgList);
				}
				break;
			}
			break;
		case 2://命令发送成功的处理
			switch (command) {
			case "SetConsSensorAlarm":
				// Each link reply updates the view, so a save that changed two sensors reports the
				// preset twice.
				if(actionType == ACTION_SET_SENSOR) {
					view.updatePreset(preset);
				}else if(actionType == ACTION_CLEAR_PRESET) {
					imageStore.removePath(page);
					view.onPresetCleared(page);
				}
				break;
			case "SetPresetName":
				//已经获取到传感器报警信息
				if(sensorAlarm != null && sensorAlarm.SensorDevCfgList != null) {
					// Once the preset is renamed, sensor links are updated, or the view is told
					// directly when sensors were never loaded.
					unlinkPreset(preset);
				} else {
					view.updatePreset(preset);
				}
				break;
			case "ClearPreset":
				//已经获取到传感器报警消息时，取消联动
				if(sensorAlarm != null && sensorAlarm.SensorDevCfgList != null) {
					boolean hasLinked = false;
					// Only the first sensor linked to the cleared preset is unlinked; the clear
					// then finishes in that command's reply.
					for(int i = 0;i < sensorAlarm.SensorDevCfgList.size();i++) {
						Object[][] ptzLink = sensorAlarm.SensorDevCfgList.get(i).ConsSensorAlarm.EventHandler.PtzLink;
						if(ptzLink[0][0].equals("Preset") && ptzLink[0][1].equals(page)) {
							hasLinked = true;
							setSensorPtzLink(i, 0, new Object[] {"None", 0}, ACTION_CLEAR_PRESET);
							break;
						}
					}
					if(hasLinked) {
						return;
					}
				}
				
				//清除预置点图片路径
				imageStore.removePath(page);
				view.onPresetCleared(page);
				break;
			}
			break;
		}
	}
	
	//设置预置点失败的回调
	@Override
	public void onFailure(String command, int result) {
		if(!view.isAlive()) {
			return;
		}
		// Every failed command gets the same onFailed; the command name is not used.
		view.onFailed();
	}

	//设置预置点成功的回调
	@Override
	public void onSuccess2(String command, int result) {
		// result is passed on as the status code that onSdkResult switches on.
		onSdkResult(command, result);
	}
}
