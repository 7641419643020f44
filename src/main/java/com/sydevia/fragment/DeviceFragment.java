/*
 * Shows the account's devices in two interchangeable lists: a normal list and a simple list that
 * can be reordered by dragging. Both adapters display mManager.devices, which is refilled from
 * AppDataManager's device list whenever the presenter, the broadcast receiver or EventBus reports
 * a change. Setup has a fixed order: onCreateContentView finds the views and calls
 * initDeviceReceiver, which creates idrManager and devicePresenter; onActivityCreated then loads
 * the saved MAC order, builds the adapters, the title bar and the view mode, and sorts. Row taps,
 * dialog actions and adapter buttons all end in onResult(int,int), which records the chosen device
 * in AppDataManager and opens the matching screen.
 */
package com.sydevia.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobeta.android.dslv.DragSortListView;
import com.mobile.base.BaseFragment;
import com.ui.controls.XTitleBar;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRReceiverCall;
import com.xm.device.idr.entity.IDRStateResult;
import com.sydevia.activity.MonitorActivity;
import com.sydevia.activity.adddevice.AddDeviceActivity;
import com.sydevia.activity.adddevice.SnAddDevActivity;
import com.sydevia.activity.doorlock.DoorLockMonitorActivity;
import com.sydevia.activity.share.view.UserQueryActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.AlarmMessActivity;
import com.sydevia.devset.CloudWebActivity;
import com.sydevia.devset.DevAboutSettingActivity;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.alarm.view.DevDyncAlarmActivity;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.doorlock.key.AdminKeySettingActivity;
import com.sydevia.devset.doorlock.message.DoorLockMsgPreActivity;
import com.sydevia.devset.idr.IDRMainSetActivity;
import com.sydevia.devset.lampalarm.view.LampAlarmActivity;
import com.sydevia.dialog.ListFunctionDialog;
import com.sydevia.widget.DragListView;
import com.sydevia.widget.MyListView;

import app.ui.adapter.DeviceListAdapter2;
import app.ui.adapter.DeviceListAdapter3;
import app.devicelist.DeviceListPresenter;
import alarm.dialog.DeviceManagerDialog;
import alarm.dialog.DialogUtils;
import app.lamp.LampLightManager;
import app.motion.MotionAlarmPresenter;
import app.ui.listener.IntPairListener;
import app.ui.listener.TaskListener;
import app.devconfig.ConfigCallback;
import app.contacts.ContactsModel;
import app.util.DeviceListUtil;
import app.util.DeviceTypeChecker;
import app.util.FileCache;
import app.util.MoreClickManager;
import app.util.ShareHelper;
import app.util.ByteUtils;
import com.mobeta.android.dslv.DragSortController;
import app.device.AppDataManager;
import app.util.ScreenUtil;
import app.util.SharedPrefs;
import device.session.DeviceManager;
import app.settings.SettingsStore;
import app.idr.alarm.DeviceHandle;
import app.core.AppContext;
import app.ui.dialog.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides being the fragment, it receives callbacks from the list presenter, from both adapters,
 * from the long-press ListFunctionDialog, from LampLightManager and from MotionAlarmPresenter.
 * Many of these callbacks share onResult(int,int) or updateDeviceList.
 */
public class DeviceFragment extends BaseFragment implements DeviceListPresenter.ListViewCallback, IntPairListener, AdapterView.OnItemClickListener, TaskListener, ListFunctionDialog.ActionListener, LampLightManager.WhiteLightListener, MotionAlarmPresenter.MotionListener {

    public boolean simpleMode = false; // 极简模式

    /**
     * These codes are not Activity request codes, because nothing here calls
     * startActivityForResult. They are the "what" values that onResult(int,int) switches on, and
     * the dialog callbacks near the end of the class pass them in.
     */
    private static final int REQUEST_SHARE = 0;
    private static final int REQUEST_VIEW = 1;
    private static final int REQUEST_ALARM_MSG = 2;
    private static final int REQUEST_SETTINGS = 3;
    private static final int REQUEST_QUERY_SERVICE = 4;
    private static final int REQUEST_ADMIN_SETTINGS = 5;
    private static final int REQUEST_INFORMATION = 6;
    private static final int REQUEST_ALARM_SETTINGS = 7;
    private static final int REQUEST_ACCESS_DEVICE = 8;

    // 设备列表默认的分割线高度
    public int dividerHeight = 10;
    /**
     * The simple-mode list. The drag controller is attached to it, and it is visible when
     * simpleMode is true.
     */
    public DragListView dragListView;
    /**
     * The normal-mode list. Long-pressing a row here opens the delete dialog instead of
     * ListFunctionDialog.
     */
    public MyListView mListView;
    /**
     * Its devices field is the list object that both adapters were built with. Several methods
     * reassign it to AppDataManager's current list, so do not keep a reference to it across
     * callbacks.
     */
    public DeviceListPresenter mManager;
    public DeviceListAdapter2 mAdapter2;
    public XTitleBar deviceTitle;

    public RelativeLayout mAddDeviceTip;
    public TextView mDeleteDeviceTip;
    public DragSortController controller;

    public DeviceListAdapter3 dragAdapter;

    /**
     * Built in initDeviceReceiver with only the serials of devices whose type passes
     * SettingsStore.isKnownEvent. It is released in onDestroyView. The adapters' state providers
     * read 0 for every device while it is null.
     */
    public DeviceManager idrManager; // IDR设备管理器

    /**
     * Loaded in initAnimator. Each "out" animator's end listener swaps the visibility of the two
     * lists and then starts its matching "in" animator.
     */
    public AnimatorSet rightOutAnimator, rightInAnimator, leftOutAnimator, leftInAnimator;
    /**
     * The shared LampLightManager singleton. This fragment adds itself as a listener in
     * initDeviceReceiver, and onDestroyView removes it and sets this field to null.
     */
    public LampLightManager devicePresenter;

    /**
     * Created at the end of initAdapter and handed to both adapters. Both pull-to-refresh
     * listeners call clearStaleQueries on it, so a refresh must not happen before initAdapter has
     * run.
     */
    public MotionAlarmPresenter statusHelper;

    /**
     * The Activity passed to onAttach. It is used as the context for intents, toasts and
     * LoadingDialog throughout the class.
     */
    public Activity act;

    @Override
    public void onAttach(Activity activity) {
        act = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        // mManager is only created in initAdapter, so it can still be null here if the fragment is
        // destroyed before onActivityCreated has run.
        super.onDestroy();
        if (mManager != null) {
            mManager.onDestroy();
        }
    }

