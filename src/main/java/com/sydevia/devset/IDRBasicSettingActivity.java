/*
 * Runs a doorbell's basic settings screen as a chain of device requests, where each reply handled
 * in OnFunSDKResult starts the next step. After wake-up it reads AVEnc.VideoWidget, then the
 * channel titles, then System.ManageShutDown, and fills the name row, the OSD preview text view
 * and the sleep-time spinner from them. A rename writes the video widget, then the channel titles,
 * then a rendered TitleDot bitmap, then the local device record, each step sent from the previous
 * reply. The isOne flag tells the first channel-title reply, which answers a read, apart from
 * later ones, which answer writes. root holds the shutdown JSON that the spinner edits and saveSt
 * sends back.
 */
package com.sydevia.devset;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.data.MessageEvent;
import com.sydevia.fragment.IDRSelectRingFragment;

import androidx.fragment.app.FragmentTransaction;

import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.util.ScreenUtil;
import app.settings.SettingsStore;
import app.doorbell.wake.WakeUpBaseActivity;
import alarm.dialog.ModifyDevNameDialog;
import app.util.ByteUtils;
import app.ui.dialog.LoadingDialog;

import java.util.List;

/**
 * 门铃基础设置界面
 */
public class IDRBasicSettingActivity extends WakeUpBaseActivity implements ModifyDevNameDialog.OnNameConfirmListener, AdapterView.OnItemSelectedListener {
    public XTitleBar titleBar;
    public ListSelectItem itemModifyDevName, itemRings;
    public CheckBox checkBoxShock, talk_mode_switch;
    public ModifyDevNameDialog nameEditDialog;
    public SDK_TitleDot titleDot;

    /**
     * Text view that previews the on-screen title; setOsdText sizes it, and its pixels are what
     * gets sent as the TitleDot bitmap.
     */
    public TextView ressult;
    /**
     * Video widget config read after wake-up; onConfirm changes its channel title name and writes
     * the whole object back.
     */
    public VideoWidgetBean videoWidget;
    /**
     * Channel titles from the first ChannelTitle reply; only index 0 is shown and replaced on
     * rename, and a null list makes the rename stop with a save failure after the video widget
     * write.
     */
    public List<String> channelTitles;
    public HandleConfigData<Object> configData;
    /**
     * True until the first ChannelTitle reply is handled; from then on every ChannelTitle reply is
     * treated as the answer to a write and starts the TitleDot upload.
     */
    public boolean isOne = true;
    /**
     * Spinner labels whose number before the s is the ShutDownMode value, so "30s" maps to 30 both
     * when reading the config and when writing it.
     */
    public String[] optionsTime = new String[]{"15s", "30s"};
    /**
     * Parsed System.ManageShutDown reply, kept so the spinner can change ShutDownMode in place and
     * saveSt can send the whole object back; null until that reply arrives.
     */
    public JSONObject root;

