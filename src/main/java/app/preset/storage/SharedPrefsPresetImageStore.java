/*
 * Keeps each preset's image path in SharedPreferences, one file per device and channel, keyed by
 * the preset number as text. Reads drop entries whose file no longer exists, and removing or
 * changing a path also deletes the old image file. Every write uses commit, so it finishes before
 * the call returns.
 */
package app.preset.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.preset.api.PresetImageStore;
import app.util.FileUtils;

import java.io.File;

public class SharedPrefsPresetImageStore implements PresetImageStore{
	
	public SharedPreferences prefs;
	
	public SharedPrefsPresetImageStore(Context context, String devId, int chnId) {
		initPrefs(context, devId, chnId);
	}
	
	public void initPrefs(Context context, String devId, int chnId) {
		// Mode 0 is private; e.g. device id X and channel 0 give the file PRESET_IMG_SP_PREFIXX0.
		prefs = context.getSharedPreferences("PRESET_IMG_SP_PREFIX" + devId + chnId, 0);
	}
	
	//获取图片路径
	@Override
	public String getPath(int presetIndex) {
        // Numbers below 1 are never stored, matching setPath.
        if (presetIndex <= 0) {
            return null;
        }
        String key = String.valueOf(presetIndex);
        String imgPath = prefs.getString(key, null);
        
        // A path whose file is gone is removed and reported as null.
        if(imgPath != null && !new File(imgPath).exists()) {
            prefs.edit().remove(key).commit();
            imgPath = null;
        }
        
        return imgPath;
    }
	
	//保存图片路径
	@Override
	public boolean setPath(int presetIndex, String v) {
        // Empty paths and numbers below 1 are rejected with false, and nothing is written.
        if (TextUtils.isEmpty(v) || presetIndex < 1) {
            return false;
        }
        String key = String.valueOf(presetIndex);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, v).commit();
        
        return true;
    }
	
	//删除图片路径
	@Override
	public boolean removePath(int presetIndex) {
		// Deletes the file first, then the key; always returns true.
		FileUtils.deleteFile(getPath(presetIndex));
		SharedPreferences.Editor edit = prefs.edit();
        edit.remove(String.valueOf(presetIndex)).commit();
        
        return true;
    }
	
	//更新图片路径
	@Override
	public boolean updatePath(int presetIndex, String newPath) {
        String oldImgPath = getPath(presetIndex);
        
        // An unchanged path keeps its file; only a different path deletes the old one.
        if (oldImgPath != null && !oldImgPath.equals(newPath)) {
        	FileUtils.deleteFile(oldImgPath);
        }
        return setPath(presetIndex, newPath);
    }
}
