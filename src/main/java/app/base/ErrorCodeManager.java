/*
 * Turns SDK error codes into user-facing error dialogs. A singleton holds a table that maps pairs
 * of message id and error code to translated messages. showError first handles a few codes
 * specially, then looks the pair up in that table. If nothing matches, it falls back to a message
 * found by reflecting over the EFUN_ERROR constants. showErrorWithOptions and
 * showErrorWithCallback add a wrong-password path that opens a password dialog instead of an error
 * dialog, and every dialog is shown on the activity returned by AppContext.getTopActivity().
 */
package app.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.core.AppContext;
import app.ui.dialog.ErrorDialog;
import app.device.AppDataManager;
import alarm.dialog.DialogUtils;
import app.devicelist.PositionListener;

import com.lib.EFUN_ERROR;
import com.lib.ErrorLink;
import com.lib.FunSDK;
import com.mobile.main.MyApplication;
import com.sydevia.activity.WelcomePageActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ErrorCodeManager {

    /**
     * Created lazily by getInstance; the constructor is public as well, and each instance builds
     * its own table.
     */
    public static ErrorCodeManager instance;
    /**
     * Scanned in insertion order by showError, so when a pair appears twice the entry added first
     * wins.
     */
    public ArrayList<ErrorEntry> errorEntries = new ArrayList<ErrorCodeManager.ErrorEntry>();

    public static ErrorCodeManager getInstance(){
        if(instance == null){
            instance = new ErrorCodeManager();
        }
        return instance;
    }

    /**
     * Each message passes through FunSDK.TS once, here, so an entry keeps the text translated when
     * this instance was built. One error code can map to different messages under different
     * message ids: -100000 gives EE_NOT_FOUND_CD under 6201 and Device_not_online2 under 5501.
     */
    public ErrorCodeManager(){
        addError(5109, -10009, FunSDK.TS("EE_LOGIN_ERROR"));
        addError(5109, 0, FunSDK.TS("EE_LOGIN_ERROR"));
        addError(5100, -10009, FunSDK.TS("EE_LOGIN_ERROR"));
        addError(5004, -99992, FunSDK.TS("EE_ADD_DEVICE_EXSIT_ERROR"));
        addError(5004, -200004, FunSDK.TS("EE_ADD_DEVICE_EXSIT_ERROR"));
        addError(5000, -200001, FunSDK.TS("User_not_exist"));
        addError(6201, -99990, FunSDK.TS("EE_NOT_FOUND_CD"));
        addError(6201, -100000, FunSDK.TS("EE_NOT_FOUND_CD"));
        addError(6003, -201110, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"));
        addError(5501, -100000, FunSDK.TS("Device_not_online2"));
        addError(5109, -11613, FunSDK.TS("connect_faile"));
        addError(5046, -213706, FunSDK.TS("already_register_username"));
    }

    /**
     * Returns 0 only when a table entry matched and its dialog was shown. Every other path returns
     * -1, including the generic dialog and the cases that show nothing. Example: msgId 5109 with
     * errorCode -10009 matches the EE_LOGIN_ERROR entry, shows it with the detail "-10009 5109 "
     * and returns 0.
     */
    public int showError(int msgId, int errorCode, String json,final boolean finishWindow){
        // This code gets a confirm dialog whose confirm button restarts the app; no cancel
        // listener is passed.
        if(errorCode == -605005){
            //网络错误，要重启APP
            DialogUtils.showConfirmAndCancelDefault(AppContext.getTopActivity(),
                    FunSDK.TS("Network_Error_Restart_APP"), new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            Intent cacheIntent = new Intent(
                                    AppContext.getTopActivity().getApplicationContext(),
                                    WelcomePageActivity.class );
                            // 设置FLAG_ACTIVITY_NEW_TASK
                            cacheIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            MyApplication app = (MyApplication) AppContext.getTopActivity().getApplication();
                            // The pending intent wraps the welcome-page intent and is what the
                            // alarm fires once the process has exited.
                            PendingIntent restartIntent = PendingIntent.getActivity(
                                    app, 0, cacheIntent, PendingIntent.FLAG_UPDATE_CURRENT
                                            | PendingIntent.FLAG_IMMUTABLE );
                            // 退出程序
                            AlarmManager mgr = (AlarmManager) app.getSystemService(
                                    Context.ALARM_SERVICE );
                            // The alarm is set one second ahead and before exitApp, so it is
                            // registered while the app still runs and later relaunches the welcome
                            // page.
                            mgr.set(AlarmManager.RTC,
                                    System.currentTimeMillis() + 1000, restartIntent );
                            app.exitApp();
                        }

                    }, null );
            return -1;
        }

        if(errorCode == -11406 || errorCode == -400009){
            //err:-11406  -400009 说明设备已经注册，直接回到首页(不再显示错误提示,直接返回数据）
            return -1;
        }
        boolean isShowed = false;
        for(ErrorEntry ee:errorEntries){
            // Both msgId and errorCode must be equal. A known error code under a different message
            // id falls through to the generic message.
            if(ee.msgId == msgId && ee.errorCode == errorCode){
                //指定的错误
                ErrorDialog.getInstance(AppContext.getTopActivity()).showError(ee.message,errorCode+" "+msgId+" ",finishWindow).show();
                isShowed = true;
                break;
            }
        }
        if(isShowed){
            return 0;
        }
        //通用错误
        ErrorDialog.getInstance(AppContext.getTopActivity()).showError(getErrorMessage(errorCode),errorCode+" "+msgId+" ",finishWindow).show();
        return -1;
    }

    /**
     * 显示错误
     */
    public int showErrorWithOptions(int msgId, int errorCode, String json,final boolean finishWindow, boolean isRePasswo,PositionListener positionListener){
        // With isRePasswo set, errorCode -11301 opens the password setup dialog for the device
        // whose id is currentDevId and returns 0 without any error dialog. Every other case goes
        // to showError. The device passed in is whatever findDevice returns, which is null when
        // currentDevId is not in the list.
        if(isRePasswo && errorCode == -11301){
            //错误密码
            DialogUtils.showPasswordSetup(AppContext.getTopActivity(),AppDataManager.getInstance().findDevice(AppDataManager.getInstance().currentDevId),msgId,positionListener);
            return 0;
        }
        return showError(msgId, errorCode, json,finishWindow);
    }

    /**
     * 显示错误（包含设置密码逻辑）
     */
    public int showErrorWithCallback(int msgId, int errorCode, String json, final boolean finishWindow, PositionListener positionListener){
        // Always enables the wrong-password path.
        return showErrorWithOptions(msgId,errorCode,json,finishWindow,true,positionListener);
    }

    /**
     * Declared final, so a subclass cannot override it while the constructor calls it. Entries are
     * appended without any duplicate check.
     */
    public final void addError(int msgId, int errorCode, String message){
        ErrorEntry entry = new ErrorEntry(msgId, errorCode, message);
        errorEntries.add(entry);
    }

    /**
     * Walks the public fields of EFUN_ERROR and returns the translated resId from the ErrorLink
     * annotation of a field whose value is an Integer equal to errorCode. Fields whose get(null)
     * throws, such as instance fields, are logged and skipped. A matching field without an
     * annotation is passed over and the scan goes on; with no usable match the result is the
     * translated Unknown_Error.
     */
    public static String getErrorMessage(int errorCode){
        Field[] classFields = EFUN_ERROR.class.getFields();
        for(Field field:classFields){
            Object value = null;
            try{
                value = field.get(null);
            }catch(Exception e){
                e.printStackTrace();
            }
            if(null == value){
                continue;
            }
            if(null != value &&  value instanceof Integer && (Integer)value == errorCode){
                ErrorLink link = field.getAnnotation(ErrorLink.class);
                if(null != link && null != link.resId()){
                    String resId = link.resId();
                    return FunSDK.TS(link.resId());
                }
            }
        }
        return FunSDK.TS("Unknown_Error");
    }

    /**
     * Non-static inner class, so every entry holds a reference to the ErrorCodeManager that
     * created it.
     */
    public class ErrorEntry{
        public int msgId;
        public int errorCode;
        public String message;

        public ErrorEntry(int msgId, int errorCode, String message) {
            super();
            this.msgId = msgId;
            this.errorCode = errorCode;
            this.message = message;
        }
    }
}