    @Override
    public void onWakeSuccess(boolean resultFlag) {
        getAppHelper().show();
        // Starts the read chain with the video widget config; every later request in the chain is
        // sent from OnFunSDKResult.
        FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "AVEnc.VideoWidget", 1024, 0, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative result ends the current chain here: the progress is dismissed, the error
        // shown, and no case below runs, so the next request is never sent.
        if (msg.arg1 < 0) {
            getAppHelper().dismiss();
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
            return 0;
        }
        switch (msg.what) {
            case 5005:
                // Last step of the rename chain; posts MessageEvent type 2 with the device name
                // before reporting success.
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(2, getDeviceName()));
                getAppHelper().dismiss();
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                break;
            case 5131:
                // ChannelTitle replies answer both the initial read and the rename write; isOne
                // decides which branch handles them.
                if ("ChannelTitle".equals(msgContent.str)) {
                    if (isOne) {
                        if (msgContent.pData != null) {
                            // The payload is parsed into configData and read back through getObj
                            // as a list of strings; a false return means parsing failed and the
                            // screen closes.
                            boolean data = configData.getDataObj(ByteUtils.bytesToString(msgContent.pData), String.class);
                            if (data) {
                                channelTitles = (List<String>) configData.getObj();
                                if (channelTitles != null) {
                                    getAppHelper().dismiss();
                                    itemModifyDevName.setRightText(channelTitles.get(0));
                                    setOsdText(channelTitles.get(0));
                                }
                                // Cleared even when the list is null, so the read chain still
                                // moves on to the shutdown config.
                                isOne = false;
                                FunSDK.DevGetConfigByJson(obtainDeviceHandle(), getDeviceName(), "System.ManageShutDown", 1024, -1, 5000, 0);
                            } else {
                                getAppHelper().dismiss();
                                Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } else {
                            getAppHelper().dismiss();
                            Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        //保存osd
                        byte[] recordBitmapBytes = ScreenUtil.viewToDotBytes(ressult);
                        // When rendering the preview view to dot bytes yields null, nothing is
                        // sent and the rename chain ends here.
                        if (recordBitmapBytes != null) {
                            // Allocated from the measured size, and allocated again whenever the
                            // size differs, so the buffer always matches the width and height.
                            if (titleDot == null || titleDot.st_0_width != ressult.getWidth()
                                    || titleDot.st_1_height != ressult.getHeight()) {
                                titleDot = new SDK_TitleDot(ressult.getWidth(), ressult.getHeight());
                            }
                            // The rendered bytes go into st_3_pDotBuf and the current size is
                            // stored before the struct is serialised and sent as TitleDot.
                            ByteUtils.copyBytes(titleDot.st_3_pDotBuf, recordBitmapBytes);
                            titleDot.st_0_width = (short) ressult.getWidth();
                            titleDot.st_1_height = (short) ressult.getHeight();
                            FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 1050, "TitleDot", 1024, 5000, ByteUtils.structToBytes(titleDot), -1, 0);
                        }
                    }
                } else if (msgContent.str.equals("TitleDot")) {
                    SDBDeviceInfo deviceInfo = AppDataManager.getInstance().findDevice(getDeviceName());
                    if (deviceInfo == null) {
                        getAppHelper().dismiss();
                    } else {
                        ByteUtils.setString(deviceInfo.st_1_Devname, itemModifyDevName.getRightText());
                        FunSDK.SysChangeDevInfo(obtainDeviceHandle(), ByteUtils.structToBytes(deviceInfo), "", "", 0);
                    }
                }
                break;
            case 5128: {
                if (msgContent.pData != null) {
                    // The video widget reply is parsed and kept, then channel titles are requested
                    // with no payload, which lands in the isOne read branch.
                    if ("AVEnc.VideoWidget".equals(msgContent.str)) {
                        if (configData.getDataObj(ByteUtils.bytesToString(msgContent.pData), VideoWidgetBean.class)) {
                            videoWidget = (VideoWidgetBean) configData.getObj();
                            FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 1048, "ChannelTitle", -1, 5000, null, -1, 0);
                        } else {
                            getAppHelper().dismiss();
                            Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else if ("System.ManageShutDown".equals(msgContent.str)) {
                        // The whole reply is kept in root, not just ShutDownMode, so saveSt can
                        // send it back with only the chosen value changed.
                        root = JSON.parseObject(ByteUtils.bytesToString(msgContent.pData));
                        if (root.get("System.ManageShutDown") != null) {
                            int time = ((JSONObject) root.get("System.ManageShutDown")).getInteger("ShutDownMode");
                            // Finds the option whose number equals ShutDownMode, for example 30
                            // matches "30s" and selects index 1; if no option matches, the spinner
                            // keeps its current selection.
                            for (int i = 0; i < optionsTime.length; i++) {
                                int s = Integer.parseInt(optionsTime[i].replace("s", ""));
                                if (s == time) {
                                    Spinner spinner = findViewById(R.id.sleep_time);
                                    spinner.setSelection(i);
                                    break;
                                }
                            }
                        } else {
                            // A reply without the System.ManageShutDown key is treated as bad
                            // data; returning early skips the shared dismiss below.
                            LoadingDialog.getInstance(this).dismiss();
                            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                            return 0;
                        }
                        LoadingDialog.getInstance(this).dismiss();
                    }
                }
                break;
            }
            case 5129:
                // After the video widget write, the new name replaces the first channel title and
                // the list is sent as a ChannelTitle write, which the non-isOne branch then
                // handles.
                if ("AVEnc.VideoWidget".equals(msgContent.str)) {
                    if (channelTitles != null) {
                        channelTitles.set(0, itemModifyDevName.getRightText());
                        FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), 1048, "ChannelTitle", -1, 5000,
                                configData.getSendData("ChannelTitle", channelTitles).getBytes(), -1, 0);
                    } else {
                        getAppHelper().dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Failed"), Toast.LENGTH_LONG).show();
                    }
                } else if ("System.ManageShutDown".equals(msgContent.str)) {
                    // The shutdown setting sent by saveSt was accepted, so the screen closes.
                    LoadingDialog.getInstance(this).dismiss();
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_idr_basic_setting);
        bindViews();
        // configData has to exist before any reply arrives, since every parse and send path goes
        // through it.
        initConfigData();
    }

    public final void initConfigData() {
        configData = new HandleConfigData<>();
    }

