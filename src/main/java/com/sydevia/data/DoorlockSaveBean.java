/*
 * Groups door lock settings into capture, record and other sections, held as plain public fields
 * with no logic.
 */
package com.sydevia.data;

public class DoorlockSaveBean {
	
	/**
	 * Null until assigned, like record and other.
	 */
	public DoorlockSaveBean.Capture capture;
	public static class Capture{
		public int priority;
		public boolean captureLoaclSave;
		public int quality;
	}
	public DoorlockSaveBean.Record record;
	public static class Record{
		public int quality;
		public int type;
		public int length;
		public boolean recordLocalSave;
		public int PIRRecordLength;
	}
	public DoorlockSaveBean.Other other;
	public static class Other{
		public int externalPower;
		public int pushIntervals;
		public boolean enableLowBatteryPush;
		public int wifiWake;
	}

}
