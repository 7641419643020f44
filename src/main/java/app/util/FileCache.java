/*
 * Stores Java-serialized objects as files in the app's cache directory, one file per key, and
 * reads them back. saveObject replaces the file's contents and returns true only when writing and
 * flushing succeed. loadObject returns null both when the file is absent and when reading fails,
 * so callers cannot tell the two apart. A file whose stored class no longer matches, shown by
 * InvalidClassException, is deleted so later loads stop failing on it.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileCache {

	public static boolean saveObject(Context context,Serializable object,String key){
		if(!fileExists(context, key)){
			new File(getCacheDir(context),key).delete();
		}
		String fileDir = getCacheDir(context)+File.separator+key;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// FileOutputStream truncates an existing file, so the new object replaces the old one.
			fos = new FileOutputStream(fileDir);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
			oos.flush();
			// Close errors in finally are swallowed, so a true result depends only on the write
			// and flush.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(fos!=null)fos.close();
				if(oos!=null)oos.close();
			} catch (Exception e2) {}
		}
		return false;
	}
	
	public static boolean fileExists(Context context,String key){
		File file = new File(getCacheDir(context),key);
		if(file.exists())
			return true;
		return false;
	}
	
	public static Serializable loadObject(Context context,String key){
		if(!fileExists(context, key))
			return null;
		String fileName = getCacheDir(context)+File.separator+key;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Serializable obj = null;
		try {
			fis = new FileInputStream(fileName);
			ois = new ObjectInputStream(fis);
			obj =  (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// Other read errors keep the file on disk; only a class mismatch removes it.
			if(e instanceof InvalidClassException){
				File data = new File(fileName);
				data.delete();
			}
		}finally{
			try {
				if(ois!=null)ois.close();
			} catch (Exception e2) {}
			try {
				if(fis!=null)fis.close();
			} catch (Exception e2) {}
		}
		return obj;
	}
	
	public static File getCacheDir(Context context){
		return context.getCacheDir();
	}
	
}
