/*
 * Shows a dialog that reads a device's "NetWork.PMS" config through FunSDK, lets the user set its
 * PushInterval with a seek bar, and sends the changed config back. The constructor registers the
 * dialog with FunSDK to get the handle that every request uses. show2() sends the read request and
 * shows a loading dialog. OnFunSDKResult tells the read reply from the save reply by the
 * waitingLoad flag. The seek bar stays disabled until a config has been parsed, and a confirmed
 * save passes the displayed interval text to the IntervalSaveListener.
 */
package alarm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetworkPmsBean;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.util.MsgParser;
import app.ui.dialog.LoadingDialog;
import app.util.ByteUtils;

public class AlarmIntervalDialog extends WifiDialogBase implements SeekBar.OnSeekBarChangeListener {

    public Dialog dialog;
    public XTitleBar titleBar;

    public SeekBar intervalBar;
    public TextView intervalText;

    /**
     * True while the reply to show2's request is awaited; a successful parse clears it, so later
     * 5131 replies for the same config are treated as save confirmations.
     */
    public boolean waitingLoad = true;
    /**
     * FunSDK user handle from RegUser; every DevCmdGeneral call routes its reply to OnFunSDKResult
     * through it.
     */
    public int handle;
    public HandleConfigData<Object> configData;
    public NetworkPmsBean pmsConfig;
    /**
     * Must be set before a save reply arrives, because OnFunSDKResult calls onSaved on it.
     */
    public IntervalSaveListener listener;
    /**
     * Slider position, which is PushInterval minus the offset of 30.
     */
    public int progressValue;
    public Activity activity3;
    /**
     * Reset to false by show2 and set to true by the save button.
     */
    public boolean changed = false;

    public void setListener(IntervalSaveListener listener) {
        this.listener = listener;
    }

    public AlarmIntervalDialog(Activity activity) {
        activity3 = activity;
        initDialog();
        registerUser();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Every reply ends the loading state started in show2, errors included.
        LoadingDialog.getInstance(activity3).dismiss();
        // A negative arg1 is an error code: it is shown, and the reply is otherwise ignored,
        // leaving waitingLoad unchanged.
        if (msg.arg1 < 0) {
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
            return 0;
        }
        if (msg.what == 5131 && "NetWork.PMS".equals(msgContent.str)) {
            if (waitingLoad) {
                if (msgContent.pData != null) {
                    String value = ByteUtils.toText(msgContent.pData);
                    // If parsing fails, waitingLoad stays true and the seek bar stays disabled.
                    if (configData.getDataObj(value, NetworkPmsBean.class)) {
                        pmsConfig = (NetworkPmsBean) configData.getObj();
                        applyConfig();
                        waitingLoad = false;
                    }
                } else {
                    // A read reply without data closes the dialog, because there is nothing to
                    // edit.
                    Toast.makeText(activity3, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            } else {
                Toast.makeText(activity3, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                // The listener gets the formatted text, not the numeric PushInterval.
                listener.onSaved(intervalText.getText().toString());
            }
        }
        return 0;
    }

    public final void registerUser() {
        handle = FunSDK.RegUser(this);
        configData = new HandleConfigData<>();
    }

    public final void bindTitleBar() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                // When changed is false, a confirm dialog with the "save_tip" text appears, and
                // only its confirm button closes this dialog; otherwise the dialog closes at once.
                // Both paths reset the title bar's left button value to 0.
                if (!changed) {
                    DialogUtils.showConfirmAndCancelDefault(getActivity(AlarmIntervalDialog.this), FunSDK.TS("save_tip"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getDialog(AlarmIntervalDialog.this).dismiss();
                                    getTitleBar(AlarmIntervalDialog.this).setLeftBtnValue(0);
                                }
                            }, null);
                } else {
                    getDialog(AlarmIntervalDialog.this).dismiss();
                    getTitleBar(AlarmIntervalDialog.this).setLeftBtnValue(0);
                }
            }
        });
        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                // The dialog closes right after sending; the Save_Success toast and onSaved come
                // later, from OnFunSDKResult.
                saveConfig(AlarmIntervalDialog.this);
                changed = true;
                getDialog(AlarmIntervalDialog.this).dismiss();
            }
        });
    }

    public final void initDialog() {
        dialog = new Dialog(activity3, R.style.MyDialog);
        View view = LayoutInflater.from(activity3).inflate(R.layout.dlg_alarm_interval, null);

        titleBar = view.findViewById(R.id.alarm_interval_title);
        intervalBar = view.findViewById(R.id.interval);
        intervalText = view.findViewById(R.id.interval_tv);
        intervalBar.setOnSeekBarChangeListener(this);
        // Stays disabled until applyConfig, so the user can't move it before pmsConfig exists.
        intervalBar.setEnabled(false);

        ViewGroup rootView = findLayoutRoot(view);
        BaseActivity.translateViews(rootView);
        dialog.setContentView(view);
        bindTitleBar();
    }

    public final void sendSaveCommand() {
        // Sends the whole PMS config, serialized by configData, to the current device with a 5000
        // timeout; the reply reaches OnFunSDKResult through the handle.
        FunSDK.DevCmdGeneral(handle, AppDataManager.getInstance().currentDevId, 1040, "NetWork.PMS", -1, 5000,
                configData.getSendData("NetWork.PMS", pmsConfig).getBytes(), -1, 0);
    }

    public void show2() {
        // Resetting waitingLoad makes the next matching reply be parsed as fresh config.
        waitingLoad = true;
        changed = false;
        LoadingDialog.getInstance(activity3).showWithMessage("");
        // This request carries no payload; its reply carries the config JSON that OnFunSDKResult
        // parses.
        FunSDK.DevCmdGeneral(handle, AppDataManager.getInstance().currentDevId, 1042, "NetWork.PMS",
                -1, 5000, null, -1, 0);
        dialog.show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.interval:
                // Progress 0 maps to a PushInterval of 30, so progress 60 gives 90.
                pmsConfig.PushInterval = progress + 30;
                intervalText.setText(MsgParser.formatInterval(pmsConfig.PushInterval));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
    }

    public void dismiss3() {
        dialog.dismiss();
    }

    public final void applyConfig() {
        if (pmsConfig != null) {
            intervalBar.setEnabled(true);
            // Inverse of onProgressChanged: a PushInterval of 90 sets progress 60.
            progressValue = pmsConfig.PushInterval - 30;
            intervalBar.setProgress(progressValue);
        }
    }

    /**
     * Static accessors let the anonymous listeners reach this dialog's fields.
     */
    public static Dialog getDialog(AlarmIntervalDialog dialog) {
        return dialog.dialog;
    }

    public static XTitleBar getTitleBar(AlarmIntervalDialog dialog) {
        return dialog.titleBar;
    }

    public static void saveConfig(AlarmIntervalDialog dialog) {
        dialog.sendSaveCommand();
    }

    public static Activity getActivity(AlarmIntervalDialog dialog) {
        return dialog.activity3;
    }

    /**
     * Receives the interval text shown by the slider once a save is confirmed.
     */
    public static interface IntervalSaveListener {
        void onSaved(String s);
    }
}
