/*
 * Merges a per-account cache of temporary devices into the app's in-memory device list. Both cache
 * keys are a fixed prefix plus either AppDataManager's getPassword value (login type 2) or
 * FunSDK's string attribute 12, so each account gets its own file. mergeTempDeviceList appends
 * cached devices whose MAC is not yet listed, drops already-listed ones from the cache, and writes
 * the shorter cache back.
 */
package app.util;

import android.content.Context;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;

import app.util.ByteUtils;
import app.device.AppDataManager;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class DeviceListUtil {

	/**
	 * Adds cached temporary devices missing from the device list and
	 * drops the ones already present from the cache.
	 */
	public static void mergeTempDeviceList(Context context){
		if(FileCache.fileExists(context, getTempDeviceListKey(context))){
			List<SDBDeviceInfo> tempDeviceList=(List<SDBDeviceInfo>) FileCache.loadObject(context,getTempDeviceListKey(context));
			if(null!=tempDeviceList&&tempDeviceList.size()>0){
				Iterator<SDBDeviceInfo> iterator = tempDeviceList.iterator();
				while (iterator.hasNext()){
					SDBDeviceInfo deviceInfo=iterator.next();
					boolean hasContain=false;
					if(null!=deviceInfo){
						for (SDBDeviceInfo sdbDeviceInfo : AppDataManager.getInstance().getDeviceList()) {

							// Devices match by their MAC bytes turned into strings, so entries
							// with the same MAC count as one device even if other fields differ.
							if(ByteUtils.bytesToString(sdbDeviceInfo.st_0_Devmac).equals(ByteUtils.bytesToString(deviceInfo.st_0_Devmac))){
								hasContain=true;
								break;
							}
						}
						if(!hasContain){
							AppDataManager.getInstance().getDeviceList().add(deviceInfo);
						}else{
							// Only devices already in the list leave the cache; newly appended
							// ones stay. Example: cache [A, B] with B listed gives A appended and
							// the cache saved as [A].
							iterator.remove();
						}
					}
				}
			}
			// Runs even when the loaded list is null or empty; null entries were skipped above and
			// remain in the saved list.
			FileCache.saveObject(context,(Serializable) tempDeviceList,getTempDeviceListKey(context));
		}

	}

	public static String getDeviceListKey(Context context){
		String deviceListKey="device_list_sort";
		if(AppDataManager.getInstance().getLoginType(context)== 2)
		 deviceListKey+=AppDataManager.getInstance().getPassword();
		else
			deviceListKey+= FunSDK.GetFunStrAttr(12);

		return deviceListKey;
	}

	public static String getTempDeviceListKey(Context context){
		String tempDeviceListKey="tempDeviceList_";
		if(AppDataManager.getInstance().getLoginType(context)== 2)
			tempDeviceListKey+=AppDataManager.getInstance().getPassword();
		else
			tempDeviceListKey+= FunSDK.GetFunStrAttr(12);

		return tempDeviceListKey;
	}
}
