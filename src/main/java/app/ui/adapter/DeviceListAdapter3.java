/*
 * Binds SDK device records to rows of a draggable device list, showing name, serial, state icon,
 * snapshot thumbnail, fish-eye badge and light switch. getView fills each row through a view
 * holder and starts per-row work: a background ThumbnailLoadTask for the saved snapshot, a
 * motion-config query, and the inherited cloud alarm query. Rows carry string tags built from the
 * serial. refreshDeviceState and setLightSwitch use these tags to update a visible row in place
 * without rebinding. The owner sets stateProvider and clickListener2, and optionally
 * alarmStateStore, before rows are bound.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonTouch;
import com.sydevia.widget.DragListView;

import app.util.ByteUtils;
import app.base.BaseActivity;
import app.util.ScreenUtil;
import app.device.AppDataManager;
import app.gallery.thumbs.ImageGridAdapter;
import app.settings.SettingsStore;
import app.idr.alarm.DeviceHandle;
import app.ui.listener.IntPairListener;
import app.lamp.LampLightManager;
import app.util.DeviceTypeChecker;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter3 extends BaseDeviceAdapter {

    /**
     * The backing list. getCount treats null as empty, but the other accessors index it directly.
     */
    public List<SDBDeviceInfo> devices;
    /**
     * Set to the type of the last bound row that has a non-empty serial, and to 7 when a light
     * switch is tapped.
     */
    public int lastDeviceType = -1;
    /**
     * Every holder created by getView, in creation order. Nothing here removes entries.
     */
    public List<DeviceViewHolder> holders = new ArrayList<>();
    public DeviceListAdapter2.DeviceStateProvider stateProvider;
    public LampLightManager alarmStateStore;
    /**
     * Display width in pixels, read once at construction and used to size the first child of each
     * row.
     */
    public int screenWidth;
    public DragListView listView2;
    public DisplayMetrics metrics;

    public DeviceListAdapter3(Activity activity, DragListView listView2, List<SDBDeviceInfo> devices) {
        this.activity = activity;
        this.devices = devices;
        this.listView2 = listView2;
        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
    }

    /**
     * Storing the index on the switch lets its click callback report the row's current position
     * after the view is reused.
     */
    public final void bindPosition(DeviceViewHolder holder, int position) {
        holder.lightSwitch.setPosition(position);
    }

    /**
     * The prefixes keep the two views of one serial apart. For example, serial ABC gives
     * "dev_state:ABC" for the icon and "light_switch:ABC" for the switch.
     */
    public final void setHolderTags(DeviceViewHolder holder, String sn, int position) {
        holder.stateIcon.setTag("dev_state:" + sn);
        holder.lightSwitch.setTag("light_switch:" + sn);
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        // A new row is inflated, passed through translateViews and given a holder. A reused row
        // gets its holder back from the keyed tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_device_list_simple, parent, false);
            holder = new DeviceViewHolder();
            holder.layoutRoot = (RelativeLayout) convertView.findViewById(R.id.layoutRoot);
            BaseActivity.translateViews(holder.layoutRoot);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageview);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
            holder.devNoText = (TextView) convertView.findViewById(R.id.devno_tv);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.state_tv);
            holder.dragIcon = (ImageView) convertView.findViewById(R.id.show_drag_view);
            holder.fishEyeCover = (ImageView) convertView.findViewById(R.id.fish_eye_cover);
            holder.lightSwitch = (ButtonTouch) convertView.findViewById(R.id.bt_dev_list_light_switch);
            // the holder uses a fixed key because the plain tag holds the position
            convertView.setTag(Integer.MAX_VALUE, holder);
            holders.add(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag(Integer.MAX_VALUE);
        }
        // The plain tag is overwritten with the current index on every bind.
        convertView.setTag(position);
        // setDragMode takes effect only when rows are next bound.
        if (dragMode) {
            holder.dragIcon.setVisibility(View.VISIBLE);
        } else {
            holder.dragIcon.setVisibility(View.GONE);
        }

        // The serial comes from the Devmac bytes. The row shows Devname converted to UTF-8 when
        // Devname is present, and the serial otherwise.
        String deviceId = ByteUtils.bytesToString(devices.get(position).st_0_Devmac);
        holder.thumbnail.setTag(position);
        String name = deviceId;
        if (devices.get(position).st_1_Devname != null) {
            name = ByteUtils.bytesToString(ByteUtils.convertCharset(devices.get(position).st_1_Devname, "UTF-8"));
        }
        holder.nameText.setText(name);
        holder.devNoText.setText(deviceId);
        holder.stateIcon.setBackgroundResource(devices.get(position).isOnline ? R.drawable.icon_online : R.drawable.icon_offline);
        // Only rows with a non-empty serial get a thumbnail. Other rows hide the image view.
        if (!ScreenUtil.isEqual(deviceId, "")) {
            lastDeviceType = devices.get(position).st_7_nType;
            // Only types 10, 9 and 17 set center crop. Other types keep whatever scale type the
            // reused view last had.
            if (lastDeviceType == 10 || lastDeviceType == 9 || lastDeviceType == 17) {
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // The path joins the snapshot directory, the serial and the current connect type. For
            // example, serial ABC with connectType 1 gives <dir>/ABC_1.jpg.
            String dev = MyApplication.snapshotDir + File.separator
                    + deviceId + "_" + AppDataManager.getInstance().connectType + ".jpg";
            // The EXIF header decides the badge. It shows only when a frame is read and that frame
            // is the SW subtype. A missing header or any other frame type hides it.
            SDK_FishEyeFrame info = FunSDK.JPGHead_Read_Exif(dev);
            if (info != null) {
                if (info instanceof SDK_FishEyeFrameSW) {
                    holder.fishEyeCover.setVisibility(View.VISIBLE);
                } else {
                    holder.fishEyeCover.setVisibility(View.GONE);
                }
            } else {
                holder.fishEyeCover.setVisibility(View.GONE);
            }

            // The task tags the view with this path, so a late result for a recycled row is
            // discarded rather than shown.
            new ThumbnailLoadTask(activity, holder.thumbnail, dev).execute();
            holder.thumbnail.setVisibility(View.VISIBLE);
        } else {
            holder.thumbnail.setVisibility(View.GONE);
        }
        // The row root must be a RelativeLayout with at least one child. That child is sized to a
        // quarter of the screen width at a 5:3 ratio, so a 1080 px screen gives 270 by 162.
        RelativeLayout listViewLL = (RelativeLayout) convertView;
        View ll = listViewLL.getChildAt(0);
        ViewGroup.LayoutParams params = ll.getLayoutParams();
        if (params != null) {
            if (screenWidth > 0) {
                params.width = screenWidth / 4;
                params.height = params.width * 3 / 5;
            }
        }
        // Only types that isKnownEvent accepts get the refined state icon. The rest keep the
        // online or offline icon set above.
        if (SettingsStore.isKnownEvent(devices.get(position).st_7_nType)) {
            updateStateIcon(position, deviceId, holder.stateIcon);
        }
        // While position is armed, the first row bound plays the fade. playAlphaAnimation then
        // disarms the flag, so later rows in the same pass do not animate.
        if (this.position >= 0) {
            playAlphaAnimation(convertView);
        }

        // The switch's visibility and value are set first, then the tags, the stored position and
        // the click handler.
        bindLightSwitch(holder, deviceId,
                devices.get(position).st_7_nType);
        setHolderTags(holder, deviceId, position);
        bindPosition(holder, position);
        bindClickListener(holder);
        // clickListener2 must be set before the first bind, because it is dereferenced here
        // without a check.
        clickListener2.queryMotionConfig(deviceId);
        loadCloudAlarmState(deviceId, position);
        return convertView;
    }

    public final void bindClickListener(DeviceViewHolder holder) {
        // A tap sets lastDeviceType to 7 and forwards (7, position) to clickListener, but only if
        // a listener is set.
        holder.lightSwitch.setOnClick((view, position) -> {
            this.lastDeviceType = 7;
            IntPairListener listener = clickListener;
            if (listener != null) {
                listener.onResult(7, position);
            }
        });
    }

    /**
     * The index must be in range. The list is refreshed after removal.
     */
    public void removeDevice(int position) {
        devices.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Updates one row's icon only while that row is on screen. The view is found by its tag, then
     * the record index by a linear search on getSN. The method returns quietly when either lookup
     * fails.
     */
    public void refreshDeviceState(String sn) {
        ImageView view = (ImageView) listView2.findViewWithTag("dev_state:" + sn);
        if (view == null) return;
        int position = -1;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getSN().equals(sn)) {
                position = i;
                break;
            }
        }
        if (position < 0) return;
        updateStateIcon(position, sn, view);
    }

    /**
     * Only online devices whose type isWakeEvent rejects get a new icon. Offline devices,
     * wake-event types and states outside 10000 to 10004 keep the icon they already have.
     */
    public void updateStateIcon(int position, String sn, ImageView iconStateView) {
        int type = devices.get(position).st_7_nType;
        if (iconStateView != null && !SettingsStore.isWakeEvent(type)) {
            if (devices.get(position).isOnline != true) return;
            // stateProvider must be set through setStateProvider before any row is bound.
            int state = stateProvider.getDeviceState(sn);
            switch (state) {
                case 10002:
                case 10004:
                    iconStateView.setBackgroundResource(R.drawable.prepare_sleep);
                    break;
                case 10001:
                    iconStateView.setBackgroundResource(R.drawable.icon_online);
                    break;
                case 10000:
                    iconStateView.setBackgroundResource(R.drawable.anim_idr_awaken_txt);
                    // The background is cast and started, so this drawable must be an
                    // AnimationDrawable.
                    AnimationDrawable ad = (AnimationDrawable) iconStateView.getBackground();
                    ad.start();
                    break;
                case 10003:
                    // For this state DeviceHandle decides the icon: awake shows online, un-woken
                    // shows its own icon, and anything else shows sleep.
                    if (DeviceHandle.isAwake(sn)) {
                        iconStateView.setBackgroundResource(R.drawable.icon_online);
                    } else if (DeviceHandle.isUnWakeUp(sn)) {
                        iconStateView.setBackgroundResource(R.drawable.ico_un_wake_up);
                    } else {
                        iconStateView.setBackgroundResource(R.drawable.ic_sleep);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the views of one row, stored on the row under the Integer.MAX_VALUE tag key.
     */
    public class DeviceViewHolder {
        public RelativeLayout layoutRoot;
        public ImageView thumbnail;
        public TextView nameText;
        public TextView devNoText;
        public ImageView stateIcon;
        public ImageView dragIcon;
        public ImageView fishEyeCover;
        public ButtonTouch lightSwitch;
    }

    /**
     * Decodes a snapshot thumbnail on a background thread. The result is applied only if the
     * target view still carries this task's path as its tag.
     */
    public class ThumbnailLoadTask extends AsyncTask<Void, Integer, Integer> {
        public ImageView target;
        public String path;
        public String savePath;
        public Bitmap bitmap = null;

        public ThumbnailLoadTask(Context context, ImageView target, String pic) {
            this.target = target;
            path = pic;
            // The tag is set at construction, on the UI thread, so a newer task for the same view
            // overwrites it and makes this task's result stale.
            target.setTag(pic);
            savePath = MyApplication.downloadDir;
        }

        @Override
        public Integer doInBackground(Void... params) {
            // Loads from the download directory with 352 by 288 as the requested size.
            bitmap = ImageGridAdapter.loadThumbnail(savePath, path, 352, 288);
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            Bitmap b;
            Object t = target.getTag();
            // No view will show this result, so the bitmap is recycled at once.
            if (t == null || !path.equals(t)) {
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            } else {
                // The bitmap shown before is kept under the state_tv key and recycled only after
                // the replacement is set. The imageview key stores the file's modification time.
                b = (Bitmap) target.getTag(R.id.state_tv);
                if (bitmap != null) {
                    target.setImageBitmap(bitmap);
                    Object m = new File(path).lastModified();
                    target.setTag(R.id.imageview, m);
                    target.setTag(R.id.state_tv, bitmap);
                } else {
                    // When decoding fails, the stored bitmap reference is cleared and a
                    // placeholder is shown, and the old bitmap is still recycled.
                    target.setTag(R.id.state_tv, null);
                    target.setImageResource(R.drawable.monitor_bg);
                }
                if (b != null) {
                    b.recycle();
                }
            }
        }
    }

    /**
     * A non-null argument replaces the list. The list is then refreshed in either case.
     */
    public void setDevices(List<SDBDeviceInfo> devices) {
        if (devices != null) {
            SoftReference<List<SDBDeviceInfo>> devicesSoft = new SoftReference<>(devices);
            List<SDBDeviceInfo> tmpDevice;

            tmpDevice = devicesSoft.get();
            this.devices = tmpDevice;
            if (this.devices == null) {
                this.devices.clear();
                this.devices = devices;
            }
        }
        notifyDataSetChanged();
    }

    public void addDevice(int index, SDBDeviceInfo newDevice) {
        // Inserts at index, shifting later rows down by one.
        this.devices.add(index, newDevice);
        notifyDataSetChanged();
    }

    public void setStateProvider(DeviceListAdapter2.DeviceStateProvider stateProvider) {
        this.stateProvider = stateProvider;
    }

    public boolean dragMode = false;

    public void setDragMode(boolean b) {
        dragMode = b;
    }

    /**
     * The switch is visible only for types isSpecialType accepts. Its value follows the
     * white-light state when alarmStateStore is set. Without a store, a reused switch keeps its
     * previous value.
     */
    public final void bindLightSwitch(DeviceViewHolder holder, String sn, int type) {
        if (sn == null) return;
        if (DeviceTypeChecker.isSpecialType(type)) {
            holder.lightSwitch.setVisibility(View.VISIBLE);
        } else {
            holder.lightSwitch.setVisibility(View.GONE);
        }
        if (alarmStateStore != null) {
            holder.lightSwitch.setValue(alarmStateStore.isWhiteLightOn(sn) ? 1 : 0);
        }
    }

    public void setLightSwitch(String sn, boolean value) {
        // Updates the switch in place. Nothing happens when the row is off screen.
        ButtonTouch touch = (ButtonTouch) listView2.findViewWithTag("light_switch:" + sn);
        if (touch != null) {
            touch.setValue(value ? 1 : 0);
        }
    }
}
