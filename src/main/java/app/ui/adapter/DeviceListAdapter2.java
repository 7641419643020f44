/*
 * Binds each device in a list to a row of an Android ListView, showing its name, snapshot, online
 * or wake state, battery, alarm arming, cloud service and sharing status. getView inflates or
 * reuses a row and its ViewHolder, then runs the binding steps in a fixed order: positions, click
 * listeners, tags, sharing state, main content, cloud state. Button taps are turned into numeric
 * action codes sent to the base adapter's clickListener, and lastClickAction keeps the most recent
 * code. Rows are found again later by their tags: refreshDeviceState uses the position tag and
 * setLightSwitch uses the "light_switch:" tag, so they update one visible row without rebinding
 * the list. Snapshot images load on a background AsyncTask that checks the ImageView's tag so a
 * reused row never shows a stale image.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.main.MyApplication;
import com.ui.controls.BatteryView;
import com.ui.controls.ButtonTouch;
import com.xm.device.idr.view.IDRWeakWaitNoTxtView;
import com.sydevia.activity.share.data.OtherShareDevUserBean;
import com.sydevia.entity.AlarmInfoMapEntity;
import com.sydevia.widget.CustomerRelativeLayout;
import com.sydevia.widget.MyListView;

import app.util.ScreenUtil;
import app.util.SharedPrefs;
import app.device.AppDataManager;
import app.devicelist.XMPushManager;
import app.devicelist.CloudCallback;
import app.devicelist.CloudServiceManager;
import app.gallery.thumbs.ImageGridAdapter;
import app.base.BaseActivity;
import app.idr.alarm.DeviceHandle;
import app.lamp.LampLightManager;
import app.settings.SettingsStore;
import app.util.ByteUtils;
import app.util.DeviceTypeChecker;
import app.util.DeviceUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设备列表适配器
 */
public class DeviceListAdapter2 extends BaseDeviceAdapter {

    /**
     * Read by every binding step through devices.get(position), so it must not change size between
     * getCount and getView; replaced through setDevices.
     */
    public List<SDBDeviceInfo> devices;                        //要显示的设备列表
    /**
     * Starts at -1 until the first tap; afterwards holds the same code last sent to clickListener
     * (0 share, 1 arm, 2 info, 3 settings, 4 cloud, 6 upgrade, 7 light, 8 accept share).
     */
    public int lastClickAction = -1;
    public DisplayMetrics displayMetrics;
    /**
     * Gets one entry for each newly inflated row and is never trimmed here, so it holds every
     * holder ever created, reused or not.
     */
    public List<ViewHolder> holders = new ArrayList<>();

    /**
     * Full display width in pixels, taken once in the constructor and used to size the 16:9
     * preview area of each row.
     */
    public int screenWidth;
    /**
     * Must be set through setStateProvider before an online device of a known type is bound or
     * refreshed, because updateDeviceState and refreshDeviceState call it without a null check.
     */
    public DeviceStateProvider stateProvider;                          //获取设备状态的接口
    /**
     * May stay null; updateLightSwitch then sets only the button's visibility and not its on or
     * off value.
     */
    public LampLightManager lightSwitchStore;

    /**
     * The activity and list view go to the base adapter's fields; the list is kept by reference,
     * not copied.
     */
    public DeviceListAdapter2(Activity activity, MyListView lv_list, List<SDBDeviceInfo> devices) {
        this.activity = activity;
        this.devices = devices;
        this.listView = lv_list;

        // Measured once, so a later rotation or resize does not change screenWidth unless a new
        // adapter is built.
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
    }