    /**
     * True while the simple list is in drag mode. While it is set, onItemClick ignores taps on the
     * simple list and the simple list's long-press dialog does not open.
     */
    public boolean isDragging = false;
    /**
     * Device position that locateDevice stores and scrollToPendingLocate consumes on the next
     * onResume. The value -1 means nothing is waiting.
     */
    public int index = -1;
    /**
     * The FileCache key under which the device order is saved. It comes from
     * DeviceListUtil.getDeviceListKey both when the order is loaded and when it is saved.
     */
    public String loginName;
    /**
     * The saved order as MAC strings, read by indexOfDevice for sorting. It stays null when
     * FileCache has nothing under loginName.
     */
    public List<String> macList;

    /**
     * The second-right title button toggles drag mode: a value of 1 enters it, and any other value
     * leaves it and saves the new order. Pull-to-refresh on the simple list is off for the whole
     * drag session and comes back when the session ends.
     */
    public final void initTitleBar() {
        deviceTitle.setSecondRightTvClick(new XTitleBar.SecondRightClickListener() {
            @Override
            public void onClick4() {
                if (deviceTitle.getSecondRightValue() == 1) {
                    dragListView.setDragEnabled(true);
                    dragAdapter.setDragMode(true);
                    dragListView.setPullRefreshEnable(false);
                    isDragging = true;
                } else {
                    dragListView.setDragEnabled(false);
                    dragAdapter.setDragMode(false);
                    dragListView.setPullRefreshEnable(true);
                    isDragging = false;
                    saveDeviceOrder();
                }
                dragAdapter.notifyDataSetChanged();
            }
        });
        // Both lists only support pull-to-refresh. Load-more is switched off on each of them.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        dragListView.setPullLoadEnable(false);
        dragListView.setPullRefreshEnable(true);
        // The animators are created here, so switchViewMode must not run before initTitleBar has.
        initAnimator();
    }

    /**
     * Rebuilds macList in place from the MACs in mManager.devices, in that list's current order,
     * and writes it to FileCache. Because the same list object is cleared and refilled,
     * indexOfDevice sees the new order at once, without reloading from disk.
     */
    public void saveDeviceOrder() {
        loginName = DeviceListUtil.getDeviceListKey(getContext());
        if (macList == null) {
            macList = new ArrayList<>();
        }
        macList.clear();
        for (SDBDeviceInfo info : mManager.devices) {
            macList.add(ByteUtils.toText(info.st_0_Devmac));
        }
        // It is saved under the same key that onActivityCreated loads from.
        FileCache.saveObject(getContext(), (Serializable) macList, loginName);
    }

    /**
     * Consumes the pending index once and then resets it to -1. Both lists scroll to index + 1,
     * one past the device index. For example, a pending index of 3 scrolls and selects position 4
     * and tells the adapter to highlight device 3.
     */
    public final void scrollToPendingLocate() {
        if (index >= 0) {
            if (simpleMode) {
                dragAdapter.setPosition(index);
                dragListView.smoothScrollToPositionFromTop(index + 1, 200);
                dragListView.setSelection(index + 1);
            } else {
                mAdapter2.setPosition(index);
                mListView.smoothScrollToPositionFromTop(index + 1, 200);
                mListView.setSelection(index + 1);
            }

            index = -1;
        }
    }

    /**
     * Only redraws the normal list's adapter; the simple list's adapter is left as it is.
     */
    public void refreshList() {
        if (mAdapter2 != null) {
            mAdapter2.notifyDataSetChanged();
        }
    }

    /**
     * Handles only message id 1, and only records the row of the device whose MAC matches the
     * event's devId. If no device matches, index stays -1. The scroll itself happens on the next
     * onResume through scrollToPendingLocate.
     */
    @Subscribe
    public void locateDevice(MessageEvent event) {
        if (event == null || mManager == null) {
            return;
        }
        if (event.getMessageId() == 1) {
            String devId = event.getDevId();
            index = -1;
            for (int i = 0; i < mManager.devices.size(); i++) {
                if (mManager.devices.get(i) != null && devId.equals(ByteUtils.toText(mManager.devices.get(i).st_0_Devmac))) {
                    index = i;
                    break;
                }
            }
        }
    }

