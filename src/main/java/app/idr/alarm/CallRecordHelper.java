/*
 * Stores and reads call records per device serial through the shared session. saveRecord writes
 * one record on a fresh background thread. queryRecords returns a device's records and deletes
 * those older than a cutoff.
 */
package app.idr.alarm;

import android.content.Context;

import com.xm.device.idr.entity.CallRecord;
import com.xm.device.idr.entity.DaoSession;

import app.database.SessionHolder;
import org.greenrobot.greendao.AbstractDao;

import java.util.List;

public class CallRecordHelper {

    public String devSn;

    public CallRecordHelper(String devSn) {
        this.devSn = devSn;
    }

    public void saveRecord(final Context context, final long alarmId, final String timeStr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DaoSession instance = SessionHolder.getSession(context);
                AbstractDao callRecordDao = instance.getCallRecordDao();
                CallRecord callRecord = new CallRecord(devSn, alarmId, true, timeStr, "");
                // The alarm id doubles as the row key, so an existing row for this serial and id
                // is overwritten rather than duplicated.
                List<CallRecord> list = callRecordDao.queryRaw("where DEV_SN=? and _id = ?", devSn, alarmId + "");
                if (list == null || list.size() == 0) {
                    callRecordDao.insertOrReplaceInTx(new CallRecord[]{callRecord});
                } else {
                    callRecordDao.update(callRecord);
                }
            }
        }).start();
    }

    public static List<CallRecord> queryRecords(Context context, String devSn,String earliestTime){
        DaoSession instance = SessionHolder.getSession(context);
        AbstractDao callRecordDao = instance.getCallRecordDao();
        List<CallRecord> callRecords = callRecordDao.queryRaw("where DEV_SN=?", devSn);
        // Walks backwards so that remove(i) never shifts an element that has not been visited yet.
        for(int i = callRecords.size()-1;i>=0;i--){
            CallRecord callRecord = callRecords.get(i);
            // This is plain string comparison, so it orders correctly only for same-width time
            // strings: "10:05" against a cutoff of "10:30" is deleted.
            if(callRecord.getTime().compareTo(earliestTime)<0){
                callRecordDao.delete(callRecord);
                callRecords.remove(i);
            }
        }
        return callRecords;
    }


}
