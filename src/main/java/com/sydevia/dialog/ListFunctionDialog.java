/*
 * Shows a per-device action menu (arming toggle, barcode, messages, settings, cloud, share,
 * delete, close) and routes each button to an ActionListener with the stored device index. Callers
 * set the device index, armed state, control visibility, barcode support and cloud state before
 * the view is created, because onCreateView reads these flags once to build the layout.
 * queryCloudService may finish later; its callback stores the new cloud state and repaints the
 * cloud button if the view is attached. Delete goes through a confirm dialog before onDelete is
 * called.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;

import app.base.BaseActivity;
import app.device.AppDataManager;
import alarm.dialog.DialogUtils;
import app.util.DeviceUtils;
import app.devicelist.CloudCallback;
import app.devicelist.CloudServiceManager;

import java.util.Map;

public class ListFunctionDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Stored in onAttach and used for inflation, package metadata, resources, the delete confirm
     * dialog and finding the focused view.
     */
    private Activity activity;
    private View rootView;
    /**
     * Index passed to AppDataManager.getDeviceByIndex and to every ActionListener callback.
     */
    private int deviceId = 0;
    private boolean alarmArmed = false;
    private boolean controlsVisible = true;
    private boolean barcodeEnabled = true;
    /**
     * Cloud status code: -1 or 0 hides the cloud button, 1, 2 and 3 show it in different colors;
     * read by onCreateView and updated by queryCloudService.
     */
    private int cloudState = -1;

    private ActionListener actionListener;

    public void dismiss() {
        super.dismiss();
    }

    /**
     * 设置已布防
     */
    public void setAlarmArmed(boolean alarmArmed) {
        this.alarmArmed = alarmArmed;
    }

    /**
     * 设置布防按钮是否显示
     */
    public void setControlsVisible(boolean controlsVisible) {
        this.controlsVisible = controlsVisible;
    }

    /**
     * 刷新分享按钮显示与否
     */
    private void refreshShareButton() {
        // Does nothing until the view exists and the fragment is added, since it looks up views
        // and device data for them.
        if (null == rootView || !isAdded())
            return;
        SDBDeviceInfo devInfo = AppDataManager.getInstance().getDeviceByIndex(deviceId);
        if (null != devInfo) {
            // Shared devices hide the share button; others show it.
            rootView.findViewById(R.id.dev_share).setVisibility(devInfo.isSharedDev() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 刷新云服务状态
     */
    private void refreshCloudState(int cs) {
        if (null == rootView || !isAdded())
            return;
        TextView cloudView = (TextView) rootView.findViewById(R.id.dev_cloud);
        View cloudLine = rootView.findViewById(R.id.line_cloud);

        // Values outside -1 to 3 leave the cloud views unchanged.
        switch (cs) {
            case -1:
            case 0: {
                cloudView.setVisibility(View.GONE);
                cloudLine.setVisibility(View.GONE);
            }
            break;
            case 1: {
                cloudLine.setVisibility(View.VISIBLE);
                cloudView.setVisibility(View.VISIBLE);
                cloudView.setTextColor(getResources().getColor(R.color.theme_color));
            }
            break;
            case 2: {
                cloudLine.setVisibility(View.VISIBLE);
                cloudView.setVisibility(View.VISIBLE);
                cloudView.setTextColor(getResources().getColor(R.color.warning_orange));
            }
            break;
            case 3: {
                cloudLine.setVisibility(View.VISIBLE);
                cloudView.setVisibility(View.VISIBLE);
                cloudView.setTextColor(getResources().getColor(R.color.menu_text_color));
            }
            break;
        }
    }

    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
    }

    /**
     * 设置功能对象id
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Every button, close included, is ignored while no action listener is set; otherwise the
     * dialog is dismissed before the callback runs.
     */
    public void onClick(View v) {
        if (null != actionListener) {
            switch (v.getId()) {
                case R.id.close:
                    dismiss();
                    break;

                case R.id.dev_look_home:
                    dismiss();
                    actionListener.onLookHome(deviceId);
                    break;

                case R.id.dev_barcode:
                    dismiss();
                    actionListener.onBarcode(deviceId);
                    break;

                case R.id.dev_mess:
                    dismiss();
                    actionListener.onMessage(deviceId);
                    break;

                case R.id.dev_set:
                    dismiss();
                    actionListener.onSettings(deviceId);
                    break;

                case R.id.dev_cloud:
                    dismiss();
                    actionListener.onCloud(deviceId);
                    break;

                case R.id.dev_share:
                    dismiss();
                    actionListener.onShare(deviceId);
                    break;

                case R.id.dev_delete:
                    dismiss();
                    // The confirm dialog is shown on the activity because this dialog is already
                    // dismissed; onDelete runs only when the user confirms.
                    DialogUtils.showConfirmAndCancel(activity, FunSDK.TS("Delete_dev_tip"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionListener.onDelete(deviceId);
                        }
                    }, null, false);
                    break;
            }
        }
    }

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SimpleDialog);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated through the activity's inflater rather than the one passed in, with no parent.
        rootView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_function_dialog, null);

        rootView.findViewById(R.id.dev_delete).setOnClickListener(this);
        rootView.findViewById(R.id.dev_look_home).setOnClickListener(this);
        rootView.findViewById(R.id.dev_mess).setOnClickListener(this);
        rootView.findViewById(R.id.dev_set).setOnClickListener(this);
        rootView.findViewById(R.id.dev_cloud).setOnClickListener(this);
        rootView.findViewById(R.id.dev_barcode).setOnClickListener(this);
        try {
            // Reads the boolean DEVICE_SHARE_ENABLE from the app's manifest metadata; false hides
            // the share button.
            if (!activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getBoolean("DEVICE_SHARE_ENABLE")) {
                rootView.findViewById(R.id.dev_share).setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The listener is set even when the button is hidden, so it works if refreshShareButton
        // shows it again.
        rootView.findViewById(R.id.dev_share).setOnClickListener(this);
        rootView.findViewById(R.id.close).setOnClickListener(this);
        // Translation is applied to the layoutRoot group, or to the focused window's top view when
        // that id is absent.
        BaseActivity.translateViews(findRootGroup(rootView));
        // The default text colors are kept so the unarmed state can restore them.
        ColorStateList othersFunctionList = ((TextView) rootView.findViewById(R.id.dev_look_home)).getTextColors();
        // When armed, the button offers disarming in the theme color; otherwise it offers arming
        // in the default colors.
        if (alarmArmed) {
            ((TextView) rootView.findViewById(R.id.dev_look_home)).setText(FunSDK.TS("Alarm_Disarming"));
            ((TextView) rootView.findViewById(R.id.dev_look_home)).setTextColor(activity.getResources().getColor(R.color.theme_color));
        } else {
            ((TextView) rootView.findViewById(R.id.dev_look_home)).setText(FunSDK.TS("Alarm_Arming"));
            ((TextView) rootView.findViewById(R.id.dev_look_home)).setTextColor(othersFunctionList);
        }

        if (barcodeEnabled) {
            ((TextView) rootView.findViewById(R.id.dev_barcode)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) rootView.findViewById(R.id.dev_barcode)).setVisibility(View.GONE);
        }

        // Hides or shows the arming button together with the view with id hide.
        if (controlsVisible) {
            ((TextView) rootView.findViewById(R.id.dev_look_home)).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.hide).setVisibility(View.VISIBLE);
        } else {
            ((TextView) rootView.findViewById(R.id.dev_look_home)).setVisibility(View.GONE);
            rootView.findViewById(R.id.hide).setVisibility(View.GONE);
        }
        // Applied here so a cloud state stored before the view existed is shown;
        // refreshShareButton runs after the metadata check, so when device info is found its
        // choice decides the share button.
        refreshCloudState(cloudState);
        refreshShareButton();
        return rootView;
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setActionListener(ActionListener l) {
        actionListener = l;
    }

    /**
     * 根据设备类型刷新二维码按钮是否显示
     */
    public void checkShareSupport(String devSn) {
        // Only one device type code enables the barcode button; any other type, or a lookup miss,
        // disables it.
        if (286326836 == AppDataManager.getInstance().getDevType(devSn))
            barcodeEnabled = true;
        else
            barcodeEnabled = false;
    }

    /**
     * Unsupported devices get 0 at once. Otherwise the state is -1 until the callback arrives.
     */
    public void queryCloudService(final Activity activity, String devSn) {
        // Unsupported devices get state 0 at once, hiding the cloud button with no query.
        if (!DeviceUtils.isCloudSupported(activity, devSn)) {
            cloudState = 0;
        } else {
            cloudState = -1;
            // The query asks for the "xmc.service" keys; a null result leaves the state at -1.
            CloudServiceManager.getInstance().queryCloud(activity, devSn, true, new CloudCallback<Map<String, Object>>() {

                @Override
                public void onResult(Map<String, Object> param) {
                    if (null != param) {
                        boolean support = false;
                        if (param.containsKey("xmc.service.support")) {
                            support = (boolean) param.get("xmc.service.support");
                        }
                        boolean enable = false;
                        if (param.containsKey("xmc.service.enable")) {
                            enable = (boolean) param.get("xmc.service.enable");
                        }
                        boolean normal = false;
                        if (param.containsKey("xmc.service.normal")) {
                            normal = (boolean) param.get("xmc.service.normal");
                        }
                        // Priority is normal, then enabled, then supported, e.g. normal false,
                        // enable true, support true gives 2; a missing key counts as false.
                        if (normal) {
                            cloudState = 1;
                        } else if (enable) {
                            cloudState = 2;
                        } else if (support) {
                            cloudState = 3;
                        } else {
                            cloudState = 0;
                        }
                        // If the view is not ready yet, this returns early and onCreateView shows
                        // the stored state later.
                        refreshCloudState(cloudState);
                    }
                }
            }, "xmc.service");
        }
    }

    /**
     * Returns the layoutRoot view when present; otherwise climbs from the activity's focused view
     * to its topmost parent, or returns null when nothing has focus.
     */
    public ViewGroup findRootGroup(View view) {
        ViewGroup root = view.findViewById(R.id.layoutRoot);
        if (null == root) {
            View child = activity.getCurrentFocus();
            if (null != child) {
                ViewParent parent = child.getParent();
                if (null != parent) {
                    root = (ViewGroup) parent;
                    // Each parent up the chain is cast to ViewGroup, so the last non-null parent
                    // becomes the root.
                    while ((parent = parent.getParent()) != null) {
                        root = (ViewGroup) parent;
                    }
                } else {
                    root = (ViewGroup) child;
                }
            }
        }
        return root;
    }

    /**
     * Every callback receives the device index set by setDeviceId.
     */
    public interface ActionListener {
        void onLookHome(int devEnter);

        void onBarcode(int devEnter);

        void onMessage(int devEnter);

        void onSettings(int devEnter);

        void onCloud(int devEnter);

        void onShare(int devEnter);

        void onDelete(int devEnter);
    }
}
