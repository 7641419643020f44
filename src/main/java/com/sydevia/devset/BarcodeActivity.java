/*
 * Lists a device's temporary QR passes, which arrive as a serialized list in the launching intent,
 * sorted in descending key id order. Tapping an entry builds a text payload from the current
 * device id, the MD5 of its locally stored password and the key id. That payload is run through
 * AesUtil.encryptAesCbc with a code built from the device name, drawn as a QR bitmap in a dialog,
 * saved as a JPEG and offered for sharing. Long-pressing asks for confirmation and sends a delete
 * command to the device. The entry leaves the list only when OnFunSDKResult gets a non-negative
 * reply. The adapter and every handler share the barcodes list, so its indexes must match the list
 * rows.
 */
package com.sydevia.devset;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.elsys.DeleteTemporaryQrCodeBean;
import com.lib.sdk.bean.elsys.ElsysCmdBean;
import com.lib.sdk.bean.elsys.SetTemporaryQrCodeBean;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.sydevia.entity.dataBarcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import app.util.ScreenUtil;
import com.tbruyelle.rxpermissions2.Permission;
import app.doorbell.wake.AesUtil;
import app.ui.adapter.GuestPassAdapter;
import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.base.PermissionActivity;
import app.device.AppDataManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/*******************
 * 功能描述：点击二维码列表的响应时间，二维码放大弹出
 *
 **********************/

