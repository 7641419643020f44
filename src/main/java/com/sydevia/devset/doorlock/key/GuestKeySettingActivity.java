/*
 * Lets the user set up a guest door-lock key (name, start and end time, allowed uses), shows it as
 * a QR code and registers it on the device. Two TextWatchers and the date-picker listener copy
 * what the user enters into tempPasswd. Pressing generate builds and encrypts a payload after
 * refreshing keyId to the current time. It then sends that same keyId, with the name, times and
 * use count, to the device through DevCmdGeneral, and renders and saves the QR JPEG for sharing.
 * The title bar's right action asks the device for its temporary QR codes. The reply, handled in
 * OnFunSDKResult, opens BarcodeActivity with the parsed list.
 */
package com.sydevia.devset.doorlock.key;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.elsys.app.elsys.pro.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.lib.sdk.bean.elsys.ElsysCmdBean;
import com.lib.sdk.bean.elsys.SetTemporaryQrCodeBean;
import com.mobile.main.MyApplication;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.BarcodeActivity;
import com.sydevia.dialog.DateNumberPickDialog;

import app.base.ErrorCodeManager;
import app.base.PermissionActivity;
import app.base.BaseActivity;
import app.util.ScreenUtil;
import app.device.AppDataManager;
import app.doorbell.wake.AesUtil;
import app.doorlock.TimeUtils;
import com.tbruyelle.rxpermissions2.Permission;
import app.util.ByteUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class GuestKeySettingActivity extends PermissionActivity implements View.OnClickListener {
    public XTitleBar titleBar;
    public ImageView qrImageView;
    public BtnColorBK generateButton;
    public BtnColorBK shareButton;
    public String qrPath = "";
    /**
     * refreshKeyId replaces this each time buildQrPayload runs. uploadTempQrCode sends the current
     * value, so it must run after the payload is built for the device record to match the QR.
     */
    public String keyId = "1234567890";
    public LinearLayout validTimeLayout;
    public LinearLayout invalidTimeLayout;
    public TextView validTimeView;
    public TextView invalidTimeView;
    public EditText validCountEdit;
    public EditText guestNameEdit;

    public DateNumberPickDialog datePicker;
    public DoorLockBean.TempPasswdBean tempPasswd;
    public Bitmap logoBitmap;
    /**
     * Names the last command sent. OnFunSDKResult opens the list screen only when this marks the
     * list request, so a reply to an upload does not open it.
     */
    public String pendingCmd = "";

    public TextWatcher guestNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every edit, including one that empties the field, is copied straight into Guestname.
            String name = editable.toString();
            tempPasswd.Guestname = name;
        }
    };

    public TextWatcher validCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Empty text returns early, leaving ValidNum at its previous value.
            if (TextUtils.isEmpty(editable.toString())) return;
            int validCount = Integer.parseInt(editable.toString());
            // Values are clamped to 1..60000; for example, '0' becomes 1 and '70000' becomes
            // 60000.
            if (validCount <= 0) {
                validCount = 1;
                // The watcher is detached around setText so that rewriting the text does not call
                // afterTextChanged again.
                validCountEdit.removeTextChangedListener(validCountWatcher);
                validCountEdit.setText("1");
                validCountEdit.addTextChangedListener(validCountWatcher);
            }
            if (validCount > 60000) {
                validCount = 60000;
                validCountEdit.removeTextChangedListener(validCountWatcher);
                validCountEdit.setText("60000");
                validCountEdit.addTextChangedListener(validCountWatcher);
            }
            tempPasswd.ValidNum = validCount;
        }
    };


    public static String createUuid() {
        String uuid = UUID.randomUUID().toString();
        return uuid;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.arg1 < 0) {
            //请求错误，弹出错误码
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }

        switch (msg.what) {

            // The list is opened only when pendingCmd marks the GetTemporaryQrCode request.
            case 5131: {
                if (pendingCmd == "GetTemporaryQrCode") {

                    List<SetTemporaryQrCodeBean> temporaryQrCodes = null;

                    HandleConfigData<SetTemporaryQrCodeBean> config = new HandleConfigData<SetTemporaryQrCodeBean>();
                    // If the reply bytes do not parse, the list stays null. BarcodeActivity still
                    // starts and receives null under 'dataList'.
                    if (config.getDataObj(ByteUtils.bytesToString(msgContent.pData), SetTemporaryQrCodeBean.class)) {
                        temporaryQrCodes = (List<SetTemporaryQrCodeBean>) config.getObj();
                    }

                    Intent intent = new Intent();
                    intent.setClass(this, BarcodeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dataList", (Serializable) temporaryQrCodes);
                    intent.putExtras(bundle);
                    startActivity(intent);


                }
                break;
            }

            default:
                break;
        }

        return 0;
    }

    public final String buildQrPayload() {
        // Refreshing here gives every new payload a new key id. uploadTempQrCode relies on this
        // having run first.
        refreshKeyId();
        String mXmUid = keyId;
        final String currentDevId = AppDataManager.getInstance().currentDevId;
        String devPwd = FunSDK.DevGetLocalPwd(currentDevId);
        devPwd = FunSDK.DevMD5Encrypt(devPwd);
        final String devPwdToAppend = devPwd;

        // Payload layout: XM:T;<devId>;<MD5 of the local password>;<keyId>. It carries no times or
        // name; those reach the device through uploadTempQrCode.
        StringBuffer sb = new StringBuffer();
        sb.append("XM:").append('T').append(';')
                .append(currentDevId).append(';')
                .append(devPwdToAppend).append(';')
                .append(mXmUid);
        return sb.toString();
    }

    /**
     * pendingCmd is set before sending so the reply can be recognised in OnFunSDKResult. The
     * command carries only its name and no content.
     */
    public final void requestQrCode() {
        pendingCmd = "GetTemporaryQrCode";
        ElsysCmdBean cmd = new ElsysCmdBean();
        cmd.setCmd("GetTemporaryQrCode");
        // Uses the same channel name and numeric arguments as uploadTempQrCode; only the command
        // and its content differ.
        FunSDK.DevCmdGeneral(getUserId(), getDevId(), 0x0e10, "OPDoorBellLock", 1024,
                5000, HandleConfigData.getSendData("OPDoorBellLock", "0x01", cmd)
                        .getBytes(), 0, 0);
    }

    /**
     * Reorders characters of getDevId(), so the id needs at least 7 characters or substring
     * throws. Example: 'abcdefg' gives 'cgbcedf', and nine zeros then make 16 characters.
     */
    public final String buildKeyId() {
        String keyIdInDevice = getDevId();
        StringBuffer sb = new StringBuffer();

        String kd = keyIdInDevice;
        sb.append(kd.substring(2, 3));
        sb.append(kd.substring(6, 7));
        sb.append(kd.substring(1, 3));
        sb.append(kd.substring(4, 5));
        sb.append(kd.substring(3, 4));
        sb.append(kd.substring(5, 6));
        sb.append("000000000");
        return sb.toString();
    }

    /**
     * Sends keyId as it stands, so this must follow buildQrPayload. The start and end strings go
     * out exactly as stored in tempPasswd, and EffectTimes takes ValidNum.
     */
    public final void uploadTempQrCode() {
        pendingCmd = "TempQrCode";
        ElsysCmdBean cmd = new ElsysCmdBean();

        SetTemporaryQrCodeBean vs = new SetTemporaryQrCodeBean();

        vs.setType("TempQrCode");
        vs.setKeyName(tempPasswd.Guestname);
        vs.setKeyId(keyId);
        vs.setStartTime(tempPasswd.StartTime);
        vs.setEndTime(tempPasswd.EndTime);
        vs.setEffectTimes(tempPasswd.ValidNum);

        cmd.setCmd("SetTemporaryQrCode");
        cmd.setContent(vs);

        FunSDK.DevCmdGeneral(getUserId(), getDevId(), 0x0e10, "OPDoorBellLock", 1024,
                5000, HandleConfigData.getSendData("OPDoorBellLock", "0x01", cmd)
                        .getBytes(), 0, 0);

    }

    // The key id is the current local time as yyyyMMddHHmmss
    public final void refreshKeyId() {
        // The id has one-second resolution, so two generations within the same second produce the
        // same key id. MONTH is zero-based, hence the + 1.
        Calendar calendar = Calendar.getInstance();
        keyId = String.format("%04d", calendar.get(Calendar.YEAR))
                + String.format("%02d", calendar.get(Calendar.MONTH) + 1)
                + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))
                + String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY))
                + String.format("%02d", calendar.get(Calendar.MINUTE))
                + String.format("%02d", calendar.get(Calendar.SECOND));
    }

    public final void initViews() {
        titleBar = (XTitleBar) findViewById(R.id.xtb_guest_title);
        qrImageView = (ImageView) findViewById(R.id.iv_barcode);
        generateButton = (BtnColorBK) findViewById(R.id.bcbk_generate);
        generateButton.setOnClickListener(this);
        shareButton = (BtnColorBK) findViewById(R.id.bcbk_share);
        shareButton.setOnClickListener(this);
        validTimeLayout = (LinearLayout) findViewById(R.id.valid_time_ll);
        invalidTimeLayout = (LinearLayout) findViewById(R.id.invalid_time_ll);
        validTimeView = (TextView) findViewById(R.id.valid_time);
        invalidTimeView = (TextView) findViewById(R.id.invalid_time);
        validCountEdit = (EditText) findViewById(R.id.valid_count);
        guestNameEdit = (EditText) findViewById(R.id.guest_name);

        validTimeLayout.setOnClickListener(this);
        invalidTimeLayout.setOnClickListener(this);

        // setFlags replaces all paint flags with underline only, which is why anti-aliasing is
        // switched back on just after.
        validTimeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        invalidTimeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        validTimeView.getPaint().setAntiAlias(true);
        invalidTimeView.getPaint().setAntiAlias(true);

        // One dialog instance serves both the start and end pickers. setMode, called before each
        // show, selects which one.
        datePicker = new DateNumberPickDialog();
        datePicker.setListener(dateSetListener);


        // The watchers are attached before initDefaultValues sets the texts. Those setText calls
        // therefore run the watchers, which write the same defaults into tempPasswd.
        validCountEdit.addTextChangedListener(validCountWatcher);
        guestNameEdit.addTextChangedListener(guestNameWatcher);

        logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);

        titleBar.setLeftClick(() -> finish());

        // The right title action asks the device for its stored temporary QR codes.
        titleBar.setRightTvClick(() -> requestQrCode());


    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guestkey);
        // tempPasswd must exist before initViews attaches watchers that write to it.
        // initDefaultValues needs the views that initViews binds.
        tempPasswd = new DoorLockBean.TempPasswdBean();
        initViews();
        initDefaultValues(tempPasswd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStateChanged(int resId) {
        switch (resId) {
            case R.id.valid_time_ll: {
                // isAdded keeps the shared dialog from being shown twice on quick repeated taps.
                if (datePicker.isAdded()) return;

                datePicker.setMode(0);
                // The first five values parsed from StartTime preset the picker's selection.
                int[] timeArray = TimeUtils.parseDateTime(tempPasswd.StartTime);
                datePicker.setSelection(timeArray[0], timeArray[1], timeArray[2], timeArray[3], timeArray[4]);
                datePicker.show(getSupportFragmentManager(), "numberPickDialog");
                break;
            }

            case R.id.invalid_time_ll: {
                if (datePicker.isAdded()) return;

                datePicker.setMode(1);
                int[] timeArray = TimeUtils.parseDateTime(tempPasswd.EndTime);
                datePicker.setSelection(timeArray[0], timeArray[1], timeArray[2], timeArray[3], timeArray[4]);
                datePicker.show(getSupportFragmentManager(), "numberPickDialog");
                break;
            }

            case R.id.bcbk_generate: {
                String encyptQRData = null;
                try {
                    // buildQrPayload refreshes keyId here, before uploadTempQrCode reads it, so
                    // the QR code and the device record share one key id.
                    encyptQRData = AesUtil.encryptAesCbc(buildKeyId(), "1234567890123456", buildQrPayload());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The upload does not depend on encyptQRData, so it is sent whether or not
                // encryption succeeded.
                uploadTempQrCode();
                try {
                    // On WriterException the image view and qrPath keep their earlier values.
                    Bitmap bitmap = BaseActivity.createQrCode(encyptQRData, logoBitmap, BarcodeFormat.QR_CODE, 600);
                    qrImageView.setImageBitmap(bitmap);
                    qrPath = saveBitmap(this, bitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                break;
            }

            case R.id.bcbk_share: {
                shareImage(qrPath);
                break;
            }

            default:
                break;
        }
    }

    public void shareImage(String pathShare) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri;
        // isEmpty covers both a null path from a failed save and the empty qrPath left before any
        // generate. Both share as text/plain with no stream.
        if (!TextUtils.isEmpty(pathShare)) {
            File file = new File(pathShare);
            if (!file.exists() || !file.isFile()) {
                //没有文件
            } else {
                if (Build.VERSION.SDK_INT >= 24) {
                    try {
                        String uriCameraPath = MediaStore.Images.Media.insertImage(this.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
                        uri = uriCameraPath != null ? Uri.parse(uriCameraPath)
                                : FileProvider.getUriForFile(this, ScreenUtil.getPackageName(this) + ".fileProvider", file);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        uri = FileProvider.getUriForFile(this, ScreenUtil.getPackageName(this) + ".fileProvider", file);
                    }
                } else {
                    uri = Uri.fromFile(file);
                }
                //有文件
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "share_soft");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, FunSDK.TS("choose_share_type")));
    }

    @Override
    public void onResult(Permission permissionRequestResult) {

    }

    @Override
    public void onPermissionResult(boolean b, Permission permissionRequestResult) {

    }

    @Override
    public void onPermissionGranted(Permission permissionRequestResult) {

    }

    /**
     * Start is now and end is one hour later (60000 * 60 = 3,600,000 ms). ValidNum defaults to 1
     * and the name to 'Visitante'. This must run after initViews because it also writes the views.
     */
    public void initDefaultValues(DoorLockBean.TempPasswdBean passwd) {
        Calendar calendar = Calendar.getInstance();
        passwd.StartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
        calendar.setTimeInMillis(calendar.getTimeInMillis() + 60000 * 60);
        passwd.EndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
        passwd.ValidNum = 1;
        passwd.Guestname = "Visitante";

        validTimeView.setText(passwd.StartTime);
        invalidTimeView.setText(passwd.EndTime);
        validCountEdit.setText("" + passwd.ValidNum);
        guestNameEdit.setText(passwd.Guestname);
    }

    public String saveBitmap(Context context, Bitmap bitmap) {
        String imagePath = "";
        try {
            //存储的文件路径及名称
            File myCaptureFile = new File(MyApplication.appDataDir + GuestKeySettingActivity.createUuid() + ".jpg");
            if (!myCaptureFile.exists()) {
                myCaptureFile.getParentFile().mkdirs();
                myCaptureFile.createNewFile();
            }

            //输出流
            FileOutputStream bos = new FileOutputStream(myCaptureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();

            // Returns the absolute path, or null when an IOException is caught.
            imagePath = myCaptureFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            imagePath = null;
        }
        return imagePath;
    }

    public DateNumberPickDialog.DateSelectListener dateSetListener = new DateNumberPickDialog.DateSelectListener() {
        @Override
        public void onDateSelected(String yearSelected, String monthSelected, String daySelected, String hourSelected, String minuteSelected, int index) {
            // Index 0 updates the start and 1 the end, the same values onStateChanged passes to
            // setMode. Any other index is ignored.
            if (index == 0) {
                // The stored string is what uploadTempQrCode sends and what parseDateTime reads
                // the next time the picker opens.
                tempPasswd.StartTime = TimeUtils.joinDateTimeParts(true, new String[]{yearSelected, monthSelected, daySelected, hourSelected, minuteSelected});
                validTimeView.setText(tempPasswd.StartTime);
            } else if (index == 1) {
                tempPasswd.EndTime = TimeUtils.joinDateTimeParts(true, new String[]{yearSelected, monthSelected, daySelected, hourSelected, minuteSelected});
                invalidTimeView.setText(tempPasswd.EndTime);
            }
        }
    };

}
