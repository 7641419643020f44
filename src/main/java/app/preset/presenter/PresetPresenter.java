/*
 * Loads a device's PTZ presets, sends SetPreset and GotoPreset commands, and records new presets
 * with a snapshot image. All traffic goes through one FunSdkConfigManager registered under this
 * class's simple name. Its success callback onSuccess2 funnels into onCommandResult: a config
 * reply (type 0) for "Uart.PTZPreset" rebuilds the preset list, and a command reply (type 2) for
 * "SetPreset" saves the preset that pendingSetPreset names. Snapshot paths are kept per preset id
 * in a SharedPrefs-backed store. Commands are sent only while the view reports ready, results are
 * applied only while it is alive, and release() removes the callback.
 */
package app.preset.presenter;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lib.FunSDK;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPPTZControlBean;
import com.mobile.main.MyApplication;
import com.sydevia.devset.preset.model.bean.ConfigGetPreset;
import com.sydevia.devset.preset.model.bean.PresetBean;
import com.sydevia.devset.tour.view.TourFragment;

import app.preset.api.PresetImageStore;
import app.preset.api.PresetListView;
import app.preset.api.PresetView;
import app.preset.storage.SharedPrefsPresetImageStore;
import app.preview.LivePlayWidget;
import app.devicelist.FunSdkConfigManager;
import app.ui.listener.StringIntListener;
import app.core.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PresetPresenter implements PresetView, StringIntListener {
    public FunSdkConfigManager configManager;
    public LivePlayWidget deviceInfo;
    public PresetListView view;
    public PresetImageStore imageCache;
    /**
     * Set by fillPresets from the last kept preset only: for example, names "A" then "" leave it
     * false.
     */
    public boolean hasName = true;
    public List<PresetBean> presets = new ArrayList<>();
    /**
     * Updated by both setPreset and gotoPreset.
     */
    public int currentPreset;
    private int pendingSetPreset;

    public PresetPresenter(Context context, PresetListView view, LivePlayWidget deviceData) {
        this.view = view;
        this.deviceInfo = deviceData;

        // The manager is obtained for this device id and callback name, with this presenter as the
        // listener for its replies.
        this.configManager = FunSdkConfigManager.getInstance(context, PresetPresenter.class.getSimpleName(), deviceData.getDeviceId(), this);
        this.imageCache = new SharedPrefsPresetImageStore(context, deviceData.getDeviceId(), 0);
    }

    @Override
    public void release() {
        configManager.removeCallback(PresetPresenter.class.getSimpleName());
    }

    @Override
    public void requestPresets() {
        // The reply arrives as onSuccess2 with type 0, or as onFailure, under this JSON name.
        configManager.getConfig("Uart.PTZPreset", 0, ConfigGetPreset.class, true);
    }

    @Override
    public boolean isNamed() {
        return this.hasName;
    }

    // Preset 99 and the presets used by tours are not listed
    public final boolean isExcludedPreset(int i) {
        if (i == 99) {
            return true;
        }
        // A static array of TourFragment, read afresh on every call; null or empty means only 99
        // is excluded.
        int[] tourPresetIds = TourFragment.tourPresetIds;
        if (tourPresetIds == null || tourPresetIds.length <= 0) {
            return false;
        }
        for (int tourPresetId : tourPresetIds) {
            if (tourPresetId == i) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void init(Context context) {
        this.configManager.setContext(context);
    }

    @Override
    public void showPreset(int index) {
        view.setSelectedPage(index);
    }

    @Override
    public void setPreset(int i) {
        // Commands need a playing video; otherwise a video_not_play toast is shown and nothing is
        // sent.
        if (view.isReady()) {
            OPPTZControlBean controlBean = new OPPTZControlBean();
            controlBean.Command = "SetPreset";
            controlBean.Parameter.Channel = 0;
            // The result callback gets no preset id, so onCommandResult reads the id back from
            // pendingSetPreset. A second call before the result arrives replaces it.
            this.currentPreset = i;
            this.pendingSetPreset = i;
            controlBean.Parameter.Preset = i;
            // The name is the translated "preset" text followed by the id, so id 5 ends in "5",
            // matching the name onCommandResult gives the saved bean.
            controlBean.Parameter.PresetName = FunSDK.TS("preset") + i;
            // Sent without waiting; the answer returns through onSuccess2 as type 2 under the
            // "SetPreset" name.
            configManager.sendCommandNoWait("SetPreset", PresetBasePresenter.OP_PTZ_CONTROL, HandleConfigData.getSendData("OPPTZControl", "0x08", controlBean), null, true);
            return;
        }
        AppContext.showToast(FunSDK.TS("video_not_play"));
    }

    @Override
    public void gotoPreset(int i) {
        if (view.isReady()) {
            OPPTZControlBean controlBean = new OPPTZControlBean();
            controlBean.Command = "GotoPreset";
            controlBean.Parameter.Channel = 0;
            // pendingSetPreset is left alone, so a goto doesn't change which id a pending
            // SetPreset answer records.
            this.currentPreset = i;
            controlBean.Parameter.Preset = i;
            configManager.sendCommandNoWait("GotoPreset", PresetBasePresenter.OP_PTZ_CONTROL, HandleConfigData.getSendData("OPPTZControl", "0x08", controlBean), null, true);
            return;
        }
        AppContext.showToast(FunSDK.TS("video_not_play"));
    }

    @Override // app.ui.listener.StringIntListener
    public void onSuccess2(String jsonName, int i) {
        onCommandResult(jsonName, i);
    }

    /**
     * Rebuilds the list in place: it clears the list, then adds one bean per reply entry that is
     * not excluded, in reply order. A null reply leaves the list empty.
     */
    public final void fillPresets(ArrayList<ConfigGetPreset> listPresets) {
        PresetBean presetBean;
        this.presets.clear();
        if (listPresets != null) {
            for (int i = 0; i < listPresets.size(); i++) {
                if (!isExcludedPreset(listPresets.get(i).Id)) {
                    presetBean = new PresetBean();
                    presetBean.presetId = listPresets.get(i).Id;
                    // Takes the cached snapshot path for that id.
                    presetBean.imgPath = this.imageCache.getPath(listPresets.get(i).Id);
                    if (!TextUtils.isEmpty(listPresets.get(i).PresetName)) {
                        this.hasName = true;
                        presetBean.name = listPresets.get(i).PresetName;
                    } else {
                        this.hasName = false;
                        presetBean.name = FunSDK.TS("preset") + listPresets.get(i).Id;
                    }
                    this.presets.add(presetBean);
                }
            }
        }
    }

    public final void onCommandResult(String jsonName, int type) {
        // Replies that arrive after the view is gone are dropped.
        if (view.isAlive()) {
            switch (type) {
                case 0:
                    if (jsonName.equals("Uart.PTZPreset")) {
                        // The config manager keeps the parsed reply under its JSON name.
                        ArrayList<ConfigGetPreset> presets = (ArrayList<ConfigGetPreset>) configManager.getConfigObject(jsonName);
                        fillPresets(presets);
                        view.setPresets(this.presets);
                    }
                    return;
                case 2:
                    // A command answer (type 2) to SetPreset records the new preset.
                    if (jsonName.equals("SetPreset")) {
                        PresetBean presetBean = new PresetBean();
                        presetBean.presetId = this.pendingSetPreset;
                        presetBean.name = FunSDK.TS("preset") + this.pendingSetPreset;
                        // Snapshot of channel 0 into the download directory; a null path leaves
                        // the bean without imgPath.
                        String snapshot = deviceInfo.snapshot(0, MyApplication.downloadDir);
                        if (snapshot != null) {
                            presetBean.imgPath = snapshot;
                            // Blocks the calling thread until the file exists or two seconds pass.
                            waitForFile(new File(snapshot));
                        }
                        // The path is cached only if the view accepted the preset; otherwise a
                        // toast with null text is shown.
                        if (view.savePreset(presetBean)) {
                            imageCache.updatePath(this.pendingSetPreset, snapshot);
                        } else {
                            view.showToast(null);
                        }
                    }
                    return;
            }
        }
    }

    @Override // app.ui.listener.StringIntListener
    public void onFailure(String jsonName, int i) {
        if (view.isAlive()) {
            if (jsonName.equals("Uart.PTZPreset")) {
                // A failed list load shows an empty list rather than keeping the old one.
                view.setPresets(new ArrayList<>());
            } else {
                view.showToast(null);
            }
        }
    }

    // Waits up to two seconds for the snapshot file to appear
    public final void waitForFile(File file) {
        // Polls every 200 ms, with i counting the milliseconds waited, so it sleeps at most ten
        // times (2000 ms) and then returns without error.
        int i = 0;
        while (!file.exists()) {
            if (i >= 2000) {
                return;
            }
            i += 200;
            SystemClock.sleep(200);
        }
    }
}
