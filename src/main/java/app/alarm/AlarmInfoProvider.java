/*
 * Exposes one public accessor declared to return an alarm info bean.
 */
package app.alarm;

import com.lib.sdk.bean.AlarmInfoBean;

/**
 * 报警信息提供者
 *
 */
public class AlarmInfoProvider {
    public AlarmInfoBean getAlarmInfo() {
        throw null;
    }
}
