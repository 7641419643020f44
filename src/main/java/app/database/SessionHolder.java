/*
 * Lazily opens the "IDR_DataBase" greenDAO database once and hands every caller the same session,
 * from any thread.
 */
package app.database;

import android.content.Context;

import com.xm.device.idr.entity.DaoMaster;
import com.xm.device.idr.entity.DaoSession;

public class SessionHolder {
    public static volatile DaoSession session;

    public static DaoSession getSession(Context context) {
        if (null == session) {
            synchronized(SessionHolder.class) {
                // Rechecked under the lock so that two racing threads cannot both open the
                // database.
                if (null == session) {
                    DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), "IDR_DataBase", null);
                    DaoMaster daoMaster = new DaoMaster(devOpenHelper.getWritableDb());
                    session = daoMaster.newSession();
                }
            }
        }
        return session;
    }
}