    public final void bindViews() {
        titleBar = findViewById(R.id.basic_set_title);
        ressult = findViewById(R.id.osd_tv);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        itemModifyDevName = findViewById(R.id.itemModifyDevName);
        itemModifyDevName.setOnClickListener(this);

        itemRings = findViewById(R.id.itemRings);
        itemRings.setOnClickListener(this);

        checkBoxShock = findViewById(R.id.checkBoxShock);
        // Shock and talk-mode switches are per-device settings kept in SettingsStore; they are not
        // sent to the device.
        checkBoxShock.setChecked(SettingsStore.getCallShock(this, getDeviceName()));
        checkBoxShock.setOnClickListener(this);

        talk_mode_switch = findViewById(R.id.talk_mode_switch);
        talk_mode_switch.setChecked(SettingsStore.getTalkMode(this, getDeviceName()));
        talk_mode_switch.setOnClickListener(this);

        // Fills the sleep-time spinner with the optionsTime labels; its selection is set by the
        // shutdown reply and changed by the user.
        setupSpinner(R.id.sleep_time, optionsTime, new int[]{0, 1});
        Spinner spinner = findViewById(R.id.sleep_time);
        spinner.setOnItemSelectedListener(this);
        XTitleBar titleBar = findViewById(R.id.basic_set_title);
        // The right title-bar action saves only the shutdown setting; a rename is saved as soon as
        // the name dialog confirms.
        titleBar.setRightTvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                saveSt();
            }
        });
    }

    public final void saveSt() {
        // root stays null until the shutdown config has been read, so saving before then only
        // shows a data error.
        if (root != null) {
            LoadingDialog.getInstance(this).show();
            FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(), "System.ManageShutDown", root.toJSONString(), -1, 5000, 0);
        } else {
            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the name row, the video widget title and the OSD preview together, then writes the
     * video widget; the rest of the rename chain continues from its reply, and the TitleDot step
     * later renders the preview text set here.
     */
    @Override
    public void onConfirm(String newName) {
        getAppHelper().show();
        itemModifyDevName.setRightText(newName);
        if (videoWidget != null) {
            videoWidget.getChannelTitle().setName(newName);
        }
        setOsdText(newName);
        // The widget is wrapped under the name built for AVEnc.VideoWidget with channel 0 and
        // written on channel 0.
        FunSDK.DevSetConfigByJson(obtainDeviceHandle(), getDeviceName(), "AVEnc.VideoWidget", configData.getSendData(HandleConfigData.getFullName("AVEnc.VideoWidget", 0), videoWidget), 0, 5000, 0);
    }

    @Override
    public void onStateChanged(int resId) {
        // Branches on the id of the tapped view.
        switch (resId) {
            case R.id.itemModifyDevName://修改设备名称
                nameEditDialog = new ModifyDevNameDialog(this, itemModifyDevName.getRightText());
                nameEditDialog.setListener(this);
                nameEditDialog.show();
                break;
            case R.id.itemRings://跳转到选择声音界面
                // The ring picker is added over the whole content view and put on the back stack,
                // so Back removes it and returns to this screen.
                IDRSelectRingFragment idrSelectRingFragment = new IDRSelectRingFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(android.R.id.content, idrSelectRingFragment);
                transaction.addToBackStack(IDRSelectRingFragment.class.getSimpleName());
                transaction.commit();
                break;
            case R.id.checkBoxShock://开关
                boolean shockIsOpen = checkBoxShock.isChecked();
                SettingsStore.setCallShock(IDRBasicSettingActivity.this, getDeviceName(), shockIsOpen);
                break;
            case R.id.talk_mode_switch:
                boolean talkMode = talk_mode_switch.isChecked();
                SettingsStore.setTalkMode(IDRBasicSettingActivity.this, getDeviceName(), talkMode);
                break;
            default:
        }
    }

    /**
     * Sets the preview text and widens the view to the measured text width rounded up to a
     * multiple of 8. For example, a width of 45.3 gives 45 % 8 = 5, so the width becomes
     * (int)(45.3 + 8 - 5) = 48; a width of exactly 40 stays 40.
     */
    public final void setOsdText(String text) {
        ressult.setText(text);
        float t = ressult.getPaint().measureText(text);
        int i = (int) t % 8;
        if (i != 0) {
            int i1 = (int) (t + 8 - i);
            ressult.setWidth(i1);
        } else {
            ressult.setWidth((int) t);
        }
        // Asks for a new layout so the changed width takes effect on the preview view.
        findViewById(R.id.osd_tv).requestLayout();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.sleep_time) {
            // Only the in-memory root changes; nothing reaches the device until saveSt. Position 0
            // writes 15 and position 1 writes 30, and the selection is ignored while root is still
            // null.
            if (root != null) {
                int time = Integer.parseInt(optionsTime[position].replace("s", ""));
                root.getJSONObject("System.ManageShutDown").put("ShutDownMode", time);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
