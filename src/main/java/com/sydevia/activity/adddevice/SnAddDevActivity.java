/*
 * Adds a camera device to the app's device list, from a typed or scanned serial number or from a
 * scanned share QR code. onSetup builds the views and the type spinner. A tap on add, or a scan
 * result, leads to addDevice, which either asks ShareUserManager for a shared add (answered in
 * onResult) or calls FunSDK.SysAddDevice, whose answer arrives in OnFunSDKResult and is followed
 * by a device-state request before the device is stored. The fields deviceInfo, shareQrInfo and
 * deviceName, and the serial, password and type in SnEditText, carry state between these steps;
 * onDestroy broadcasts an update when deviceAdded was set.
 */
package com.sydevia.activity.adddevice;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dtr.zxing.activity.CaptureActivity;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.activity.share.data.DevShareQrCodeInfo;
import com.sydevia.activity.share.data.OtherShareDevUserBean;
import com.sydevia.data.MessageEvent;
import com.sydevia.widget.SnEditText;

import app.util.ByteUtils;
import app.base.ErrorCodeManager;
import app.base.PermissionActivity;
import app.device.AppDataManager;
import app.util.ScreenUtil;
import alarm.dialog.DialogUtils;
import share.user.ShareUserManager;
import share.user.event.ShareResultEvent;
import com.tbruyelle.rxpermissions2.Permission;

import org.greenrobot.eventbus.EventBus;