    // 绑定视图按钮事件监听器
    public final void bindClickListeners(ViewHolder holder, int position) {
        // 共享按钮
        holder.shareButton.setOnClick((v, p) -> {
            // Each handler records its code before calling the listener, so lastClickAction is
            // updated even when no listener is set.
            lastClickAction = 0;
            if (clickListener != null) {
                // p is the position that setViewPositions stored on the button, so a reused row
                // reports the device it shows now.
                clickListener.onResult(0, p);
            }
        });
        // 布防/撤防
        holder.alarmLayout.setOnClick((v, p) -> {
            lastClickAction = 1;
            if (clickListener != null) {
                clickListener.onResult(1, p);
            }
        });
        // 信息按钮
        holder.infoButton.setOnClick((v, p) -> {
            lastClickAction = 2;
            if (clickListener != null) {
                clickListener.onResult(2, p);
            }
        });
        // 升级按钮
        holder.upgradeButton.setOnClick((v, p) -> {
            lastClickAction = 6;
            if (clickListener != null) {
                clickListener.onResult(6, p);
            }
        });
        // 设置按钮
        holder.settingButton.setOnClick((v, p) -> {
            lastClickAction = 3;
            if (clickListener != null) {
                clickListener.onResult(3, p);
            }
        });
        // 云信息状态
        holder.cloudStateLayout.setOnClickListener(v -> {
            // The cloud layout is a plain LinearLayout without a stored position, so this handler
            // captures the position argument instead; since it is rebound on every getView, a
            // reused row still reports its current device.
            lastClickAction = 4;
            if (clickListener != null) {
                clickListener.onResult(4, position);
            }
        });
        // 照明灯按钮
        holder.lightSwitchButton.setOnClick((v, p) -> {
            lastClickAction = 7;
            if (clickListener != null) {
                clickListener.onResult(7, p);
            }
        });
        // 分享状态按钮
        holder.enableButton.setOnClick((v, p) -> {
            lastClickAction = 8;
            if (clickListener != null) {
                clickListener.onResult(8, p);
            }
        });
    }

