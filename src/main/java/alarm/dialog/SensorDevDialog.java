/*
 * Lists the sensors attached to the current device (AppDataManager.currentDevId) and lets the user
 * delete one or open the add screen. Showing the dialog calls resetSensors, which registers a
 * FunSDK handle once and sends GetAllDevList through DevCmdGeneral. Replies come back as 5131,
 * with msgContent.str naming the command. A long press asks for confirmation and sends DeleteDev
 * with the row position as seq, and the reply removes that index. The delete reuses the cmdBean
 * created by the list request, so the list must be requested before any delete.
 */
package alarm.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPConsumerProCmdBean;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.AddAlarmDetectionActivity;
import com.sydevia.data.SensorItem;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.util.ByteUtils;
import app.ui.adapter.SensorDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

public class SensorDevDialog extends WifiDialogBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	public Activity activity8;

	public View contentView;
	public Dialog sensorDialog;
	public XTitleBar titleBar;

	public SensorDeviceAdapter sensorAdapter;
	public ImageView addButton;
	public ListView sensorList;
	/**
	 * 0 means not registered; once set, the handle is reused across shows.
	 */
	public int userHandle;
	/**
	 * Replaced by the parsed GetAllDevList reply; its indexes match the rows used by long-click
	 * and delete.
	 */
	public List<SensorItem> sensors;
    /**
     * Created by requestAllDevices and then changed in place for DeleteDev.
     */
    public OPConsumerProCmdBean cmdBean;

	public SensorDevDialog(Activity activity) {
		activity8 = activity;
		initViews();
	}

    public final void initViews() {
		sensorDialog = new Dialog(activity8, R.style.MyDialog);
		contentView = LayoutInflater.from(activity8).inflate(
				R.layout.dlg_sensor_dev, null);
		BaseActivity.translateViews(findLayoutRoot(contentView));
		sensorDialog.setContentView(contentView);
		titleBar = (XTitleBar) contentView.findViewById(R.id.sensor_dev_title);
		sensorList = (ListView) contentView.findViewById(R.id.sensor_dev_list);
        addButton = (ImageView) contentView.findViewById(R.id.sensor_add);
        addButton.setOnClickListener(this);

        sensorAdapter = new SensorDeviceAdapter(activity8);
		sensorList.setAdapter(sensorAdapter);
		bindListeners();
	}

	public final void resetSensors() {
		// Registers only on the first show, so later shows reuse the same handle.
		if (userHandle == 0) {
			userHandle = FunSDK.RegUser(this);
		}
		// Emptied before the reply arrives; the adapter keeps its old rows until setSensors runs.
		sensors = new ArrayList<>();
		sensors.clear();
		requestAllDevices();
	}

    public final void requestAllDevices() {
        cmdBean = new OPConsumerProCmdBean();
        cmdBean.setCmd("GetAllDevList");
        cmdBean.setArg1("60000");
        // The payload is cmdBean serialized by getSendData; the last argument is seq 0, and the
        // reply's str is the command name.
        FunSDK.DevCmdGeneral(
                userHandle,
                AppDataManager.getInstance().currentDevId,
                3600,
                "GetAllDevList",
                4096,
                60000,
                HandleConfigData.getSendData("OPDoorBellLock", "0x02", cmdBean).getBytes(),
                -1,
                0);
    }

	public void showDialog() {
		sensorDialog.show();
	}

    public void  dismissDialog() {
        sensorDialog.dismiss();
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
            case R.id.sensor_add:
                // Starts the add screen from the view's context; the dialog stays open.
                view.getContext().startActivity(new Intent(view.getContext(), AddAlarmDetectionActivity.class));
                break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

	}

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity8);
        builder.setMessage(FunSDK.TS("Delete_dev_tip"));
        builder.setPositiveButton(FunSDK.TS("ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reuses the bean from the list request, changing only the command and the target
                // sensor id.
                cmdBean.setCmd("DeleteDev");
                cmdBean.setArg1(sensors.get(position).getDevId());
                // The position comes back as the result's seq
                FunSDK.DevCmdGeneral(
                        userHandle,
                        AppDataManager.getInstance().currentDevId,
                        3600,
                        "DeleteDev",
                        4096,
                        60000,
                        HandleConfigData.getSendData("OPDoorBellLock", "0x02", cmdBean).getBytes(),
                        -1,
                        position);
            }
        });
        builder.setNegativeButton(FunSDK.TS("cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        // Only the two buttons close the confirmation.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return false;
    }

    @Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		if (msg.arg1 < 0) {
			// Show error code
			ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
			return 0;
		}

		switch (msg.what) {
            case 5131:
                if (msgContent.str.equals("GetAllDevList")) {
                    if (msg.arg1 >= 0 && msgContent.pData != null) {
                        String json = ByteUtils.bytesToString(msgContent.pData);
                        HandleConfigData handleConfigData = new HandleConfigData();
                        // If parsing fails, sensors keeps its previous list, which is empty after
                        // resetSensors, and that list is still given to the adapter.
                        if(handleConfigData.getDataObj(json, SensorItem.class, "GetAllDevList")) {
                            sensors = (List<SensorItem>) handleConfigData.getObj();
                        }
                        sensorAdapter.setSensors(sensors);
                    } else {
                        Toast.makeText(activity8, FunSDK.TS("No_device"), Toast.LENGTH_SHORT).show();
                    }
                } else if (msgContent.str.equals("DeleteDev")) {
                    // seq is an int, so this removes by index: long-pressing the third row sends
                    // position 2 as seq, and sensors.remove(2) drops it.
                    sensors.remove(msgContent.seq);
                    sensorAdapter.setSensors(sensors);
                }
                break;
			default:
				break;
		}
		return 0;
	}

	public final void bindListeners() {
		titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onClick2() {
				sensorDialog.dismiss();
			}
		});

		titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
			@Override
			public void onClick3() {
				sensorDialog.dismiss();
			}
		});

        sensorList.setOnItemClickListener(this);

        sensorList.setOnItemLongClickListener(this);
        // The list is reloaded each time the dialog is shown.
        sensorDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				resetSensors();
			}
		});
	}
}
