/*
 * Loads a device's door locks to show the first lock's temporary password, and saves a new
 * password for that lock, reporting progress and errors through the view field. showPasswords must
 * succeed before showSavedPassword, because the save reads the stored lock list for the DoorLockID
 * and then writes the saved password back into it. Requests go through the shared DoorLockManager
 * singleton.
 */
package app.doorlock.temppassword;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.lib.sdk.bean.doorlock.DoorLockBean.TempPasswdBean;

import java.util.ArrayList;
import java.util.List;

import app.devconfig.ConfigCallback;
import app.doorlock.DoorLockManager;
import app.doorlock.TimeUtils;

public class TempPasswordPresenterImpl implements TempPasswordView {
    public TempPasswordPresenter view;
    public DoorLockManager model;
    /**
     * Set by a successful showPasswords and null before that; only index 0 is ever read.
     */
    public List<DoorLockBean> passwords;
    public Context context;

    public TempPasswordPresenterImpl(Context context, TempPasswordPresenter view) {
        this.view = view;
        this.context = context;
        this.model = DoorLockManager.getInstance();
    }

    @Override
    public void release() {
        // Clears pending callbacks on the shared manager; this is the presenter's only teardown.
        model.clearPendingCallbacks();
    }

    @Override
    public void showPasswords(String devId, int sep) {
        view.showProgress(true, null);
        model.requestAllDevList(devId, new ConfigCallback<List<DoorLockBean>>() {
            @Override
            public void onSuccess(List<DoorLockBean> arg) {

                // A null or empty lock list throws instead of showing anything.
                if (arg == null || arg.size() == 0) {
                    throw new RuntimeException("没有获取到门锁信息，说明该设备上无门锁，肯定不会进入该界面,检查代码错误");
                }
                passwords = arg;
                view.hideProgress();
                // If the first lock has no TempPasswd list, or an empty one, the view is given
                // null.
                if(arg != null && arg.size() >= 1 && arg.get(0).TempPasswd != null
                        && !arg.get(0).TempPasswd.isEmpty()) {
                    view.showTempPassword(arg.get(0).TempPasswd.get(0));
                }else{
                    view.showTempPassword(null);
                }
            }

            @Override
            public void onFailure(Message msg, MsgContent ex, String devId) {
                view.hideProgress();
                view.showError(msg, ex, devId);
            }
        });
    }

    @Override
    public void showSavedPassword(String devId, int sep, TempPasswdBean timeBean) {
        // Both times must pass TimeUtils.isValidDateTime, or it throws before any request is sent;
        // the exception text names the form 1970-01-01 00:00:00.
        if (!TimeUtils.isValidDateTime(timeBean.StartTime) || !TimeUtils.isValidDateTime(timeBean.EndTime)) {
            throw new RuntimeException("时间字符串= " + timeBean.StartTime + ";" + timeBean.EndTime + "；格式不是1970-01-01 00:00:00");
        }

        // Without a loaded lock list there is no lock ID to send, so it reports Save_Failed and
        // returns.
        if(passwords == null){
            view.showError(null,null,FunSDK.TS("Save_Failed"));
            return;
        }

        view.showProgress(true, FunSDK.TS("Saving"));
        final List<TempPasswdBean> tempPasswords = new ArrayList<>();
        tempPasswords.add(timeBean);

        model.setTempPasswd(devId, passwords.get(0).DoorLockID, tempPasswords, new ConfigCallback<Object>() {
            @Override
            public void onSuccess(Object arg) {
                // Replaces the cached list with the one-element list that was just sent.
                passwords.get(0).TempPasswd = tempPasswords;
                view.hideProgress();
                view.release();
            }

            @Override
            public void onFailure(Message msg, MsgContent ex, String devId) {
                view.hideProgress();
                // An arg1 of -10000 shows a long toast instead of going to showError.
                if (msg.arg1 == -10000) {
                    Toast.makeText(context,
                            FunSDK.TS("Temp_Password_Config_Failed"),
                            Toast.LENGTH_LONG).show();
                } else {
                    view.showError(msg, ex, devId);
                }
            }
        });
    }
}
