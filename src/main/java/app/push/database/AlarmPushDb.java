/*
 * Creates one process-wide greenDAO session for the alarm-push database on first use and returns
 * that same session on every later call.
 */
package app.push.database;

import android.content.Context;

import com.xm.device.idr.entity.DaoMaster;
import com.xm.device.idr.entity.DaoSession;

import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * AlarmPush的数据库管理类
 */

public class AlarmPushDb {
    public static DaoSession session;

    public static DaoSession getSession(Context context) {
        // The outer check skips the lock once the session exists. The inner check stops two
        // threads that both passed the outer check from opening the database twice.
        if (session == null) {
            synchronized (AlarmPushDb.class) {
                if (session == null) {
                    // Uses the application context so that the helper does not keep a reference to
                    // the caller's activity.
                    DatabaseOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), "AlarmPush_DataBase", null);
                    DaoMaster daoMaster = new DaoMaster(helper.getWritableDb());
                    session = daoMaster.newSession();
                }
            }
        }

        return session;
    }
}
