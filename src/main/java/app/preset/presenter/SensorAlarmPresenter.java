/*
 * Runs the same preset flows for door-lock sensors. The sensor list comes from DoorLockManager
 * rather than the device config, and is converted so the inherited link, unlink and clear logic
 * can use it. Link changes go out wrapped as OPDoorLockProCmd but keep the reply name
 * SetConsSensorAlarm, so the base reply handling still applies.
 */
package app.preset.presenter;

import android.content.Context;
import android.os.Message;

import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.ConsumerSensorAlarm;
import com.lib.sdk.bean.EventHandler;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPConsumerProCmdBean;
import com.lib.sdk.bean.SensorDevCfgList;
import com.lib.sdk.bean.doorlock.DoorLockBean;

import app.doorlock.DoorLockManager;
import app.preset.api.SensorView;
import app.devconfig.ConfigCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁传感器预置点处理类
 */
public class SensorAlarmPresenter extends PresetBasePresenter {

	public DoorLockManager alarmManager;					//门锁操作类
	public String deviceId;									//设备ID
	
	public SensorAlarmPresenter(Context context, SensorView sensorView, String devID) {
		super(context, sensorView, devID);
		deviceId = devID;
		// Shared manager instance; onDestroy clears its pending callbacks.
		alarmManager = DoorLockManager.getInstance();
	}
	
	@Override
	public void loadSensorAlarm() {
		alarmManager.requestAllDevList(deviceId, new ConfigCallback<List<DoorLockBean>>() {

			@Override
			public void onSuccess(List<DoorLockBean> result) {
				if(!view.isAlive()) {
					return;
				}
				
				// An empty or null list leaves sensorAlarm unchanged, so link steps stay inactive
				// until a list arrives.
				if(result != null && result.size() >= 1) {
					sensorAlarm = buildSensorAlarm(result);
					view.setSensors(sensorAlarm.SensorDevCfgList);
				}
			}

			@Override
			public void onFailure(Message msg, MsgContent data, String rawData) {
				view.onFailed();
			}
		});
	}
	
	@Override
	public void setSensorPtzLink(int index, int channel, Object[] item, int action) {
		// Unlike the base version, this leaves sensor.Enable as it is.
		actionType = action;
		if(sensorAlarm != null) {
			AlarmInfoBean sensor = sensorAlarm.SensorDevCfgList.get(index).ConsSensorAlarm;
			EventHandler handler = sensor.EventHandler;
			handler.PtzEnable = true;
			handler.PtzLink[channel] = item;
			
			OPConsumerProCmdBean command = new OPConsumerProCmdBean();
			command.Cmd = "SetConsSensorAlarm";
			command.Arg1 = sensorAlarm.SensorDevCfgList.get(index).DevID;
			command.ConsSensorAlarm = sensor;
			
			// Keeps the base class's reply name so onSdkResult handles it; only the payload
			// wrapper differs.
			sdkHelper.sendCommandNoWait("SetConsSensorAlarm", OP_CONS_SENSOR, HandleConfigData.getSendData("OPDoorLockProCmd", "0x08", command), null, true);
		}
	}
	
	/**
	 * 构建传感器报警参数
	 * @param list 门锁列表
	 * @return 传感器报警参数
	 */
	public final ConsumerSensorAlarm buildSensorAlarm(List<DoorLockBean> list) {
		ConsumerSensorAlarm sensor = new ConsumerSensorAlarm();
		// CurMode and DefineName start empty; only SensorDevCfgList is filled.
		sensor.CurMode = new ArrayList<>();
		sensor.DefineName = new ArrayList<>();
		
		List<SensorDevCfgList> sensors = new ArrayList<SensorDevCfgList>();
		
		// Entries keep the lock list's order, so an index here matches the same lock; two locks
		// give two entries.
		for(int i = 0;i < list.size();i++) {
			DoorLockBean temp = list.get(i);
			SensorDevCfgList item = new SensorDevCfgList();
			item.DevName = temp.DoorLockName;
			item.DevID = temp.DoorLockID;
			item.DevType = temp.DevType;
			AlarmInfoBean alarm = new AlarmInfoBean();
			alarm.Enable = temp.Enable;
			// The lock's EventHandler object is shared, not copied, so link edits also change the
			// DoorLockBean.
			alarm.EventHandler = temp.EventHandler;
			item.ConsSensorAlarm = alarm;
			sensors.add(item);
		}
		
		sensor.SensorDevCfgList = sensors;
		
		return sensor;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		alarmManager.clearPendingCallbacks();
	}
}