public class SnAddDevActivity extends PermissionActivity
        implements ShareUserManager.Listener {
    public SnEditText snEditText;
    public Spinner devTypeSpinner;
    public ImageView scanButton;
    public View rootLayout;
    /**
     * Set once either add path succeeds; onDestroy reads it to decide whether to broadcast a
     * device update.
     */
    public boolean deviceAdded;
    /**
     * Built in addDevice for the direct path and read again by both FunSDK result branches, so
     * those branches assume addDevice ran first.
     */
    public SDBDeviceInfo deviceInfo;
    public ShareUserManager presenter;
    public OtherShareDevUserBean shareUserBean;
    /**
     * Non-null only after a share QR code was scanned and parsed; addDevice uses it to choose the
     * shared path when the serial matches its device id.
     */
    public DevShareQrCodeInfo shareQrInfo;
    /**
     * Empty means addDevice names the device after its serial; handleScanResult fills it from
     * resolveDeviceName.
     */
    public String deviceName = "";
    /**
     * True after a scanned code and passed on to ErrorCodeManager.showError.
     */
    public boolean isDirectAdd;
    /**
     * Chooses update flag 3 rather than 2 in the broadcast sent from onDestroy.
     */
    public boolean isFromShare;
    public XTitleBar titleBar;
    /**
     * Updated by the text watcher from ScreenUtil.isValidSn; addDevice refuses to start while it
     * is false.
     */
    public boolean snValid;

    /**
     * The 5004 branch either reports an error or marks the device added and calls SysGetDevState;
     * the 5009 branch then finishes the add using the returned state. Returns 0 in every case.
     */
    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        switch (message.what) {
            case 5004:
                // A negative arg1 is the error code; progress is hidden before the error is shown.
                if (message.arg1 < 0) {
                    getAppHelper().dismiss();
                    int errorCode = message.arg1;
                    // For these two codes an EventBus event carrying the serial is posted before
                    // the error is shown.
                    if (errorCode == -604101 || errorCode == -99992) {
                        EventBus.getDefault().post(new MessageEvent(1, ByteUtils.bytesToString(deviceInfo.st_0_Devmac)));
                    }
                    ErrorCodeManager.getInstance().showError(message.what, message.arg1, msgContent.str, isDirectAdd);
                } else {
                    // Set before the state query, so onDestroy broadcasts even if no 5009 result
                    // arrives.
                    deviceAdded = true;
                    FunSDK.SysGetDevState(obtainDeviceHandle(), ByteUtils.bytesToString(deviceInfo.st_0_Devmac), 0);
                }
                break;

            case 5009:
                getAppHelper().dismiss();
                // Any positive arg1 counts as online; zero or negative counts as offline.
                deviceInfo.isOnline = message.arg1 > 0;
                AppDataManager.getInstance().getDeviceList().add(deviceInfo);
                // Stores the entered password locally for this serial with the fixed login name
                // admin.
                FunSDK.DevSetLocalPwd(ByteUtils.bytesToString(deviceInfo.st_0_Devmac), "admin", snEditText.getDevPsd());
                Toast.makeText(this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();
                // Flag 0 in this broadcast differs from the 2 or 3 that onDestroy sends with the
                // same action.
                Intent updateIntent = new Intent("com.sydevia.update_device");
                updateIntent.putExtra("device_sn", ByteUtils.bytesToString(deviceInfo.st_0_Devmac));
                updateIntent.putExtra("device_update_flag", 0);
                updateIntent.putExtra("device_type", deviceInfo.st_7_nType);
                sendBroadcast(updateIntent);
                startActivity2(MainActivity.class);
                break;
        }
        return 0;
    }

    /**
     * Reads the serial, stops with a toast while snValid is false, then shows progress and starts
     * one of two add paths; outcomes arrive later through callbacks, not a return value.
     */
    public final void addDevice() {
        String sn = snEditText.getDevSn();
        if (!snValid) {
            Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_SHORT).show();
            return;
        }
        getAppHelper().showWithMessage("");
        // The shared path is taken only when a share code was parsed and the entered serial
        // matches its device id; otherwise a plain add is made.
        if (shareQrInfo != null && StringUtils.contrast(sn, shareQrInfo.getDevId())) {
            if (AppDataManager.getInstance().isNormalLogin(this)) {
                presenter.addDeviceFromShared(sn, shareQrInfo.getUserId(), shareQrInfo.getPwd(), shareQrInfo.getDevType());
            } else {
                Toast.makeText(this, FunSDK.TS("TR_Local_Login_Not_Add_Shared_Dev_Tip"), Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            // A fresh record is built on each attempt, replacing any left from an earlier try.
            deviceInfo = new SDBDeviceInfo();
            ByteUtils.setString(deviceInfo.st_0_Devmac, getStringValue(R.id.edit_serial));
            ByteUtils.setString(deviceInfo.st_4_loginName, "admin");
            // With no resolved name, the serial bytes are copied in as the display name.
            if (deviceName.equals("")) {
                ByteUtils.copyBytes(deviceInfo.st_1_Devname, deviceInfo.st_0_Devmac);
            } else {
                ByteUtils.setString(deviceInfo.st_1_Devname, deviceName);
            }
            ByteUtils.setString(deviceInfo.st_5_loginPsw, snEditText.getDevPsd());
            deviceInfo.st_7_nType = snEditText.getType();
            // The struct is serialised to bytes for the SDK; the answer is handled in
            // OnFunSDKResult.
            FunSDK.SysAddDevice(obtainDeviceHandle(), ByteUtils.objToBytes(deviceInfo), "", "", 0);
        }
    }

    public final void initViews() {
        rootLayout = findViewById(R.id.layoutRoot);
        titleBar = (XTitleBar) findViewById(R.id.sn_add_title);
        
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        
        snEditText = (SnEditText) findViewById(R.id.edit_serial);
        scanButton = (ImageView) findViewById(R.id.scan_btn);
        devTypeSpinner = (Spinner) findViewById(R.id.dev_type_sp);
        
        devTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected row is restyled white at size 12, then the type value stored for
                // that row is copied into snEditText, which addDevice later sends as st_7_nType.
                TextView textView = (TextView) view;
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setTextSize(12.0f);
                int type = SnAddDevActivity.this.getIntValue2(R.id.dev_type_sp);
                SnAddDevActivity.this.snEditText.setType(type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        
        findViewById(R.id.add_device).setOnClickListener(this);
        scanButton.setOnClickListener(this);
        
        snEditText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only input that SnEditText accepts is rechecked and moves the spinner to its
                // type; any other change shows a toast.
                if (snEditText.isInputValid()) {
                    snValid = ScreenUtil.isValidSn(charSequence.toString());
                    SnAddDevActivity.this.snEditText.setInvalid(true);
                    int devType = snEditText.getType();
                    // this type is shown as the doorbell entry (21) in the spinner
                    if (devType == 286457857) {
                        devType = 21;
                    } else {
                        devType = snEditText.getType();
                    }
                    SnAddDevActivity.this.setValue(R.id.dev_type_sp, devType);
                } else {
                    Toast.makeText(SnAddDevActivity.this, FunSDK.TS("Msg_Code_Invalid"), Toast.LENGTH_LONG).show();
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        
        // Runs once after the first layout: fixes the field's layout width to its measured pixel
        // width and sets the translated hint.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, otherwise the callback would fire again on every layout pass.
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int editTextWidth = snEditText.getMeasuredWidth();
                ViewGroup.LayoutParams params = snEditText.getLayoutParams();
                ((LinearLayout.LayoutParams) params).width = editTextWidth;
                snEditText.setHint(FunSDK.TS("input_add_device"));
            }
        });
    }

    /**
     * Pairs eight translated labels with eight type values by position, so label i selects value
     * i.
     */
    public final void initDevTypeSpinner() {
        setupSpinner(R.id.dev_type_sp, new String[]{
            FunSDK.TS("DEV_ROBOT"), 
            FunSDK.TS("DEV_IDR"), 
            FunSDK.TS("DEV_BULLET"), 
            FunSDK.TS("DEV_CAMERA"), 
            FunSDK.TS("DEV_SEYE"), 
            FunSDK.TS("DEV_XIAODING"), 
            FunSDK.TS("DEV_WY3F"), 
            FunSDK.TS("DEV_WR4F")
        }, new int[]{7, 21, 22, 24, 6, 286326836, 286326841, 286326848});
        
        setValue(R.id.dev_type_sp, 0);
        // A valid serial left in pushToken fills the field once and is then cleared so it is not
        // reused; setting the text also triggers the text watcher.
        if (AppDataManager.getInstance().pushToken != null && ScreenUtil.isValidSn(AppDataManager.getInstance().pushToken)) {
            snEditText.setText(AppDataManager.getInstance().pushToken);
            AppDataManager.getInstance().pushToken = null;
        }
        // Created here and unregistered in onDestroy; its answers reach this activity through
        // onResult.
        presenter = new ShareUserManager(this, this);
    }

    /**
     * Picks a display name for a serial. It uses the DEFAULT_DEVICE_NAME meta-data value when
     * present and otherwise a name by device type. A serial already in the list keeps its stored
     * name; a taken name gets a number. The result is also written to currentDevId.
     */
    public final String resolveDeviceName(String sn, int devType) {
        String defaultName = null;
        
        try {
            // If the application has no meta-data or the read throws, the exception is caught and
            // defaultName stays null, which leads to the type table below.
            defaultName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("DEFAULT_DEVICE_NAME");
            if (defaultName != null) {
                defaultName = defaultName.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // A whitespace-only meta-data value counts as absent because it was trimmed above.
        if (defaultName == null || defaultName.length() == 0) {
            if (devType == 6 || devType == 601) {
                defaultName = FunSDK.TS("xiao_yu_dian");
            } else if (devType == 7) {
                defaultName ="ESC-WR2";
            } else if (devType == 11) {
                defaultName = FunSDK.TS("xiao_huang_ren");
            } else if (devType == 9) {
                defaultName = FunSDK.TS("device_feye");
            } else if (devType == 10) {
                defaultName = FunSDK.TS("device_fbulb");
            } else if (devType == 5) {
                defaultName = FunSDK.TS("device_beye");
            } else if (devType == 23) {
                defaultName = FunSDK.TS("device_drum");
            } else if (devType == 21) {
                defaultName = FunSDK.TS("Device_door_bell");
            } else if (devType == 286326836) {
                defaultName = "ESL-VPW1";
            } else if (devType == 26) {
                defaultName = FunSDK.TS("PEEPHOLE");
            } else if (devType == 286457857) {
                defaultName = FunSDK.TS("DEV_CZ_IDR");
            } else if (devType == 286326834) {
                defaultName = "ESC-WY2";
            } else if (devType == 22) {
                defaultName = "ESC-WB2";
            } else if (devType == 286326837) {
                defaultName = "ESC-WY3F";
            } else if (devType == 286326840) {
                defaultName = "ESC-WY3";
            } else if (devType == 286326841) {
                defaultName = "ESC-WR3F";
            } else if (devType == 286326848) {
                defaultName = "ESC-WR4F";
            } else {
                defaultName = FunSDK.TS("device");
            }
        }
        
        // Example: base name ESC-WR2 and a listed device with another serial named ESC-WR2. Pass 1
        // finds the clash and sets ESC-WR21; pass 2 finds no clash and stops. The number is always
        // appended to the base name, not to the previous candidate. With an empty list one pass
        // runs and the base name is kept.
        int deviceCount = AppDataManager.getInstance().getDeviceList().size();
        boolean flag = true;
        String baseName = defaultName;
        
        // a device already known by this sn keeps its stored name
        for (int i = 1; flag && i <= deviceCount + 1; i++) {
            flag = false;
            for (int j = 0; j < deviceCount; j++) {
                if (sn.equals(ByteUtils.bytesToString(((SDBDeviceInfo) AppDataManager.getInstance().getDeviceList().get(j)).st_0_Devmac))) {
                    defaultName = ByteUtils.bytesToString(((SDBDeviceInfo) AppDataManager.getInstance().getDeviceList().get(j)).st_1_Devname);
                    flag = false;
                    break;
                }
                if (defaultName.equals(ByteUtils.bytesToString(((SDBDeviceInfo) AppDataManager.getInstance().getDeviceList().get(j)).st_1_Devname))) {
                    flag = true;
                }
            }
            if (flag) {
                defaultName = baseName + i;
            }
        }
        
        AppDataManager.getInstance().currentDevId = defaultName;
        return defaultName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the scanner launch in onPermissionGranted; the scanned text comes
        // in the result extra.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            handleScanResult(result);
        }
    }

    /**
     * Turns scanned text into a serial, password and type, either from FunSDK.DecDevInfo output or
     * from a share code, then fills the field, resolves a name and calls addDevice at once. Any
     * exception, such as a null decode or a non-numeric type, ends with an invalid-code toast and
     * closes the screen.
     */
    public final void handleScanResult(String result) {
        if (StringUtils.isStringNULL(result)) {
            Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        
        try {
            String decResult = FunSDK.DecDevInfo(result);
            String[] parts = decResult.split(",");
            
            // A numeric fifth field is treated as a time in seconds, and codes older than 1800
            // seconds are refused. Example: a value 2000 seconds before now gives 2000 > 1800, so
            // the code is rejected.
            if (parts.length >= 5 && ScreenUtil.isNumeric(parts[4]) && 
                System.currentTimeMillis() / 1000 - Long.parseLong(parts[4]) > 30 * 60) {
                Toast.makeText(this, FunSDK.TS("Msg_Code_Invalid"), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            
            String sn = parts[0];
            // Missing fields default to an empty password and type 0.
            String pwd = parts.length > 2 ? parts[2] : "";
            int devType = parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
            
            // An empty decode or an invalid serial falls through to the share-code format, which
            // must contain shareInfo.
            if (TextUtils.isEmpty(decResult) || !ScreenUtil.isValidSn(sn)) {
                if (!result.contains("shareInfo")) {
                    Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                
                // The text after the first = is decoded and parsed as JSON into
                // DevShareQrCodeInfo; a code without = throws here and lands in the catch.
                String shareInfo = FunSDK.DecGeneralDevInfo(result.split("=")[1]);
                shareQrInfo = JSON.parseObject(shareInfo, DevShareQrCodeInfo.class);
                
                if (shareQrInfo == null) {
                    Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                
                // Without a normal login the screen stays open with a dialog; confirming posts
                // MessageEvent(3) and nothing is added.
                if (!AppDataManager.getInstance().isNormalLogin(this)) {
                    DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("TR_Add_Shared_Dev_QrCode_For_Account"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    EventBus.getDefault().post(new MessageEvent(3));
                                }
                            },
                            null);
                    return;
                }
                
                // The same 1800-second window applies, measured from getShareTimes.
                if (System.currentTimeMillis() / 1000 - shareQrInfo.getShareTimes() > 30 * 60) {
                    Toast.makeText(this, FunSDK.TS("Msg_Code_Invalid"), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                
                sn = shareQrInfo.getDevId();
                pwd = shareQrInfo.getPwd();
                devType = shareQrInfo.getDevType();
                isFromShare = true;
            }
            // Values from either format replace the field's serial, password and type before
            // addDevice reads them back.
            snEditText.setDevSn(sn);
            snEditText.setText(snEditText.getDevSn());
            snEditText.setDevPsd(pwd);
            snEditText.setType(devType);
            deviceName = resolveDeviceName(snEditText.getDevSn(), snEditText.getType());
            isDirectAdd = true;
            // Visibility 4 is View.INVISIBLE, so the password row is hidden but keeps its space.
            setViewVisibility(R.id.connect_fast_config_pwd_ll, 4);
            addDevice();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, FunSDK.TS("sn_invalid"), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * The add button starts addDevice; the scan button asks for the camera permission before any
     * scan.
     */
    @Override
    public void onStateChanged(int id) {
        switch (id) {
            case R.id.add_device:
                addDevice();
                break;
            case R.id.scan_btn:
                checkPermissions(FunSDK.TS("No_Permission_CAMERA"), new String[]{"android.permission.CAMERA"});
                break;
        }
    }

    @Override
    public void onPermissionGranted(Permission result) {
        // Request code 1 ties this launch to the check in onActivityResult.
        startActivityForResult(new Intent(this, CaptureActivity.class), 1);
    }

    @Override
    public void onPermissionResult(boolean granted, Permission result) {
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sn_add_device);
        // initViews runs first because initDevTypeSpinner writes into snEditText and the spinner
        // that initViews looks up.
        initViews();
        initDevTypeSpinner();
    }

    /**
     * The broadcast uses the values still held in snEditText, with flag 3 after a shared add and 2
     * otherwise.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (deviceAdded) {
            Intent updateIntent = new Intent("com.sydevia.update_device");
            updateIntent.putExtra("device_sn", snEditText.getDevSn());
            updateIntent.putExtra("device_update_flag", isFromShare ? 3 : 2);
            updateIntent.putExtra("device_type", snEditText.getType());
            sendBroadcast(updateIntent);
        }
        // Null if onSetup never reached initDevTypeSpinner.
        if (presenter != null) {
            presenter.unregister();
        }
    }

    /**
     * Progress is hidden for any result, including null; only ADD_DEVICE_FROM_SHARED results are
     * acted on.
     */
    @Override
    public void onResult(ShareResultEvent shareResultEvent) {
        getAppHelper().dismiss();
        if (shareResultEvent == null) {
            return;
        }
        if (shareResultEvent.getOperation() == ShareUserManager.Operation.ADD_DEVICE_FROM_SHARED) {
            if (shareResultEvent.isSuccess()) {
                deviceAdded = true;
                // The shared device is recorded locally with login admin, share state 1 and the
                // name resolved during the scan.
                if (shareQrInfo != null) {
                    shareUserBean = new OtherShareDevUserBean();
                    shareUserBean.setDevId(shareQrInfo.getDevId());
                    shareUserBean.setDevType("" + shareQrInfo.getDevType());
                    shareUserBean.setPassword(shareQrInfo.getPwd());
                    shareUserBean.setUsername("admin");
                    shareUserBean.setShareState(1);
                    shareUserBean.setDevName(deviceName);
                    AppDataManager.getInstance().addSharedDevice(this, shareUserBean);
                }
                Toast.makeText(this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();
                startActivity2(MainActivity.class);
            } else if (shareResultEvent.getErrorType() == ShareUserManager.ErrorType.CAN_NOT_ADD_DEV_FOR_YOURSELF) {
                DialogUtils.showConfirmDefault(this, FunSDK.TS("CAN_NOT_ADD_DEV_FOR_YOURSELF"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity2(MainActivity.class);
                    }
                });
                // Posted straight away with the shared device id, without waiting for the dialog.
                EventBus.getDefault().post(new MessageEvent(1, shareQrInfo.getDevId()));
            } else if (shareResultEvent.getErrorType() == ShareUserManager.ErrorType.DELETE_FROM_SHARED) {
                DialogUtils.showConfirmDefault(this, FunSDK.TS("TR_Delete_From_Shared"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity2(MainActivity.class);
                    }
                });
            } else {
                Toast.makeText(this, FunSDK.TS("Add_dev_f"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResult(Permission result) {
    }
}
