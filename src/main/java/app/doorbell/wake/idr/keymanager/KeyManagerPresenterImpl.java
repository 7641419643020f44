package app.doorbell.wake.idr.keymanager;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;

import app.util.ByteUtils;

/**
 * Key settings kept in the device config Consumer.KeySwitchManager.
 */
public class KeyManagerPresenterImpl implements KeyManagerPresenter, IFunSDKResult {
    private static final String CONFIG = "Consumer.KeySwitchManager";

    public static class KeySwitchManager {
        public boolean ShortPressEnable;
        public boolean[] ShortPressActions = new boolean[4];
        public boolean LongPressEnable;
        public boolean[] LongPressActions = new boolean[4];
    }

    private final KeyManagerView view;
    private int userId;

    public KeyManagerPresenterImpl(KeyManagerView view) {
        this.view = view;
        userId = FunSDK.RegUser(this);
    }

    @Override
    public void requestKeyConfig(String devId, int channel) {
        view.showLoading(true, null);
        FunSDK.DevGetConfigByJson(userId, devId, CONFIG, 1024, channel, 5000, 0);
    }

    @Override
    public void saveKeyConfig(String devId, int channel, boolean shortKeyEnable, boolean[] shortKeyActions,
                              boolean longKeyEnable, boolean[] longKeyActions) {
        KeySwitchManager config = new KeySwitchManager();
        config.ShortPressEnable = shortKeyEnable;
        config.ShortPressActions = shortKeyActions;
        config.LongPressEnable = longKeyEnable;
        config.LongPressActions = longKeyActions;
        view.showLoading(true, null);
        FunSDK.DevSetConfigByJson(userId, devId, CONFIG,
                HandleConfigData.getSendData(HandleConfigData.getFullName(CONFIG, channel), config), channel, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if ((msg.what != 5128 && msg.what != 5129) || !CONFIG.equals(ex.str)) {
            return 0;
        }
        view.hideLoading();
        if (msg.arg1 < 0) {
            view.showError(msg, ex, null);
        } else if (msg.what == 5129) {
            view.onKeyConfigChanged(true);
        } else {
            KeySwitchManager config = ex.pData == null ? null : parse(ByteUtils.bytesToString(ex.pData));
            if (config != null) {
                view.showKeyConfig(config.ShortPressEnable, config.ShortPressActions, config.LongPressEnable, config.LongPressActions);
            } else {
                view.showError(null, null, FunSDK.TS("get_config_f"));
            }
        }
        return 0;
    }

    /**
     * The value under the reply's "Name", read from its text (boolean arrays are not converted
     * from a parsed JSON object).
     */
    private static KeySwitchManager parse(String json) {
        try {
            JSONObject root = JSON.parseObject(json);
            return JSON.parseObject(root.getString(root.getString("Name")), KeySwitchManager.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void release() {
        FunSDK.UnRegUser(userId);
    }
}
