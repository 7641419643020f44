/*
 * Decides whether the app should go back to its start page after its in-memory state was lost.
 * shouldRecycle reports true for any screen other than WelcomePageActivity when the status was
 * never set or the device media map is null.
 */
package app.recycle;

import android.content.Context;

import com.lib.sdk.bean.StringUtils;
import com.sydevia.activity.WelcomePageActivity;

import app.device.AppDataManager;

/**
 * App回收状态检测
 */

public class RecycleChecker {
    public static RecycleChecker instance;

    /**
     * -1 means setStatus has not been called yet, which shouldRecycle treats as lost state.
     */
    public int status = -1;

    public static RecycleChecker getInstance() {
        if (instance == null) {
            instance = new RecycleChecker();
        }
        return instance;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean shouldRecycle(Context context) {
        boolean isBack = false;
        // A null context or the welcome page itself always yields false.
        if (context != null && !StringUtils.contrast(WelcomePageActivity.class.getName(), context.getClass().getName())) {
            if (status == -1) {
                System.out.println("STATUS_RECYCLE");
                isBack = true;
            } else {
                if (AppDataManager.getInstance().mediaFileMap == null) {
                    System.out.println("getDevList is NULL");
                    isBack = true;
                }
            }
        }
        return isBack;
    }


}
