/*
 * Holds a dated log entry whose text is trimmed lazily on its first read.
 */
package com.sydevia.data;

public class Logging {
	public String date;
	public String _log = null;
	public boolean _bFormat = true;

	public Logging(String date, String log) {
		_log = log;
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Keeps the text before the first "---END_SIGN", on the first call only: "abc---END_SIGNx"
	 * becomes "abc", and a marker at index 0 is left in place.
	 */
	public String getLog() {
		if (_bFormat) {
			_bFormat = false;
			int n = _log.indexOf("---END_SIGN");
			if (n > 0) {
				_log = _log.substring(0, n);
			}
		}
		return _log;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