public class BarcodeActivity extends PermissionActivity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    private XTitleBar titleBar;
    private Bitmap logoBitmap;
    private ListView listView;
    /**
     * Holds the path of the QR image rendered last. Each item tap overwrites it, and the dialog's
     * share label reads it at click time.
     */
    private String shareImagePath = "";
    private GuestPassAdapter adapter;
    /**
     * Backing list of the adapter; entry i is shown in row i, and deletions index into it by
     * position.
     */
    private List<dataBarcode> barcodes;

    /**
     * Gives each saved QR image a unique file name in saveBitmap.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Rebuilds the device name from its characters at indexes 2, 6, 1, 2, 4, 3 and 5, in that
     * order, then pads with nine zeros to 16 characters; index 0 is never used. For example,
     * "ABCDEFG" gives "CGBCEDF000000000". A name shorter than seven characters throws
     * StringIndexOutOfBoundsException.
     */
    private String getDeviceCode() {
        String identify = getDeviceName();
        StringBuilder id = new StringBuilder();
        int identifyLen = 7;
        id.append(identify.substring(identifyLen - 5, identifyLen - 4));
        id.append(identify.substring(identifyLen - 1, identifyLen));
        id.append(identify.substring(identifyLen - 6, identifyLen - 4));
        id.append(identify.substring(identifyLen - 3, identifyLen - 2));
        id.append(identify.substring(identifyLen - 4, identifyLen - 3));
        id.append(identify.substring(identifyLen - 2, identifyLen - 1));
        id.append("000000000");
        return id.toString();
    }

    /**
     * Sorts the caller's list in place, then appends to barcodes, which must already exist.
     */
    private void loadBarcodes(List<SetTemporaryQrCodeBean> dataList) {
        Collections.sort(dataList, new SetTemporaryQrCodeComparator());
        for (int i = 0; i < dataList.size(); i++) {
            SetTemporaryQrCodeBean bean = dataList.get(i);
            dataBarcode barcode = new dataBarcode(bean.getKeyId(), bean.getKeyName(),
                    bean.getStartTime(), bean.getEndTime(), bean.getEffectTimes());
            barcodes.add(barcode);
        }
    }

    /**
     * Reverses the natural String order of key ids, so "b" sorts before "a". A null key id throws
     * NullPointerException.
     */
    public class SetTemporaryQrCodeComparator implements Comparator<SetTemporaryQrCodeBean> {
        @Override
        public int compare(SetTemporaryQrCodeBean o1, SetTemporaryQrCodeBean o2) {
            String str1 = o1.getKeyId();
            String str2 = o2.getKeyId();
            if (str1.compareTo(str2) == 0) {
                return 0;
            } else if (str1.compareTo(str2) < 0) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BarcodeActivity.this);
        LayoutInflater inflater = LayoutInflater.from(BarcodeActivity.this);
        View dialogLayout = inflater.inflate(R.layout.barcode_dialog, null);

        final ImageView iv_barcode = (ImageView) dialogLayout.findViewById(R.id.iv_barcode);
        TextView tv_barcode = (TextView) dialogLayout.findViewById(R.id.tv_barcode);
        tv_barcode.setText(FunSDK.TS("menu_share"));
        // The logo is decoded again on every tap and passed to createQrCode along with the
        // payload.
        logoBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);

        String barcodePass = barcodes.get(position).getKeyId();
        String qrContent = buildQrContent(barcodePass);
        Bitmap bitmap = null;
        String deviceCode = getDeviceCode();
        // The 16-character device code from getDeviceCode is one of the inputs to the cipher call.
        String codeBarcodePass = AesUtil.encryptAesCbc(deviceCode, "1234567890123456", qrContent);
        try {
            // The size is 600. If encoding fails, the exception is only printed and bitmap stays
            // null.
            bitmap = BaseActivity.createQrCode(codeBarcodePass, logoBitmap, BarcodeFormat.QR_CODE, 600);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        iv_barcode.setImageBitmap(bitmap);
        shareImagePath = saveBitmap(this, bitmap);
        // The lambda reads the field when it runs, so it shares the image saved by the latest tap.
        tv_barcode.setOnClickListener(v1 -> shareImage(shareImagePath));
        builder.setView(dialogLayout);
        builder.show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BarcodeActivity.this);
        builder.setMessage(FunSDK.TS("Be_Sure_To_Delete"));
        builder.setPositiveButton(FunSDK.TS("ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The item goes when the lock confirms the deletion (OnFunSDKResult).
                deleteTemporaryCode(barcodes.get(position).getKeyId(), position);
            }
        });
        builder.setNegativeButton(FunSDK.TS("cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        // Only the two buttons can close the prompt, so a stray touch cannot skip the decision.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return true;
    }

    /**
     * Wraps the key id in a DeleteTemporaryQrCode command and sends it through the OPDoorBellLock
     * channel of the device handle. The row position goes as the last argument. OnFunSDKResult
     * later removes the barcodes entry at msgContent.seq.
     */
    public void deleteTemporaryCode(String keyId, int position) {
        ElsysCmdBean elsysCmd = new ElsysCmdBean();
        DeleteTemporaryQrCodeBean bean = new DeleteTemporaryQrCodeBean();
        bean.setKeyId(keyId);
        elsysCmd.setCmd("DeleteTemporaryQrCode");
        elsysCmd.setContent(bean);
        String cmdBody = HandleConfigData.getSendData("OPDoorBellLock", "0x01", elsysCmd);
        FunSDK.DevCmdGeneral(this.obtainDeviceHandle(), getDeviceName(), 3600,
                "OPDoorBellLock", 1024, 5000, cmdBody.getBytes(), 0, position);
    }

    /**
     * Builds "XM:T;<devId>;<md5>;<keyId>". For example, device "abc" and key "k1" give
     * "XM:T;abc;<md5 of its password>;k1".
     */
    public String buildQrContent(String keyId){
        String devId = AppDataManager.getInstance().currentDevId;
        String devPassword = FunSDK.DevMD5Encrypt(FunSDK.DevGetLocalPwd(devId));

        return new StringBuffer()
                .append("XM:")
                .append("T").append(";")
                .append(devId).append(";")
                .append(devPassword).append(";")
                .append(keyId).toString();
    }

    /**
     * A null path sends a text/plain intent with no attachment. From Android N on, the image is
     * first inserted into MediaStore. If that returns null or throws, a FileProvider URI under the
     * package name plus ".fileProvider" is used instead. Older versions share a plain file URI.
     */
    public void shareImage(String shareImagePath) {
        Intent imageIntent = new Intent(Intent.ACTION_SEND);
        if (null != shareImagePath) {
            File file = new File(shareImagePath);
            if (file.exists() && file.isFile()) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        String inserted = MediaStore.Images.Media.insertImage(this.getContentResolver(),
                                file.getAbsolutePath(), file.getName(), null);
                        uri = inserted != null ? Uri.parse(inserted)
                                : FileProvider.getUriForFile(this, ScreenUtil.getPackageName(this) + ".fileProvider", file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // 7.0 FileProvider
                        uri = FileProvider.getUriForFile(this, ScreenUtil.getPackageName(this) + ".fileProvider", file);
                    }
                } else {
                    uri = Uri.fromFile(file);
                }
                imageIntent.setType("image/*");
                imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            imageIntent.setType("text/plain");
        }
        imageIntent.putExtra(Intent.EXTRA_SUBJECT, "share_soft");
        // NEW_TASK lets the chooser start even when the caller is not a foreground activity
        // context.
        imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(imageIntent, FunSDK.TS("choose_share_type")));
    }


    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_barcode);

        // A raw cast of the intent extra. Its items are used as SetTemporaryQrCodeBean in
        // loadBarcodes, so other element types fail there.
        List dataList = (List) getIntent().getSerializableExtra("dataList");
        barcodes = new ArrayList<dataBarcode>();
        if (barcodes != null)
            barcodes.clear();

        if(dataList != null) {
            loadBarcodes(dataList);
            Toast.makeText(this, FunSDK.TS("get_success"), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, FunSDK.TS("request_data_error"), Toast.LENGTH_LONG).show();
        }

        // The adapter keeps the barcodes list itself. Later removals show up after
        // notifyDataSetChanged.
        adapter = new GuestPassAdapter(this, R.layout.item_barcode, barcodes);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);

        titleBar = (XTitleBar) findViewById(R.id.xtb_data_title);
        titleBar.setLeftClick(() -> BarcodeActivity.this.finish());
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Only replies with code 5131 are handled. A negative arg1 is an error shown through
        // ErrorCodeManager, and the list is left unchanged.
        if (msg.what == 5131) {
            if (msg.arg1 < 0) {
                ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            } else {
                // msgContent.seq is read as the row position sent in deleteTemporaryCode.
                barcodes.remove(msgContent.seq);
                adapter.notifyDataSetChanged();
                showToastText("Delete_S");
            }
        }
        return 0;
    }

    @Override
    public void onStateChanged(int state) {

    }

    private void showToastText(String info) {
        Toast.makeText(this, FunSDK.TS(info), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionGranted(Permission permissionRequestResult) {

    }

    /**
     * The path is appDataDir with the UUID and ".jpg" appended directly, with no separator added.
     * Missing parent folders are created. The bitmap is written as JPEG at quality 100. Any
     * IOException returns null instead of a path.
     */
    public String saveBitmap(Context mContext, Bitmap mBitmap) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(MyApplication.appDataDir);
        stringBuilder.append(generateUuid());
        stringBuilder.append(".jpg");
        String pastPath = stringBuilder.toString();
        File imgFile = new File(pastPath);
        if (!imgFile.exists()) {
            try {
                imgFile.getParentFile().mkdirs();
                imgFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        try {
            FileOutputStream stream = new FileOutputStream(imgFile);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return imgFile.getAbsolutePath();
    }

    @Override
    public void onPermissionResult(boolean granted, Permission checkResult) {

    }

    @Override
    public void onResult(Permission permissionRequestResult) {

    }
}
