/*
 * Shows an administrator door-lock key as a QR code and lets the user share it as an image.
 * onSetup creates a TempPasswdBean, binds the views and stamps the bean with the current time and
 * a password from AppDataManager. It then calls generateQrCode, which builds a plain-text payload
 * and encrypts it with AES-CBC, using a string derived from the device id and a fixed 16-character
 * string. The encrypted text is drawn as a QR code over the app logo and saved as a JPEG. The
 * saved path is kept in qrPath for shareImage. SDK results are checked only for errors.
 */
package com.sydevia.devset.doorlock.key;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.elsys.app.elsys.pro.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.mobile.main.MyApplication;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;

import app.base.ErrorCodeManager;
import app.base.PermissionActivity;
import app.base.BaseActivity;
import app.util.ScreenUtil;
import app.device.AppDataManager;
import app.doorbell.wake.AesUtil;
import com.tbruyelle.rxpermissions2.Permission;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class AdminKeySettingActivity extends PermissionActivity implements View.OnClickListener {
    public XTitleBar titleBar;
    public ImageView qrImageView;
    public Bitmap logoBitmap;
    /**
     * Supplies StartTime and Guestname to buildQrPayload. It is created in onSetup before
     * fillTimeRange fills it, so the payload cannot be built any earlier.
     */
    public DoorLockBean.TempPasswdBean tempPasswd;
    public BtnColorBK shareButton;
    /**
     * Absolute path of the last saved QR JPEG. It stays empty until generateQrCode succeeds and
     * becomes null if saving failed.
     */
    public String qrPath = "";


    /**
     * Random UUID string, used only to give each saved JPEG its own file name so repeated saves
     * get distinct files.
     */
    public static String createUuid() {
        String uuid = UUID.randomUUID().toString();
        return uuid;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative arg1 marks a failed request. The error is shown with its message id and code,
        // and no further handling follows.
        if (msg.arg1 < 0) {
            //请求错误，弹出错误码
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }

        switch (msg.what) {

            default:
                break;
        }

        return 0;
    }

    public String buildQrPayload() {
        final String currentDevId = AppDataManager.getInstance().currentDevId;
        String devPwd = FunSDK.DevGetLocalPwd(currentDevId);
        devPwd = FunSDK.DevMD5Encrypt(devPwd);
        final String devPwdToAppend = devPwd;

        // Payload layout: XM:A;<devId>;<MD5 of the local device password>;<start as
        // yyyyMMddHHmmss>;<guest name>.
        StringBuffer sb = new StringBuffer();
        sb.append("XM:").append('A').append(';')
                .append(currentDevId).append(';')
                .append(devPwdToAppend).append(';');
        // Stripping '-', ' ' and ':' turns a 'yyyy-MM-dd HH:mm:ss' StartTime into 14 digits. An
        // empty StartTime falls back to a fixed 14-digit timestamp.
        if (!StringUtils.isStringNULL(tempPasswd.StartTime))
            sb.append(tempPasswd.StartTime.replace("-", "").replace(" ", "").replace(":", ""));
        else
            sb.append("20190101000000");
        sb.append(';').append(tempPasswd.Guestname);

        return sb.toString();
    }

    /**
     * Reorders characters of getDevId(), so the id needs at least 7 characters or substring
     * throws. Example: 'abcdefg' gives c, g, bc, e, d, f = 'cgbcedf', and nine zeros then make 16
     * characters.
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

    public final void generateQrCode() {
        String encyptQRData = null;
        try {
            // buildKeyId() is evaluated before buildQrPayload(). Any exception is printed and
            // encyptQRData stays null.
            encyptQRData = AesUtil.encryptAesCbc(buildKeyId(), "1234567890123456", buildQrPayload());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // On WriterException the image view and qrPath keep their earlier values.
            Bitmap bitmap = BaseActivity.createQrCode(encyptQRData, logoBitmap, BarcodeFormat.QR_CODE, 600);
            qrImageView.setImageBitmap(bitmap);
            qrPath = saveBitmap(this, bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    public final void initViews() {
        titleBar = (XTitleBar) findViewById(R.id.xtb_my_title);
        qrImageView = (ImageView) findViewById(R.id.iv_barcode);
        shareButton = (BtnColorBK) findViewById(R.id.bcbk_share);
        shareButton.setOnClickListener(this);
        // Decoded once here and reused by generateQrCode as the overlay on the QR image.
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);

        titleBar.setLeftClick(() -> finish());
    }


    @Override
    public void onSetup(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views. tempPasswd and its times must
        // exist before generateQrCode reads them.
        setContentView(R.layout.activity_mykey);
        tempPasswd = new DoorLockBean.TempPasswdBean();
        initViews();
        fillTimeRange(tempPasswd);
        generateQrCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStateChanged(int resId) {
        switch (resId) {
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
        // A null path from a failed save shares as text/plain with no stream. A path whose file is
        // missing leaves both the type and the stream unset.
        if (null != pathShare) {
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
     * Start is now and end is 30 minutes later (60000 * 30 = 1,800,000 ms), both as 'yyyy-MM-dd
     * HH:mm:ss'. buildQrPayload does not read EndTime. Guestname is taken from AppDataManager's
     * password.
     */
    public void fillTimeRange(DoorLockBean.TempPasswdBean passwd) {
        Calendar calendar = Calendar.getInstance();
        passwd.StartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
        calendar.setTimeInMillis(calendar.getTimeInMillis() + 60000 * 30);
        passwd.EndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
        passwd.Guestname = AppDataManager.getInstance().getPassword();
    }

    public String saveBitmap(Context context, Bitmap bitmap) {
        String imagePath = "";
        try {
            //存储的文件路径及名称
            File myCaptureFile = new File(MyApplication.appDataDir + AdminKeySettingActivity.createUuid() + ".jpg");
            if (!myCaptureFile.exists()) {
                myCaptureFile.getParentFile().mkdirs();
                myCaptureFile.createNewFile();
            }

            //输出流
            FileOutputStream bos = new FileOutputStream(myCaptureFile);
            // Writes a quality-100 JPEG, then flushes and closes the stream. On IOException the
            // method returns null instead of a path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();


            imagePath = myCaptureFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            imagePath = null;
        }
        return imagePath;
    }

}