    /**
     * Reposts a stored push message on EventBus after 500 ms and then clears it, so it is
     * delivered once. The Handler is bound to the calling thread's looper; onResume calls this on
     * the main thread.
     */
    public final void dispatchPendingEvent() {
        if (AppDataManager.getInstance().pushMsgBean != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(AppDataManager.getInstance().pushMsgBean);
                    AppDataManager.getInstance().pushMsgBean = null;
                }
            }, 500);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The saved order must be loaded before sortDevices so the comparator can see it.
        // initViews has to run first because it creates mManager, which sortDevices writes to.
        loginName = DeviceListUtil.getDeviceListKey(getContext());
        simpleMode = SharedPrefs.getInstance(getContext()).getSimpleMode();
        macList = (List<String>) FileCache.loadObject(getContext().getApplicationContext(), loginName);
        initViews();
        sortDevices();
    }

    /**
     * Presenter callback: it first stores the new state in idrManager, so that when each adapter
     * redraws the row, its state provider reads the new value.
     */
    @Override
    public void updateDeviceState(String sn, int state) {
        idrManager.updateState(sn, state);
        mAdapter2.refreshDeviceState(sn);
        dragAdapter.refreshDeviceState(sn);
    }

    /**
     * The order matters. initAdapter creates mManager and dragAdapter, which the title-bar
     * listener and initViewMode then use. The loading dialog appears only when reload leaves at
     * least one device and the Activity is still alive.
     */
    public final void initViews() {
        initAdapter();
        initTitleBar();
        initViewMode();
        mManager.reload();
        if (mManager.devices != null && mManager.devices.size() != 0) {
            if (act != null && !act.isFinishing()) {
                LoadingDialog.getInstance(act).showWithMessage(FunSDK.TS("Get_Device_Status"));
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is registered in initDeviceReceiver and the EventBus subscription in
        // onViewCreated, so this method undoes both for each view the fragment creates.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(updateReceiver);
        }
        EventBus.getDefault().unregister(this);
        mAdapter2.notifyStateListener();
        dragAdapter.notifyStateListener();
        idrManager.release();
        // The manager outlives this view, so it lets go of the listener added in initDeviceReceiver.
        devicePresenter.listeners.remove(this);
        devicePresenter = null;
    }

    /**
     * Checks run in this order: taps on the simple list are ignored while dragging, then share
     * access, then online state, then repeat taps. A low-battery warning only shows a toast and
     * does not stop the monitor from opening. For example, a saved power of 2 shows the toast,
     * while -1 or 3 does not.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == dragListView.getId() && isDragging) {
            return;
        }
        if (!checkDeviceAccess(position)) {
            return;
        }
        final SDBDeviceInfo device = mManager.devices.get(position);
        final String devId = ByteUtils.toText(device.st_0_Devmac);

        if (!device.isOnline) {
            Toast.makeText(act, FunSDK.TS("func_tip"), Toast.LENGTH_SHORT).show();
            return;
        }
        // MoreClickManager counts clicks per key, built from the row view's hash and the position.
        // A count above 1 drops the tap, so a fast double tap opens only one monitor.
        if (MoreClickManager.getInstance().countClick(getActivity(), view.hashCode() + "_" + position) > 1) {
            return;
        }

        // 低电量提示
        if (SettingsStore.isKnownEvent(device.st_7_nType) && AppDataManager.getInstance().getLoginType(getContext()) != 3) {
            // The battery check is skipped entirely when the login type is 3.
            int power = SettingsStore.getSavePower(getContext(), devId);
            if (power >= 0 && power <= 2) {
                Toast.makeText(getContext(), FunSDK.TS("Door_Bell_Low_Electric"), Toast.LENGTH_LONG).show();
            }
        }
        openDeviceMonitor(device, position);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every resume. It first reloads the list from AppDataManager, then delivers any
        // pending push message, then handles a pending push token, then updates the empty tip and
        // finally scrolls to any located device.
        super.onResume();
        updateDeviceList(AppDataManager.getInstance().getDeviceList());
        dispatchPendingEvent();

        handleAddSnDevice();
        updateEmptyTip();
        scrollToPendingLocate();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The delete tip is hidden whenever the fragment stops, and LampLightManager stops all
        // uploads.
        mDeleteDeviceTip.setVisibility(View.GONE);
        devicePresenter.stopAllUploads();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pairs with the unregister call in onDestroyView, so the subscription follows the view's
        // lifetime rather than the fragment's.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs only when AppDataManager holds a non-empty pushToken. If no device's MAC matches the
     * token, the SN-add screen opens. If one does, its monitor opens directly. Only the branch
     * that finds a device sets pushToken back to null.
     */
    public final void handleAddSnDevice() {
        if (ScreenUtil.isNotEmpty(AppDataManager.getInstance().pushToken)) {
            boolean has = false;
            SDBDeviceInfo mSDBDeviceInfo = null;
            for (SDBDeviceInfo info : AppDataManager.getInstance().getDeviceList()) {
                if (StringUtils.contrast(ByteUtils.toText(info.st_0_Devmac), AppDataManager.getInstance().pushToken)) {
                    has = true;
                    mSDBDeviceInfo = info;
                    break;
                }
            }

            if (!has) {
                act.startActivity(new Intent(act, SnAddDevActivity.class));
            } else {
                if (mSDBDeviceInfo != null) {
                    // Uses the same four-slot layout as openDeviceMonitor, but only slot 0 is
                    // filled. The other slots stay null or 0, and no handle array is passed.
                    int[] type = new int[4];
                    String[] devIds = new String[4];
                    devIds[0] = AppDataManager.getInstance().pushToken;
                    type[0] = mSDBDeviceInfo.st_7_nType;
                    startMonitor(devIds, type, mSDBDeviceInfo, null);
                    AppDataManager.getInstance().pushToken = null;
                }
            }
        }
    }


    public boolean receiverRegistered = false;

    /**
     * Gathers the serials of known-event devices into a compact array. For example, with 5 devices
     * where only positions 0 and 2 pass isKnownEvent, arr becomes [a, c, null, null, null], k ends
     * at 2, and arr2 is [a, c]. It then registers the update receiver and joins LampLightManager.
     * It must run before initAdapter, which passes devicePresenter to the normal adapter.
     */
    public void initDeviceReceiver() {
        List<SDBDeviceInfo> deviceList = AppDataManager.getInstance().getDeviceList();
        int k = 0;
        String[] arr = new String[deviceList.size()];

        for (int i = 0; i < arr.length; ++i) {
            int nType = deviceList.get(i).st_7_nType;
            if (SettingsStore.isKnownEvent(nType)) {
                arr[k++] = ByteUtils.toText(deviceList.get(i).st_0_Devmac);
            }
        }
        String[] arr2 = new String[k];
        System.arraycopy(arr, 0, arr2, 0, k);
        idrManager = new DeviceManager(getActivity(), arr2);
        IntentFilter filter = new IntentFilter("com.sydevia.update_device");
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so it accepts this
        // action only from broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(updateReceiver, filter);
        }
        receiverRegistered = true;
        devicePresenter = LampLightManager.getInstance();
        devicePresenter.addListener(this);
    }

    /**
     * Delivered on the main thread. It redraws the device's row right away, then asks the
     * presenter for the device state again after the delay carried in the result, posted on the
     * main looper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverIDRSleep(IDRStateResult result) {
        mAdapter2.refreshDeviceState(result.getSN());
        dragAdapter.refreshDeviceState(result.getSN());
        String sn = result.getSN();
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mManager.queryDeviceState(sn);
            }
        }, result.getDelayUpdateDevStateTimes());
    }

    /**
     * Delivered on the posting thread. It returns early when idrManager does not exist yet, and
     * otherwise marks the calling device as awake.
     */
    @Subscribe
    public void receiverIDRCall(IDRReceiverCall call) {
        if (idrManager == null)
            return;
        idrManager.markAwake(call.getSN());
    }

    /**
     * Both adapters are built on the same mManager.devices list object. Both read device state
     * through idrManager and report row buttons to this fragment. The normal list's long press
     * opens the delete dialog, and the simple list's long press opens ListFunctionDialog.
     */
    public final void initAdapter() {
        mManager = new DeviceListPresenter(act);
        mManager.setDeviceListener(this);
        mManager.devices = AppDataManager.getInstance().getDeviceList();
        mAdapter2 = new DeviceListAdapter2(act, mListView, mManager.devices);
        mAdapter2.setStateProvider(new DeviceListAdapter2.DeviceStateProvider() {
            @Override
            public int getDeviceState(String mac) {
                // idrManager is created in onCreateContentView, but the provider still reports 0
                // until it exists.
                if (idrManager == null) {
                    return 0;
                }
                return idrManager.queryCode(mac);
            }
        });
        // devicePresenter must already be set, which initDeviceReceiver ensures by running in
        // onCreateContentView.
        mAdapter2.setLightSwitchStore(devicePresenter);
        mListView.setAdapter(mAdapter2);
        mListView.setDivider(null);
        mListView.setDividerHeight(dividerHeight);
        mListView.setXListViewListener(mPullListener);
        mListView.setOnItemClickListener(this);
        mAdapter2.listView.setOnItemLongClickListener(onItemLongClickListener);
        // The presenter reports list events to onResult(int,int,Object) through this listener, and
        // device-state updates and sorting through the one set by setDeviceListener above.
        mManager.setListener(this);
        mAdapter2.setClickListener(this);
        controller = createDragController(dragListView);
        dragListView.setFloatViewManager(controller);
        dragListView.setOnTouchListener(controller);
        dragListView.setDragEnabled(true);

        dragAdapter = new DeviceListAdapter3(act, dragListView, mManager.devices);
        dragAdapter.setStateProvider(new DeviceListAdapter2.DeviceStateProvider() {
            @Override
            public int getDeviceState(String mac) {
                if (idrManager == null) {
                    return 0;
                }
                return idrManager.queryCode(mac);
            }
        });
        dragAdapter.setClickListener(this);
        dragListView.setAdapter(dragAdapter);
        // The simple list uses a 1-pixel grey line between rows. The normal list has no divider
        // drawable and only a gap of dividerHeight.
        dragListView.setDivider(new ColorDrawable(0xffb0b0b0));
        dragListView.setDividerHeight(1);
        dragListView.setOnItemClickListener(this);

        listFunctionDialog = new ListFunctionDialog();
        listFunctionDialog.setActionListener(this);
        dragListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // isAdded stops a second long press from showing the same dialog instance twice.
                // The dialog is shown first and then filled in: alarm state, control visibility
                // (hidden for known-event devices), row position, share support and a cloud
                // service query.
                if (!isDragging && !listFunctionDialog.isAdded()) {
                    String devId = ByteUtils.toText(mManager.devices.get(position).st_0_Devmac);
                    boolean isAlarmEnable = mManager.isAlarmEnabled(position);
                    listFunctionDialog.setAlarmArmed(isAlarmEnable);
                    listFunctionDialog.show(getActivity().getSupportFragmentManager(), "mListFunctionDialog");
                    listFunctionDialog.setControlsVisible(!SettingsStore.isKnownEvent(mManager.devices.get(position).st_7_nType));
                    listFunctionDialog.setDeviceId(position);
                    listFunctionDialog.checkShareSupport(devId);
                    listFunctionDialog.queryCloudService(getActivity(), devId);
                }
                // Returning true consumes the long press, so the list does not also deliver an
                // item click for it.
                return true;
            }
        });
        dragListView.setXListViewListener(new DragListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // The simple list's refresh only resumes the presenter and clears stale motion
                // queries. Unlike mPullListener, it does not clear the cloud cache or query light
                // states again.
                mManager.resume();
                statusHelper.clearStaleQueries();
            }

            @Override
            public void onLoadMore() {
            }
        });

        dragListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // A drop onto the same row does nothing. Otherwise the item is removed and
                // reinserted; for example, a drop from 2 to 0 takes the device at 2 and inserts it
                // at 0. The order is only saved when drag mode ends in the title bar.
                if (from != to) {
                    SDBDeviceInfo item = (SDBDeviceInfo) dragAdapter.getItem(from);
                    dragAdapter.removeDevice(from);
                    dragAdapter.addDevice(to, item);
                    mAdapter2.notifyDataSetChanged();
                }

            }
        });


        updateEmptyTip();
        // Created last, after both lists and their refresh listeners exist. The listeners only use
        // it when a refresh actually happens.
        statusHelper = new MotionAlarmPresenter(this);
        mAdapter2.setMotionPresenter(statusHelper);
        dragAdapter.setMotionPresenter(statusHelper);
    }

    /**
     * The mode toggle and its icons are set up only when DeviceTypeChecker.enabled is true;
     * otherwise the lists keep the visibility from the layout. The left button flips simpleMode,
     * animates the switch and saves the new mode. The right button opens the add-device screen and
     * resets its value to 0.
     */
    public final void initViewMode() {
        if (DeviceTypeChecker.enabled) {
            if (simpleMode) {
                mListView.setVisibility(View.GONE);
                dragListView.setVisibility(View.VISIBLE);
                deviceTitle.setLeftBtnResource(R.drawable.device_list_view_mode_simple, R.drawable.device_list_view_mode_normal);
                deviceTitle.setSecondRightIvVisible(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                dragListView.setVisibility(View.GONE);
                deviceTitle.setLeftBtnResource(R.drawable.device_list_view_mode, R.drawable.device_list_view_mode_simple_normal);
                deviceTitle.setSecondRightIvVisible(View.GONE);
            }
            deviceTitle.setLeftClick(new XTitleBar.LeftClickListener() {
                @Override
                public void onClick2() {
                    simpleMode = !simpleMode;
                    switchViewMode(simpleMode);
                    SharedPrefs.getInstance(getContext()).setSimpleMode(simpleMode);
                }
            });
        }
        deviceTitle.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                startActivity(new Intent(act, AddDeviceActivity.class));
                deviceTitle.setRightBtnValue(0);
            }
        });
    }

    /**
     * Only starts the "out" animation on the list being left, which first gets its visibility
     * reset. The end listeners set in initAnimator then make the other list visible and start its
     * "in" animation. simpleMode true animates from the normal list to the simple one.
     */
    public final void switchViewMode(boolean simpleMode) {
        if (simpleMode) {
            deviceTitle.setSecondRightIvVisible(View.VISIBLE);
            deviceTitle.setLeftBtnResource(R.drawable.device_list_view_mode_simple, R.drawable.device_list_view_mode_normal);
            mListView.setVisibility(View.VISIBLE);
            dragListView.setVisibility(View.INVISIBLE);
            rightOutAnimator.setTarget(mListView);
            rightInAnimator.setTarget(dragListView);
            rightOutAnimator.start();
        } else {
            deviceTitle.setSecondRightIvVisible(View.GONE);
            deviceTitle.setLeftBtnResource(R.drawable.device_list_view_mode, R.drawable.device_list_view_mode_simple_normal);
            dragListView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);
            dragListView.setVisibility(View.VISIBLE);
            leftOutAnimator.setTarget(dragListView);
            leftInAnimator.setTarget(mListView);
            leftOutAnimator.start();
        }
    }

    public final void initAnimator() {
        rightOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(act, R.animator.right_out_animation);
        rightInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(act, R.animator.right_in_animation);
        leftOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(act, R.animator.left_out_animation);
        leftInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(act, R.animator.left_in_animation);
        // The value scales with screen density; for example, a density of 2.0 gives 32000. A
        // larger camera distance flattens the perspective of any rotation the animators apply to
        // the lists.
        float scale = getResources().getDisplayMetrics().density * 16000;
        mListView.setCameraDistance(scale);
        dragListView.setCameraDistance(scale);
        rightOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mListView.setVisibility(View.INVISIBLE);
                dragListView.setVisibility(View.VISIBLE);
                rightInAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        leftOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mListView.setVisibility(View.VISIBLE);
                dragListView.setVisibility(View.INVISIBLE);
                leftInAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Share state 0 shows an accept-or-reject choice, and state 2 shows a notice; both return
     * false, so the caller stops. Any other state returns true. The dialog buttons run later and
     * call the presenter. onResult(int,int,Object) case 5 then reports accept outcomes with index
     * 1 and reject outcomes with index 2.
     */
    public final boolean checkDeviceAccess(int position) {
        if (mManager.getShareState2(position) == 0) {
            DialogUtils.showLabeledChoiceDefault(getContext(), String.format(FunSDK.TS("TR_Is_Accpet_Or_Reject"),
                    mManager.getAccount2(position)), FunSDK.TS("TR_Reject"), FunSDK.TS("TR_Accpet"),
                    view -> {
                        AppContext.hideLoading();
                        mManager.removeShare(position);
                    },
                    view -> {
                        AppContext.hideLoading();
                        mManager.acceptShare(position);
                    }
            );
            return false;
        } else if (mManager.getShareState2(position) == 2) {
            DialogUtils.showConfirmDefault(getContext(), FunSDK.TS("TR_Dev_Share_Reject_Can_Not_Access"), null);
            return false;
        }
        return true;
    }

    /**
     * An empty or null list shows the add tip and hides the delete tip. A non-empty list only
     * hides the add tip and leaves the delete tip as it was.
     */
    public final void updateEmptyTip() {
        if (mManager.devices == null || mManager.devices.size() == 0) {
            mAddDeviceTip.setVisibility(View.VISIBLE);
            mDeleteDeviceTip.setVisibility(View.GONE);
        } else {
            mAddDeviceTip.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the device id to the user query screen through the "devId" extra.
     */
    public final void openUserQuery(String devId) {
        Intent intent = new Intent(getActivity(), UserQueryActivity.class);
        intent.putExtra("devId", devId);
        startActivity(intent);
    }

    /**
     * Blocked when the login type is 3. Otherwise it encodes currentDevId with the user name
     * "admin", an empty password and serverPort, which onResult(int,int) has just set to the
     * device's st_7_nType, and shares the resulting text.
     */
    public final void openDeviceWeb(String devId) {
        if (AppDataManager.getInstance().getLoginType(getContext()) == 3) {
            Toast.makeText(getActivity().getApplicationContext(), FunSDK.TS("AP_CONNECT_IS_NOT_SUPPORT"), Toast.LENGTH_SHORT).show();
            return;
        }
        String param = FunSDK.EncDevInfo(AppDataManager.getInstance().currentDevId, "admin", "", AppDataManager.getInstance().serverPort);
        ShareHelper.getInstance(act).shareText(param);
    }

    /**
     * A null list is ignored, and null entries are skipped. Each special-type device gets a new
     * light-state query on every call, so every updateDeviceList and every pull refresh queries
     * again.
     */
    public final void registerDeviceList(List<SDBDeviceInfo> devices) {
        if (devices == null) {
            return;
        }
        for (SDBDeviceInfo deivce : devices) {
            if (deivce != null && DeviceTypeChecker.isSpecialType(deivce.st_7_nType)) {
                String devId = ByteUtils.toText(deivce.st_0_Devmac);
                devicePresenter.queryLightState(devId);
            }
        }
    }

    /**
     * Always dismisses the loading dialog. When the device has a switch light and an alarm light,
     * both adapters show the new mode. With a switch light but no alarm light, the lamp alarm
     * screen opens. Without a switch light nothing else happens.
     */
    @Override
    public void onLightSwitchChanged(String devId, boolean lightMode, boolean hasAlarmLight, boolean hasSwitchLight) {
        getLoadingDialog().dismiss();
        if (hasSwitchLight) {
            if (hasAlarmLight) {
                mAdapter2.setLightSwitch(devId, lightMode);
                dragAdapter.setLightSwitch(devId, lightMode);
            } else {
                startActivity(new Intent(getActivity(), LampAlarmActivity.class));
            }
        }
    }

    /**
     * The one place where mManager, both adapters and the light-state queries are all refreshed
     * together from a single list.
     */
    public void updateDeviceList(List<SDBDeviceInfo> devices) {
        mManager.devices = devices;
        mAdapter2.setDevices(devices);
        dragAdapter.setDevices(devices);
        registerDeviceList(devices);
    }

    /**
     * Devices in the saved order come first, in that order. The rest follow: online before
     * offline, then by MAC text. For example, with macList [C, A] and devices A (online), B
     * (offline), C and D (online), the result is C, A, D, B.
     */
    public class SortComparator implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            SDBDeviceInfo d1 = (SDBDeviceInfo) o1;
            SDBDeviceInfo d2 = (SDBDeviceInfo) o2;
            int index1 = indexOfDevice(d1);
            int index2 = indexOfDevice(d2);
            if (index1 < 0
                    && index2 < 0) {
                // 都不在列表
                // 在线设备比离线设备靠前，其余按设备序列号排序
                if (d1.isOnline && !d2.isOnline) return -1;
                else if (!d1.isOnline && d2.isOnline) return 1;
                else
                    return ByteUtils.toText(d1.st_0_Devmac).compareTo(ByteUtils.toText(d2.st_0_Devmac));

            } else if (index1 >= 0
                    && index2 < 0) {
                // 第一个在列表
                return -1;
            } else if (index1 < 0
                    && index2 >= 0) {
                // 第二个在列表
                return 1;
            } else {
                // 都在列表
                if (index1 < index2) return -1;
                else if (index1 > index2) return 1;
                return 0;
            }
        }
    }

    /**
     * Linear search through macList. It returns -1 when macList is null or the MAC is not in it,
     * which puts the device into the unsaved group of the comparator.
     */
    public final int indexOfDevice(SDBDeviceInfo info) {
        if (macList != null)
            return macList.indexOf(ByteUtils.toText(info.st_0_Devmac));

        return -1;
    }

    // 按保存的设备顺序重新排列设备列表
    @Override
    public void sortDevices() {
        // Sorts a copy and then stores it through setDeviceList, so the stored list is replaced
        // rather than reordered in place. Java's list sort is stable, so devices that compare
        // equal keep their previous relative order.
        List<SDBDeviceInfo> list = new ArrayList<>();
        list.addAll(AppDataManager.getInstance().getDeviceList());
        Collections.sort(list, new SortComparator());
        AppDataManager.getInstance().setDeviceList(list);
        mManager.devices = AppDataManager.getInstance().getDeviceList();
    }

    /**
     * Event codes come from the presenter. 0 and 3 run the full updateDeviceList, 3 also updates
     * the empty tip, 1 only redraws the adapters, 2 stops both refresh indicators, and 4
     * disconnects the device serial in arg. In this method, index is the parameter and not the
     * pending-scroll field.
     */
    @Override
    public void onResult(int event, int index, Object arg) {
        switch (event) {
            case 0:
                updateDeviceList(AppDataManager.getInstance().getDeviceList());
                break;
            case 1:
                mAdapter2.setDevices(AppDataManager.getInstance().getDeviceList());
                dragAdapter.setDevices(AppDataManager.getInstance().getDeviceList());
                break;
            case 2:
                mListView.stopRefresh();
                dragListView.stopRefresh();
                break;
            case 3:
                updateDeviceList(AppDataManager.getInstance().getDeviceList());
                updateEmptyTip();
                break;
            case 4:
                idrManager.disconnect((String) arg);
                break;
            case 5:
                AppContext.hideLoading();
                if (index == 1) {
                    // Only a Boolean true counts as success. A null arg or a value of any other
                    // type produces the failure toast.
                    if (arg instanceof Boolean && (Boolean) arg) {
                        Toast.makeText(getActivity(), FunSDK.TS("TR_Accpet_Share_S"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), FunSDK.TS("TR_Accpet_Share_F"), Toast.LENGTH_LONG).show();
                    }
                } else if (index == 2) {
                    if (arg instanceof Boolean && (Boolean) arg) {
                        Toast.makeText(getActivity(), FunSDK.TS("TR_Reject_Share_S"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), FunSDK.TS("TR_Reject_Share_F"), Toast.LENGTH_LONG).show();
                    }
                }
                mManager.devices = AppDataManager.getInstance().getDeviceList();
                mAdapter2.setDevices(mManager.devices);
                dragAdapter.setDevices(mManager.devices);
                updateEmptyTip();
                break;
            // The empty tip is updated at once, while both adapters are given AppDataManager's
            // list 500 ms later on the main looper.
            case 6:
                updateEmptyTip();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    mManager.devices = AppDataManager.getInstance().getDeviceList();
                    mAdapter2.setDevices(mManager.devices);
                    dragAdapter.setDevices(mManager.devices);
                }, 500);
                break;
            default:
                break;
        }
    }

    /**
     * The normal list's refresh resumes the presenter, clears the adapter's cloud cache and stale
     * motion queries, and queries light states again for special-type devices.
     */
    public MyListView.XListViewListener mPullListener = new MyListView.XListViewListener() {
        @Override
        public void onRefresh() {
            mManager.resume();
            mAdapter2.clearCloudCache();
            statusHelper.clearStaleQueries();
            registerDeviceList(AppDataManager.getInstance().getDeviceList());
        }

        @Override
        public void onLoadMore() {

        }
    };

    /**
     * type is the device's position in mManager.devices. serverPort, currentDevId and the selected
     * device are stored before the switch, so every screen opened from here can read the chosen
     * device. Cases that return skip the final startActivity; cases that break fall through to it
     * if they set intent.
     */
    @Override
    public void onResult(int what, int type) {
        final SDBDeviceInfo device = mManager.devices.get(type);
        String devId = ByteUtils.toText(device.st_0_Devmac);
        boolean isUpgrade = mManager.devices.get(type).isUpgrade;
        AppDataManager.getInstance().serverPort = mManager.devices.get(type).st_7_nType;
        AppDataManager.getInstance().currentDevId = devId;
        AppDataManager.getInstance().setSelectedDevice(mManager.devices.get(type));
        Intent intent = null;
        switch (what) {
            case REQUEST_ALARM_MSG:
                // Alarm messages are blocked for login types 3 and 2, each with its own toast.
                if (AppDataManager.getInstance().getLoginType(getContext()) == 3) {
                    Toast.makeText(getActivity().getApplicationContext(), FunSDK.TS("AP_CONNECT_IS_NOT_SUPPORT"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (AppDataManager.getInstance().getLoginType(getContext()) == 2) {
                    Toast.makeText(act, FunSDK.TS("func_tip_local"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // For an online device of type 7, the presenter first checks door-lock support
                // behind a loading dialog. When the check succeeds with first set to true and a
                // non-null second, the door-lock message screen opens with that second value. Any
                // other result, an error or an offline device falls back to the alarm message
                // screen.
                if (device.st_7_nType == 7) {
                    if (device.isOnline) {
                        LoadingDialog.getInstance(act).showWithMessage(FunSDK.TS("Waiting2"));
                        mManager.checkDoorLockSupport(devId, new ConfigCallback<Pair<Boolean, String>>() {

                            @Override
                            public void onSuccess(Pair<Boolean, String> value) {
                                LoadingDialog.getInstance(act).dismiss();
                                if (value.first && value.second != null)
                                    DoorLockMsgPreActivity.start(act, devId, value.second, AppDataManager.getInstance().serverPort, AppDataManager.getInstance().serverPort != 286326823 && AppDataManager.getInstance().serverPort != 286326836);
                                else {
                                    Intent alarmIntent = new Intent(act, AlarmMessActivity.class);
                                    alarmIntent.putExtra("devType", AppDataManager.getInstance().serverPort);
                                    startActivity(alarmIntent);
                                }
                            }

                            @Override
                            public void onError(Message msg, MsgContent ex, String json) {
                                LoadingDialog.getInstance(act).dismiss();
                                Intent alarmIntent = new Intent(act, AlarmMessActivity.class);
                                alarmIntent.putExtra("devType", AppDataManager.getInstance().serverPort);
                                startActivity(alarmIntent);
                            }

                        });
                    } else {
                        Intent alarmIntent = new Intent(act, AlarmMessActivity.class);
                        alarmIntent.putExtra("devType", AppDataManager.getInstance().serverPort);
                        startActivity(alarmIntent);
                    }
                } else if (device.st_7_nType == 286326823 || device.st_7_nType == 286326836) {
                    DoorLockMsgPreActivity.start(act, devId, "", AppDataManager.getInstance().serverPort, false);
                } else {
                    Intent alarmIntent = new Intent(act, AlarmMessActivity.class);
                    alarmIntent.putExtra("devType", AppDataManager.getInstance().serverPort);
                    startActivity(alarmIntent);
                }
                return;
            case REQUEST_SETTINGS:
                // Offline devices only get a toast. Known-event devices with IDR support connect
                // first; only an Integer result of 1 marks the device awake and opens the IDR
                // settings, and every other outcome shows the wake-up toast. Without IDR support
                // the two door-lock type codes open the door-lock settings, and any other device
                // is marked awake and goes to IDR settings without connecting.
                if (mManager.devices.get(type).isOnline) {
                    if (SettingsStore.isKnownEvent(device.st_7_nType)) {
                        if (DeviceHandle.isIdrSupported(devId)) {
                            LoadingDialog.getInstance(act).showWithMessage(FunSDK.TS("Waiting2"));
                            idrManager.connect(devId, new CallBack() {

                                @Override
                                public void onSuccess(Object arg) {
                                    LoadingDialog.getInstance(act).dismiss();
                                    if (arg instanceof Integer) {
                                        if (((Integer) arg) == 1) {
                                            idrManager.markAwake(ByteUtils.toText(mManager.devices.get(type).st_0_Devmac));
                                            IDRMainSetActivity.start(act, Integer.MIN_VALUE, 1);
                                        } else {
                                            Toast.makeText(getContext().getApplicationContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getContext().getApplicationContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFail(int errid) {
                                    Toast.makeText(getContext().getApplicationContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
                                    LoadingDialog.getInstance(act).dismiss();
                                }

                                @Override
                                public void onError(Message msg, MsgContent ex) {
                                    Toast.makeText(getContext().getApplicationContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
                                    LoadingDialog.getInstance(act).dismiss();
                                }
                            });
                        } else {
                            if (mManager.devices.get(type).st_7_nType == 286326823
                                    || mManager.devices.get(type).st_7_nType == 286326836)
                                startActivity(new Intent(act, DoorLockMainSetActivity.class));
                            else {
                                idrManager.markAwake(ByteUtils.toText(mManager.devices.get(type).st_0_Devmac));
                                IDRMainSetActivity.start(act, Integer.MIN_VALUE, 1);
                            }
                        }
                    } else {
                        // Devices outside the known-event group use the general settings screen,
                        // started after the switch.
                        intent = new Intent(act, DevSettingActivity.class);
                    }

                } else {
                    Toast.makeText(act, FunSDK.TS("func_tip"), Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_QUERY_SERVICE:
                // The "is_first_show_cloud" flag is cleared before the support check, so it is
                // cleared whatever the outcome.
                SharedPrefs.getInstance(act).putBoolean("is_first_show_cloud", false);
                if (ContactsModel.isSupported(devId)) {

                    String devicehardware = SharedPrefs.getInstance(act).getString("device_hardware" + devId, null);
                    String devicesoftware = SharedPrefs.getInstance(act).getString("device_software" + devId, null);

                    SDBDeviceInfo info = mManager.devices.get(type);

                    if (info.isOnline) {
                        // Online devices open the cloud page when they are not of a known-event
                        // type or are awake. A sleeping known-event device also needs both cached
                        // hardware and software strings. For example, if the software string is
                        // missing, it shows the wake-up toast instead.
                        if (!SettingsStore.isKnownEvent(info.st_7_nType) || DeviceHandle.isAwake(devId)) {
                            intent = new Intent(act, CloudWebActivity.class);
                        } else {
                            if (devicehardware == null || devicesoftware == null) {
                                Toast.makeText(act, FunSDK.TS("cloud_need_weak_up"), Toast.LENGTH_LONG).show();

                            } else {
                                intent = new Intent(act, CloudWebActivity.class);
                            }
                        }
                    } else {
                        // Offline devices open the cloud page only when both cached strings exist;
                        // otherwise they get the system-info toast.
                        if (devicehardware != null && devicesoftware != null) {
                            intent = new Intent(act, CloudWebActivity.class);
                        } else {
                            Toast.makeText(act, FunSDK.TS("cloud_need_sys_info"), Toast.LENGTH_LONG).show();

                        }
                    }
                } else {
                    Toast.makeText(act, FunSDK.TS("Cloud_Storage_Tip"), Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_SHARE:
                // A normal login opens the user query screen; any other login shares the encoded
                // device info text.
                if (AppDataManager.getInstance().isNormalLogin(getActivity())) {
                    openUserQuery(devId);
                } else {
                    openDeviceWeb(devId);
                }
                return;
            case REQUEST_VIEW:
                // Local login (type 2) and offline devices are refused before the alarm screen is
                // created.
                if (AppDataManager.getInstance().getLoginType(getContext()) == 2) {
                    Toast.makeText(act, FunSDK.TS("func_tip_local"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!mManager.devices.get(type).isOnline) {
                    Toast.makeText(act, FunSDK.TS("func_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(act, DevDyncAlarmActivity.class);
                break;
            case REQUEST_ADMIN_SETTINGS:
                intent = new Intent(act, AdminKeySettingActivity.class);
                break;
            case REQUEST_INFORMATION:
                intent = new Intent(act, DevAboutSettingActivity.class);
                // isUpgrade was read from the device before the switch.
                intent.putExtra("devUpgrade", isUpgrade);
                break;
            case REQUEST_ALARM_SETTINGS:
                // The LampLightManager callbacks further down dismiss this same
                // getLoadingDialog().
                getLoadingDialog().show();
                devicePresenter.handleLampAlarm(devId);
                break;
            case REQUEST_ACCESS_DEVICE:
                // Only the dialogs matter here; the returned flag is not used.
                checkDeviceAccess(type);
                break;
            default:
                break;
        }
        // Reached only by cases that break, and a screen opens only when one of them set intent.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Always dismisses the loading dialog. Only when canAdd is true does it offer a confirm dialog
     * that leads to the lamp alarm screen.
     */
    @Override
    public void onOutOfLampTime(boolean canAdd) {
        getLoadingDialog().dismiss();
        if (canAdd) {
            DialogUtils.showConfirmDefault(getContext(), FunSDK.TS("TR_Lamp_Alarm_Time_Tip"), view -> {
                startActivity(new Intent(getActivity(), LampAlarmActivity.class));
            });
        }
    }

    /**
     * Dismisses the loading dialog and opens the lamp alarm screen, whatever the arguments.
     */
    @Override
    public void onLightModeChanged(String devId, boolean hasAlarmLight) {
        getLoadingDialog().dismiss();
        startActivity(new Intent(getActivity(), LampAlarmActivity.class));
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds the views and then calls initDeviceReceiver, so idrManager, the receiver and
        // devicePresenter all exist before onActivityCreated runs initAdapter.
        View v = inflater.inflate(R.layout.fragment_device, container, false);
        dragListView = v.findViewById(R.id.main_lv_simple);
        mListView = v.findViewById(R.id.main_lv);
        deviceTitle = v.findViewById(R.id.device_title);
        mAddDeviceTip = v.findViewById(R.id.add_device_tip);
        mDeleteDeviceTip = v.findViewById(R.id.delete_device_tip);
        initDeviceReceiver();
        return v;
    }

    /**
     * One instance is reused for every long press on the simple list and is configured again each
     * time it is shown.
     */
    public ListFunctionDialog listFunctionDialog;

    /**
     * A drag starts only from the row view with id show_drag_view, and sorting is enabled. The
     * remove and init modes are passed as raw integers to DragSortController.
     */
    public DragSortController createDragController(DragSortListView dragView) {

        DragSortController controller = new DragSortController(dragView) {
            @Override
            public View onCreateFloatView(int position) {
                return super.onCreateFloatView(position);
            }
        };

        controller.setDragHandleId(R.id.show_drag_view);
        controller.setRemoveMode(0);
        controller.setSortEnabled(true);
        controller.setDragInitMode(-1);

        return controller;
    }

    /**
     * Deletes the device at the given position through the presenter.
     */
    @Override
    public void onDelete(int type) {
        mManager.deleteDevice(type);
    }

    /**
     * The hasAlarmLight value is passed to both adapters as the light switch state for that
     * device.
     */
    @Override
    public void onWhiteLightChanged(String devId, boolean hasAlarmLight) {
        mAdapter2.setLightSwitch(devId, hasAlarmLight);
        dragAdapter.setLightSwitch(devId, hasAlarmLight);
    }

    /**
     * Reacts to the app's update broadcast. Flag 0 disconnects a known-event device and queries
     * its state again, flag 1 makes idrManager forget a known-event device, flag 2 queries the
     * state, and flag 3 resumes the presenter. A missing flag defaults to -1 and matches no case;
     * a missing type defaults to 0.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int flag = intent.getIntExtra("device_update_flag", -1);
            final String sn = intent.getStringExtra("device_sn");
            final int nType = intent.getIntExtra("device_type", 0);
            switch (flag) {
                case 0:
                    if (SettingsStore.isKnownEvent(nType)) {
                        idrManager.disconnect(sn);
                        mManager.queryDeviceState(sn);
                    }
                    break;
                case 1:
                    if (SettingsStore.isKnownEvent(nType)) {
                        idrManager.forgetDevice(sn);
                    }
                    break;
                case 2:
                    mManager.queryDeviceState(sn);
                    break;
                case 3:
                    mManager.resume();
                    break;
            }
        }
    };

    /**
     * Used only by the normal list. It opens DeviceManagerDialog in mode 3, and its second item
     * closes the dialog and asks for confirmation before deleting the pressed row's device.
     */
    public AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            DeviceManagerDialog dialog = new DeviceManagerDialog(DeviceFragment.this.act);
            dialog.setSecondItemListener(new DeviceManagerDialog.SecondItemListener() {
                @Override
                public void onSelect() {
                    dialog.dismiss4();
                    DialogUtils.showConfirmAndCancel(DeviceFragment.this.act, FunSDK.TS("Delete_dev_tip"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mManager.deleteDevice(position);
                        }
                    }, null, false);
                }
            });
            dialog.setMode(3);
            dialog.show();
            return true;
        }
    };

    /**
     * These dialog and adapter callbacks only map each action to its code and pass the row
     * position to onResult(int,int) as type.
     */
    @Override
    public void onMessage(int index) {
        onResult(REQUEST_ALARM_MSG, index);
    }

    @Override
    public void onShare(int index) {
        onResult(REQUEST_SHARE, index);
    }

    @Override
    public void onLookHome(int index) {
        onResult(REQUEST_VIEW, index);
    }

    @Override
    public void onSettings(int index) {
        onResult(REQUEST_SETTINGS, index);
    }

    @Override
    public void onCloud(int index) {
        onResult(REQUEST_QUERY_SERVICE, index);
    }

    @Override
    public void onBarcode(int index) {
        onResult(REQUEST_ADMIN_SETTINGS, index);
    }

    /**
     * Fills up to four slots: the tapped device first, then later rows that are online and not of
     * a known-event type, stopping at four. For example, with the tap at position 1 and position 2
     * offline, slots become 1, 3, 4 and 5. When slot 0 is a known-event device, it also takes
     * idrManager's cached value for it as handle 0; the other handles are 0.
     */
    public final void openDeviceMonitor(SDBDeviceInfo info, int position) {
        AppDataManager.getInstance().serverPort = info.st_7_nType;
        int[] type = new int[4];
        String[] devIds = new String[4];
        int index = 0;
        devIds[index] = ByteUtils.toText(mManager.devices.get(position).st_0_Devmac);
        type[index] = mManager.devices.get(position).st_7_nType;
        index++;
        // Only rows after the tapped one are scanned. Earlier rows never fill a slot, and unfilled
        // slots stay null or 0.
        for (int i = position + 1; i < mManager.devices.size(); i++) {
            if (index >= 4) {
                break;
            }
            if (mManager.devices.get(i).isOnline
                    && !SettingsStore.isKnownEvent(mManager.devices.get(i).st_7_nType)) {
                devIds[index] = ByteUtils.toText(mManager.devices.get(i).st_0_Devmac);
                type[index] = mManager.devices.get(i).st_7_nType;
                index++;
            }
        }
        if (SettingsStore.isKnownEvent(type[0])) {
            int[] rHandles = new int[4];
            rHandles[0] = idrManager.popCachedValue(devIds[0]);
            rHandles[1] = 0;
            rHandles[2] = 0;
            rHandles[3] = 0;
            startMonitor(devIds, type, info, rHandles);
        } else {
            startMonitor(devIds, type, info, null);
        }
    }

    /**
     * Records the first device as the current one. It opens the door-lock monitor only for type
     * code 286326823 in slot 0 and the general monitor for every other type. The ids, types and
     * handle array, which may be null, are passed as extras.
     */
    public final void startMonitor(String[] devIds, int[] types, SDBDeviceInfo info, int[] rHandles) {
        AppDataManager.getInstance().currentDevId = devIds[0];
        AppDataManager.getInstance().setSelectedDevice(info);
        Intent intent;
        if (types[0] == 286326823) {
            intent = new Intent(act, DoorLockMonitorActivity.class);
        } else {
            intent = new Intent(act, MonitorActivity.class);
        }
        intent.putExtra("devIds", devIds);
        intent.putExtra("devTypes", types);
        intent.putExtra("reviewHandles", rHandles);
        startActivity(intent);
    }

    @Override
    public void onDataChanged() {
        // Only the normal list's adapter is redrawn.
        mAdapter2.notifyDataSetChanged();
    }

    /**
     * The start of a motion operation stops the refresh indicator on both lists; its end does
     * nothing here.
     */
    @Override
    public void onMotionState(boolean starting) {
        if (starting) {
            mListView.stopRefresh();
            dragListView.stopRefresh();
        }
    }

    /**
     * When motion turns on, the per-device "is_first_cloud_enable_to_open_alarm" flag is set to
     * false. Turning it off leaves the flag unchanged.
     */
    @Override
    public void onMotionChanged(String devId, boolean on) {
        if (on) {
            SharedPrefs.getInstance(act).putBoolean("is_first_cloud_enable_to_open_alarm" + devId, false);
        }
    }

    @Override
    public void onGlobalStateChanged(boolean state) {
    }


}
