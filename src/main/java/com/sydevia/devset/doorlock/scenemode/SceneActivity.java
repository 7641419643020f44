package com.sydevia.devset.doorlock.scenemode;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.GetModeConfigBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.doorlock.OPDoorLockProCmd;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.util.ByteUtils;

/**
 * 门锁场景: picks the door lock's mode. Modes are "001" to "003" in row order, read with
 * GetModeConfig and set with ChangeMode, the door lock commands the alarm page uses for modes.
 */
public class SceneActivity extends BaseActivity {
    public ListSelectItem[] sceneItems;
    public String selectedMode;

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_door_lock_scene);
        ((XTitleBar) findViewById(R.id.door_lock_scene)).setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        sceneItems = new ListSelectItem[]{findViewById(R.id.scene_none), findViewById(R.id.scene_pass),
                findViewById(R.id.scene_no_disturb)};
        for (ListSelectItem item : sceneItems) {
            item.setOnClickListener(this);
            item.setRightClickEnable(false);
        }
        getAppHelper().show();
        sendCommand("GetModeConfig", "");
    }

    public final void sendCommand(String cmd, String arg1) {
        OPDoorLockProCmd doorLockCmd = new OPDoorLockProCmd();
        doorLockCmd.Cmd = cmd;
        doorLockCmd.Arg1 = arg1;
        String data = HandleConfigData.getSendData(OPDoorLockProCmd.JSON_NAME, "0x01", doorLockCmd);
        FunSDK.DevCmdGeneral(obtainDeviceHandle(), getDeviceName(), OPDoorLockProCmd.JSON_ID, cmd, 0, 5000,
                data.getBytes(), -1, 0);
    }

    public final void showMode(String mode) {
        for (int i = 0; i < sceneItems.length; i++) {
            sceneItems[i].setRightImage(("00" + (i + 1)).equals(mode) ? 1 : 0);
        }
    }

    @Override
    public void onStateChanged(int id) {
        for (int i = 0; i < sceneItems.length; i++) {
            if (sceneItems[i].getId() == id) {
                selectedMode = "00" + (i + 1);
                getAppHelper().show();
                sendCommand("ChangeMode", selectedMode);
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.what != 5131) {
            return 0;
        }
        getAppHelper().dismiss();
        if (msg.arg1 < 0) {
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, ex.str, false);
            return 0;
        }
        if ("GetModeConfig".equals(ex.str)) {
            HandleConfigData<GetModeConfigBean> configData = new HandleConfigData<>();
            if (ex.pData != null && configData.getDataObj(ByteUtils.bytesToString(ex.pData), GetModeConfigBean.class)) {
                showMode(configData.getObj().CurMode);
            }
        } else if ("ChangeMode".equals(ex.str)) {
            showMode(selectedMode);
            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
        }
        return 0;
    }
}