    // 设置各视图的位置标识
    public final void setViewPositions(ViewHolder holder, int position) {
        // Must run on each bind because rows are reused; without it a tap would report the
        // position of the row's previous device.
        holder.shareButton.setPosition(position);
        holder.alarmLayout.setPosition(position);
        holder.infoButton.setPosition(position);
        holder.upgradeButton.setPosition(position);
        holder.settingButton.setPosition(position);
        holder.lightSwitchButton.setPosition(position);
        holder.enableButton.setPosition(position);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty so the ListView shows no rows instead of failing.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list gives null; otherwise an out-of-range position throws from the list.
        return devices == null ? null : devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row looks up its children; a reused row takes its holder back from
        // the Integer.MAX_VALUE key.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_device_list, parent, false);
            holder = new ViewHolder();
            holder.layoutRoot = convertView.findViewById(R.id.layoutRoot);
            holder.itemView = convertView.findViewById(R.id.rl_item_view);
            BaseActivity.translateViews((ViewGroup) convertView);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageview);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.state_tv);
            ImageView playBtn = (ImageView) convertView.findViewById(R.id.play);

            holder.shareButton = (ButtonTouch) convertView.findViewById(R.id.dev_share);
            holder.alarmCheckBox = (CheckBox) convertView.findViewById(R.id.dev_mode);
            holder.infoButton = (ButtonTouch) convertView.findViewById(R.id.dev_mess);
            holder.upgradeButton = (ButtonTouch) convertView.findViewById(R.id.dev_upgrade);
            holder.settingButton = (ButtonTouch) convertView.findViewById(R.id.dev_set);
            holder.alarmLayout = (CustomerRelativeLayout) convertView.findViewById(R.id.dev_mode_rl);
            holder.batteryView = (BatteryView) convertView.findViewById(R.id.batteryView);
            holder.wakeAnimView = (IDRWeakWaitNoTxtView) convertView.findViewById(R.id.idrAnimView);
            holder.fishEyeCover = (ImageView) convertView.findViewById(R.id.fish_eye_cover);
            holder.cloudStateLayout = (LinearLayout) convertView.findViewById(R.id.cloud_state_ll);
            holder.cloudStateIcon = (ImageView) convertView.findViewById(R.id.cloud_state_img);
            holder.cloudStateText = (TextView) convertView.findViewById(R.id.cloud_state_tv);
            holder.cloudRedTip = (ImageView) convertView.findViewById(R.id.cloud_red_tip);
            holder.lightSwitchButton = (ButtonTouch) convertView.findViewById(R.id.bt_dev_list_light_switch);
            holder.enableButton = convertView.findViewById(R.id.btn_wnd_enable);
            holder.shareStateText = convertView.findViewById(R.id.tv_main_dev_list_share_state);
            holder.contentLayout = (ViewGroup) convertView.findViewById(R.id.dev_ll);
            // Kept so that device types without center-crop can restore the scale type set in the
            // layout after a reused row was cropped.
            holder.defaultScaleType = holder.thumbnail.getScaleType();
            // The holder uses a keyed tag because the plain tag is replaced on every bind with the
            // row position.
            convertView.setTag(Integer.MAX_VALUE, holder);
            holders.add(holder);
        } else {
            holder = (ViewHolder) convertView.getTag(Integer.MAX_VALUE);
        }
        // refreshDeviceState finds a visible row by this tag through findViewWithTag, so it must
        // be the current position and not the old one.
        convertView.setTag(position);

        // The device id is the MAC bytes turned into a string; it builds the tags, the snapshot
        // path and the cloud and alarm lookups.
        String deviceId = ByteUtils.bytesToString(devices.get(position).st_0_Devmac);

        //设置按钮位置
        setViewPositions(holder, position);
        //添加按钮点击监听
        bindClickListeners(holder, position);
        //设置按钮tag
        setViewTags(holder, deviceId, position);
        // Runs before bindDeviceViews, so the meta-data check there can still hide the share
        // button that this step makes visible for a device that is not shared.
        updateSharedState(holder, convertView, position);
        //设置视图内容
        bindDeviceViews(holder, deviceId, position);
        //加载云服务状态
        loadCloudState(holder, deviceId);

        // The fade is played only while the base adapter's position field is zero or more.
        if (this.position >= 0) {
            playAlphaAnimation(convertView);
        }

        // The first child of the item view is forced to 16:9 at full width; for a 1080-pixel
        // screen the height is 1080 * 9 / 16 = 607 after integer division.
        ViewGroup.LayoutParams lp = holder.itemView.getChildAt(0).getLayoutParams();
        if (lp != null && screenWidth > 0) {
            lp.width = screenWidth;
            lp.height = screenWidth * 9 / 16;
        }
        holder.itemView.requestLayout();
        holder.layoutRoot.requestLayout();
        // Sent on every bind, so scrolling a device into view again repeats the motion
        // configuration query for it.
        clickListener2.queryMotionConfig(deviceId);

        // Like the cloud state, the cloud alarm state is requested again on every bind.
        loadCloudAlarmState(deviceId, position);

        return convertView;
    }

    public final void updateSharedState(ViewHolder holder, View convertView, int position) {
        // A newly inflated row has width 0 before layout, so the first bind of every new row skips
        // the sharing step and asks the whole list to rebind 500 ms later; the check runs before
        // the null checks below.
        if (convertView.getWidth() == 0){
            // 视图尚未完成布局，稍后刷新
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> notifyDataSetChanged(), 500);
            return;
        }
        // 设备共享信息
        if (holder == null || convertView == null || devices == null || devices.isEmpty()) {
            return;
        }
        // A position past the end leaves the sharing views as the previous device left them.
        if (position < devices.size()) {
            SDBDeviceInfo sdbDeviceInfo = devices.get(position);
            // Shared devices hide the share button; the text and the accept button then follow the
            // share state.
            if (sdbDeviceInfo != null && sdbDeviceInfo.isSharedDev()) {
                holder.shareButton.setVisibility(View.GONE);
                OtherShareDevUserBean otherShareDevUserBean = sdbDeviceInfo.getOtherShareDevUserBean();
                StringBuffer shareState = new StringBuffer();
                // 0 means not accepted yet and 2 means rejected, and both show the accept button;
                // 1 means accepted and hides it. Any other value leaves the text empty and the
                // button's visibility unchanged.
                switch (otherShareDevUserBean.getShareState()) {
                    // 未接受分享
                    case 0:
                        shareState.append(FunSDK.TS("TR_Shared_Click_Accpet_Share"));
                        holder.enableButton.setVisibility(View.VISIBLE);
                        break;
                    // 同意
                    case 1:
                        shareState.append(FunSDK.TS("TR_Other_Share"));
                        holder.enableButton.setVisibility(View.GONE);
                        break;
                    // 拒绝
                    case 2:
                        shareState.append(FunSDK.TS("TR_Shared_Reject"));
                        holder.enableButton.setVisibility(View.VISIBLE);
                        break;
                }
                // A visible accept button is sized to the same 16:9 area as the preview so that it
                // covers it.
                if (holder.enableButton.getVisibility() == View.VISIBLE) {
                    ViewGroup.LayoutParams layoutParams = holder.enableButton.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = this.screenWidth;
                        layoutParams.height = this.screenWidth * 9 / 16;
                    }
                }
                holder.shareStateText.setText(shareState.toString());
            } else {
                // 其他视图恢复
                holder.enableButton.setVisibility(View.GONE);
                holder.shareStateText.setText("");
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.shareButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void setViewTags(ViewHolder holder, String deviceId, int position) {
        // Each tag joins a prefix with the device id, e.g. "share:" and id abc give "share:abc";
        // setLightSwitch looks up the "light_switch:" form, so that prefix must stay the same in
        // both places.
        holder.shareButton.setTag(String.format("share:%s", deviceId));
        holder.alarmCheckBox.setTag(String.format("alarm:%s", deviceId));
        holder.infoButton.setTag(String.format("info:%s", deviceId));
        holder.upgradeButton.setTag(String.format("upgrade:%s", deviceId));
        holder.settingButton.setTag(String.format("setting:%s", deviceId));
        // This position tag is replaced by the snapshot path when ImageLoadTask is built, which
        // happens whenever the device id passes the check in bindDeviceViews.
        holder.thumbnail.setTag(position);
        holder.stateIcon.setTag(String.format("dev_state:%s", deviceId));
        holder.cloudStateLayout.setTag(String.format("cloud:%s", deviceId));
        holder.lightSwitchButton.setTag(String.format("light_switch:%s", deviceId));
    }

    public final void bindDeviceViews(ViewHolder holder, String deviceId, int position) {
        // 是否可升级
        boolean isShowUpgrade = devices.get(position).isUpgrade;
        // 是否显示红点
        boolean isShowPushRedTip = XMPushManager.isPushEnabled(activity, deviceId);
        // The info button's red dot follows the push state from XMPushManager; the upgrade
        // button's dot follows the device's isUpgrade flag.
        holder.infoButton.setShowRightTopRedTip(isShowPushRedTip);
        holder.upgradeButton.setShowRightTopRedTip(isShowUpgrade);
        // 显示设备名称
        // 此處顯示解碼
        String displayName =
                devices.get(position).st_1_Devname == null ? deviceId : ByteUtils.bytesToString(ByteUtils.convertCharset(devices.get(position).st_1_Devname, "UTF-8"));
        // The stored name bytes go through a UTF-8 charset conversion before decoding; a null name
        // falls back to the device id.
        holder.nameText.setText(displayName);
        // 设备在线离线图标
        holder.stateIcon.setBackgroundResource(devices.get(position).isOnline ? R.drawable.icon_online : R.drawable.icon_offline);
        // 加载设备截图
        if (!ScreenUtil.isEqual(deviceId, "")) {
            int nType = devices.get(position).st_7_nType;
            // Types 10, 9 and 17 are cropped to fill the preview; every other type gets back the
            // layout's scale type.
            if (nType == 10 || nType == 9 || nType == 17) {
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                holder.thumbnail.setScaleType(holder.defaultScaleType);
            }
            // The snapshot file is named after the device id and the current connect type, e.g. id
            // abc with connect type 0 gives abc_0.jpg in the snapshot directory.
            String filePath = MyApplication.snapshotDir + File.separator + deviceId + "_" + app.device.AppDataManager.getInstance().connectType + ".jpg";
            // The JPEG's Exif header is read to find a fisheye frame; only a software fisheye
            // frame shows the cover, and a missing file or header hides it.
            SDK_FishEyeFrame frame_read = FunSDK.JPGHead_Read_Exif(filePath);
            if (frame_read != null) {
                if (frame_read instanceof SDK_FishEyeFrameSW) {
                    holder.fishEyeCover.setVisibility(View.VISIBLE);
                } else {
                    holder.fishEyeCover.setVisibility(View.GONE);
                }
            } else {
                holder.fishEyeCover.setVisibility(View.GONE);
            }
            // A new task starts on each bind; the tag it sets on the ImageView lets an older task
            // for the same reused view drop its result.
            new ImageLoadTask(activity, holder.thumbnail, filePath).execute();
            holder.thumbnail.setVisibility(View.VISIBLE);
        } else {
            holder.thumbnail.setVisibility(View.GONE);
        }
        // 布防/撤防
        if (app.device.AppDataManager.getInstance().getAlarmMapEntities() != null && devices.get(position).isOnline) {
            holder.alarmCheckBox.setChecked(false);
            holder.alarmCheckBox.setText(FunSDK.TS("Alarm_Arming"));
            // The first entry with a matching device id decides the state; an online device with
            // no matching entry keeps the unchecked default set just above.
            for (AlarmInfoMapEntity entity : app.device.AppDataManager.getInstance().getAlarmMapEntities()) {
                if (deviceId.equals(entity.getDevId())) {
                    if (entity.getAlarmInfo() != null) {
                        holder.alarmCheckBox.setChecked(entity.getAlarmInfo().Enable);
                        if (entity.getAlarmInfo().Enable) {
                            holder.alarmCheckBox.setText(FunSDK.TS("Alarm_Disarming"));
                        } else {
                            holder.alarmCheckBox.setText(FunSDK.TS("Alarm_Arming"));
                        }
                    } else {
                        holder.alarmCheckBox.setChecked(false);
                        holder.alarmCheckBox.setText(FunSDK.TS("Alarm_Arming"));
                    }
                    break;
                }
            }
        } else {
            holder.alarmCheckBox.setText(FunSDK.TS("Alarm_Arming"));
            holder.alarmCheckBox.setChecked(false);
        }

        // Devices of a type SettingsStore.isKnownEvent accepts go through updateDeviceState;
        // others hide the battery and wake view and always show the alarm control.
        if(SettingsStore.isKnownEvent(devices.get(position).st_7_nType)){
            // 刷新通用设备状态信息
            updateDeviceState(holder, position, deviceId);
        }else {
            holder.batteryView.setVisibility(View.GONE);
            holder.alarmLayout.setVisibility(View.VISIBLE);
            if(holder.wakeAnimView!=null){
                holder.wakeAnimView.hide();
            }
        }
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo
                    (activity.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getBoolean gives false when the key is absent, so the share button is hidden
            // unless the manifest meta-data sets DEVICE_SHARE_ENABLE to true.
            boolean shareEnable = appInfo.metaData.getBoolean("DEVICE_SHARE_ENABLE");
            if (!shareEnable) {
                holder.shareButton.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 更新灯状态
        updateLightSwitch(holder, deviceId, devices.get(position).st_7_nType);
    }

    public void clearCloudCache() {
        CloudServiceManager.getInstance().clearCache();
    }

    // 加载云信息
    public final void loadCloudState(ViewHolder holder, String devId) {
        // Devices without cloud support get status 0 at once, with no query.
        if (!DeviceUtils.isCloudSupported(activity, devId)) {
            setCloudStatus(holder, 0);
            return;
        }

        // The callback can arrive after the row was reused; it then writes into whatever device
        // the holder shows at that time.
        CloudServiceManager.getInstance().queryCloud(activity, devId, false, new CloudCallback<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> info) {
                // A null result leaves the cloud views as they were.
                if (info != null) {
                    boolean bSupported = false;
                    if (info.containsKey("xmc.service.support")) {
                        bSupported = (Boolean)info.get("xmc.service.support");
                    }
                    boolean bEnable = false;
                    if (info.containsKey("xmc.service.enable")) {
                        bEnable = (Boolean)info.get("xmc.service.enable");
                    }
                    boolean bNormal = false;
                    if (info.containsKey("xmc.service.normal")) {
                        bNormal = (Boolean)info.get("xmc.service.normal");
                    }

                    // The flags are taken in order normal, enabled, supported: normal gives 1,
                    // enabled but not normal gives 2, only supported gives 3, none gives 0. A
                    // missing key counts as false.
                    if (bNormal) {
                        setCloudStatus(holder, 1);
                    } else {
                        if (bEnable) {
                            setCloudStatus(holder, 2);
                        } else {
                            if (bSupported) {
                                setCloudStatus(holder, 3);
                            } else {
                                setCloudStatus(holder, 0);
                            }
                        }
                    }
                }
            }
        }, "xmc.service");
    }

    // 加灯状态
    public final void updateLightSwitch(ViewHolder holder, String sn, int nType){
        // A null serial number leaves the light button as the previous device left it.
        if(null==sn){
            return;
        }
        if(DeviceTypeChecker.isSpecialType(nType)){
            holder.lightSwitchButton.setVisibility(View.VISIBLE);
        }else{
            holder.lightSwitchButton.setVisibility(View.GONE);
        }
        if(null!= lightSwitchStore){
            // The button value is 1 when the store reports the white light on for this serial
            // number, else 0.
            holder.lightSwitchButton.setValue(this.lightSwitchStore.isWhiteLightOn(sn)?1:0);
        }
    }


    /**
     * Status -1 or 0 hides the cloud row; 1, 2 and 3 show it with their own color and icon; any
     * other value leaves layout, color and icon unchanged.
     */
    public final void setCloudStatus(ViewHolder holder, int nStatus) {
        if (holder == null) {
            return;
        }
        // 隐藏云信息提示
        if (nStatus == -1 || nStatus == 0) {
            holder.cloudStateLayout.setVisibility(View.GONE);
        } else if (nStatus == 1){
            // 当前设备使用中
            holder.cloudStateLayout.setVisibility(View.VISIBLE);
            holder.cloudStateText.setTextColor(activity.getResources().getColor(R.color.theme_color));
            holder.cloudStateIcon.setImageResource(R.drawable.cloud_using);
        } else if (nStatus == 2){
            // 已开通但服务异常
            holder.cloudStateLayout.setVisibility(View.VISIBLE);
            holder.cloudStateText.setTextColor(activity.getResources().getColor(R.color.warning_orange));
            holder.cloudStateIcon.setImageResource(R.drawable.cloud_warning);
        } else if (nStatus == 3){
            // 支持但未开通
            holder.cloudStateLayout.setVisibility(View.VISIBLE);
            holder.cloudStateText.setTextColor(activity.getResources().getColor(R.color.menu_text_color));
            holder.cloudStateIcon.setImageResource(R.drawable.cloud_unsupport);
        }

        // 首次显示云服务时的红点提示
        if (nStatus > 0) {
            boolean isShow = SharedPrefs.getInstance(activity).getBoolean("is_first_show_cloud", true);
            if (isShow) {
                // 显示
                holder.cloudRedTip.setVisibility(View.VISIBLE);
            } else {
                holder.cloudRedTip.setVisibility(View.GONE);
            }
        } else {
            holder.cloudRedTip.setVisibility(View.GONE);
        }
    }

    /**
     * Called only for types SettingsStore.isKnownEvent accepts; types that also pass isWakeEvent
     * hide the wake view, battery and alarm control.
     */
    public final void updateDeviceState(ViewHolder holder, int position, String deviceId) {
        if(SettingsStore.isWakeEvent(devices.get(position).st_7_nType)){
                holder.wakeAnimView.setVisibility(View.GONE);
                holder.batteryView.setVisibility(View.GONE);
                holder.alarmLayout.setVisibility(View.GONE);
        }else {
            holder.alarmLayout.setVisibility(View.VISIBLE);
            // A negative saved power means no value and hides the battery; only its low byte is
            // shown, so a saved 300 shows level 300 & 0xff = 44.
            int lastPower = SettingsStore.getSavePower(holder.batteryView.getContext(), deviceId);
            if (lastPower >= 0) {
                if (devices.get(position).isOnline) {  // 设备在线才展示
                    holder.batteryView.setLevel(lastPower & 0xff);
                    holder.batteryView.setCharging(false);
                    holder.batteryView.setVisibility(View.VISIBLE);
                } else {
                    holder.batteryView.setVisibility(View.GONE);
                }
            } else {
                holder.batteryView.setVisibility(View.GONE);
            }

            // The wake view is tagged with its row position, matching the plain row tag set in
            // getView.
            holder.wakeAnimView.setTag(position);

            if (devices.get(position).isOnline) {
                // Codes 10000 to 10004 each set both the state icon and the wake view; any other
                // code keeps the online icon set in bindDeviceViews and the wake view's previous
                // state.
                switch (stateProvider.getDeviceState(deviceId)){
                    case 10000:  // 唤醒中
                        holder.stateIcon.setBackgroundResource(R.drawable.ic_sleep);
                        holder.wakeAnimView.setState(IDRWeakWaitNoTxtView.WeakState.IDR_AWAKEN);
                        break;
                    case 10001:  // 在线
                        holder.stateIcon.setBackgroundResource(R.drawable.icon_online);
                        holder.wakeAnimView.setState(IDRWeakWaitNoTxtView.WeakState.IDR_WEAK_SUCCESS);
                        break;
                    case 10002: // 唤醒失败
                        holder.stateIcon.setBackgroundResource(R.drawable.ic_sleep);
                        holder.wakeAnimView.setState(IDRWeakWaitNoTxtView.WeakState.IDR_WEAK_FAILURE);
                        break;
                    case 10003: // 休眠
                        // For the sleep code, DeviceHandle.isAwake is checked before isUnWakeUp,
                        // so a device that passes both shows as online.
                        if (DeviceHandle.isAwake(deviceId)) {
                            holder.stateIcon.setBackgroundResource(R.drawable.icon_online);
                            holder.wakeAnimView.setState(IDRWeakWaitNoTxtView.WeakState.IDR_WEAK_SUCCESS);
                        }else if (DeviceHandle.isUnWakeUp(deviceId)) {
                            holder.stateIcon.setBackgroundResource(R.drawable.ico_un_wake_up);
                            holder.wakeAnimView.setState(IDRWeakWaitNoTxtView.WeakState.IDR_UN_WEAK_UP);
                        }else {
                            holder.stateIcon.setBackgroundResource(R.drawable.ic_sleep);
                            holder.wakeAnimView.setState(IDRWeakWaitNoTxtView.WeakState.IDR_SLEEP);
                        }
                        break;
                    case 10004: // 休眠准备中
                        holder.stateIcon.setBackgroundResource(R.drawable.prepare_sleep);
                        holder.wakeAnimView.setState(IDRWeakWaitNoTxtView.WeakState.IDR_SLEEP);
                        break;
                }
            }else {
                // Offline devices keep the offline icon from bindDeviceViews and only move the
                // wake view to its offline state.
                holder.wakeAnimView.setState(IDRWeakWaitNoTxtView.WeakState.IDR_OFF_LINE);
            }
        }
    }

    public void setDevices(List<SDBDeviceInfo> devices) {
        // A null argument keeps the current list, but the list view is still told to rebind.
        if (devices != null) {
            SoftReference<List<SDBDeviceInfo>> lst = new SoftReference<>(devices);
            this.devices = lst.get();
            if (this.devices == null) {
                lst.get().clear();
                this.devices = devices;
            }
        }
        notifyDataSetChanged();
    }

    public void setLightSwitch(String sn, boolean on){
        // Only a row on screen has a view with this tag; for other devices nothing changes here
        // and the next bind reads lightSwitchStore instead.
        ButtonTouch btn = (ButtonTouch)listView.findViewWithTag(String.format("light_switch:%s", sn));
        if(null!=btn){
            btn.setValue(on?1:0);
        }

    }

    public void refreshDeviceState(String devId){
        // A null or empty id and a missing list view both return at once.
        if (TextUtils.isEmpty(devId) || listView == null) {
            return;
        }
        int curPos = -1;
        // The first device whose decoded MAC equals devId is used, with a linear search over the
        // list.
        for (int i = 0; i < devices.size(); ++i) {
            if (ByteUtils.bytesToString(devices.get(i).st_0_Devmac).equals(devId)) {
                curPos = i;
                break;
            }
        }
        if (curPos < 0) {
            return;
        }
        // Rows off screen have no view with this position tag, so only visible rows are updated;
        // others pick up the state on their next bind.
        final View view = listView.findViewWithTag(curPos);
        if (view == null) {
            return;
        }
        final ViewHolder holder = (ViewHolder) view.getTag(Integer.MAX_VALUE);

        if (holder == null) {
            return;
        }

        // Follows updateDeviceState, but for offline devices it also sets the offline icon and
        // hides the wake view instead of showing its offline state.
        if(SettingsStore.isWakeEvent(devices.get(curPos).st_7_nType)){
            holder.wakeAnimView.setVisibility(View.GONE);
            holder.batteryView.setVisibility(View.GONE);
            return;
        }

        if (!devices.get(curPos).isOnline) {
            holder.stateIcon.setBackgroundResource(R.drawable.icon_offline);
            holder.wakeAnimView.hide();
            return;
        }

        switch (stateProvider.getDeviceState(devId)) {
            case 10000:  // 唤醒中
                holder.stateIcon.setBackgroundResource(R.drawable.ic_sleep);
                holder.wakeAnimView.setState(IDRWeakWaitNoTxtView.WeakState.IDR_AWAKEN);
                break;
            case 10001:  // 在线
                holder.stateIcon.setBackgroundResource(R.drawable.icon_online);
                holder.wakeAnimView.setState(IDRWeakWaitNoTxtView.WeakState.IDR_WEAK_SUCCESS);
                break;
            case 10002: // 唤醒失败
                holder.stateIcon.setBackgroundResource(R.drawable.ic_sleep);
                holder.wakeAnimView.setState(IDRWeakWaitNoTxtView.WeakState.IDR_WEAK_FAILURE);
                break;
            case 10003: // 休眠
                if (DeviceHandle.isAwake(devId)) {
                    holder.stateIcon.setBackgroundResource(R.drawable.icon_online);
                    holder.wakeAnimView.setState(IDRWeakWaitNoTxtView.WeakState.IDR_WEAK_SUCCESS);
                }else if (DeviceHandle.isUnWakeUp(devId)){
                    holder.stateIcon.setBackgroundResource(R.drawable.ico_un_wake_up);
                    holder.wakeAnimView.setState(IDRWeakWaitNoTxtView.WeakState.IDR_UN_WEAK_UP);
                }else {
                    holder.stateIcon.setBackgroundResource(R.drawable.ic_sleep);
                    holder.wakeAnimView.setState(IDRWeakWaitNoTxtView.WeakState.IDR_SLEEP);
                }
                break;
            case 10004: // 休眠准备中
                holder.stateIcon.setBackgroundResource(R.drawable.prepare_sleep);
                holder.wakeAnimView.setState(IDRWeakWaitNoTxtView.WeakState.IDR_SLEEP);
                break;
        }
    }

    public void setStateProvider(DeviceStateProvider stateProvider) {
        this.stateProvider = stateProvider;
    }

    public void setLightSwitchStore(LampLightManager lightSwitchStore) {
        this.lightSwitchStore = lightSwitchStore;
    }

    /**
     * Loads one snapshot thumbnail off the main thread and places it in the ImageView only if that
     * view still wants the same path.
     */
    public class ImageLoadTask extends AsyncTask<Void, Integer, Integer> {
        public String imagePath;
        public ImageView imageView;
        public Bitmap bitmap = null;
        public String sdDir;

        public ImageLoadTask(Context context, ImageView imageView, String imagePath) {
            super();
            this.imageView = imageView;
            this.imagePath = imagePath;
            // The path tag is set at build time, so a later task on the same view replaces it and
            // an earlier task sees the change in onPostExecute.
            this.imageView.setTag(imagePath);
            sdDir = MyApplication.downloadDir;
        }

        @Override
        public Integer doInBackground(Void... params) {
            // Thumbnails are loaded at 352 by 288 through ImageGridAdapter, given the download
            // directory and the snapshot path.
            bitmap = ImageGridAdapter.loadThumbnail(sdDir, imagePath, 352, 288);
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            // A different tag means the view was reused for another device before loading ended,
            // so the new bitmap is recycled instead of shown.
            String path = (String) imageView.getTag();
            if (path != null && imagePath.equals(path)) {
                // The bitmap shown before is kept under the state_tv key so it can be recycled
                // once the new image or placeholder is in place.
                Bitmap oBitmap = (Bitmap) imageView.getTag(R.id.state_tv);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    Long lastModifiedTime = new File(imagePath).lastModified();
                    // The file's last-modified time is stored under the imageview key next to the
                    // bitmap it came from.
                    imageView.setTag(R.id.imageview, lastModifiedTime);
                    imageView.setTag(R.id.state_tv, bitmap);
                } else {
                    // With no bitmap the stored reference is cleared and the placeholder is shown,
                    // so the old bitmap is not recycled a second time later.
                    imageView.setTag(R.id.state_tv, null);
                    imageView.setImageResource(R.drawable.monitor_bg);
                }

                if (oBitmap != null) {
                    oBitmap.recycle();
                }
            } else {
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        }
    }

    /**
     * Holds a row's child views so that reused rows skip the findViewById lookups; stored on the
     * row under the Integer.MAX_VALUE key.
     */
    public class ViewHolder {
        public TextView nameText;              // 设备名称
        public ImageView thumbnail;            // 截图
        public ImageView stateIcon;            // 在线状态
        public ButtonTouch shareButton;        // 设置共享
        public ButtonTouch infoButton;         // 设备信息
        public ButtonTouch settingButton;      // 设备设置
        public ButtonTouch upgradeButton;      // 设备升级
        public CheckBox alarmCheckBox;         // 报警信息
        public CustomerRelativeLayout alarmLayout;  // 布防/撤防
        public BatteryView batteryView; //低功耗电量显示
        /**
         * Shows the waking, success, failure, sleep, not woken up and offline states driven by the
         * state codes.
         */
        public IDRWeakWaitNoTxtView wakeAnimView;
        public ImageView fishEyeCover; // 鱼眼遮罩
        public LinearLayout cloudStateLayout;  //云状态布局
        public ImageView cloudStateIcon; // 云状态图标
        public TextView cloudStateText; // 云状态文本
        public ImageView cloudRedTip;       // 云状态提示
        public ButtonTouch lightSwitchButton;
        public RelativeLayout itemView;             //item view
        public RelativeLayout layoutRoot;           //视图根节点
        /**
         * Made visible again for devices that are not shared in updateSharedState.
         */
        public ViewGroup contentLayout;
        public ImageView.ScaleType defaultScaleType;
        /**
         * The accept-share button, shown for share states 0 and 2 and sized to the 16:9 preview
         * area.
         */
        public ButtonTouch enableButton;
        public TextView shareStateText;
    }

    /**
     * Gives the numeric state of a device by id; the codes 10000 to 10004 are the only ones that
     * change the icon and wake view.
     */
    public interface DeviceStateProvider{
        int getDeviceState(String devId);
    }
}
