/*
 * Reads the system partition's build.prop into a Properties object on the first getInstance and
 * answers key lookups from that snapshot. A read failure throws IOException and leaves instance
 * null, so the next call tries again.
 */
package app.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProp {
	
	public static BuildProp instance = null;
	
	public Properties properties = null;
	
	public BuildProp() throws IOException {
		properties = new Properties();
		FileInputStream fis = new FileInputStream(
				new File(Environment.getRootDirectory(), "build.prop"));
		properties.load(fis);
		fis.close();
	}
	
	public static BuildProp getInstance() throws IOException {
		if(instance == null) {
			instance = new BuildProp();
		}
		return instance;
	}
	
	public boolean hasKey(Object key) {
		return properties.containsKey(key);
	}
	
	public String getBuildProp(String key) {
		return properties.getProperty(key);
	}
}
