package com.sydevia.devset.idr.reservation;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.ReserveWakeUp;
import com.ui.controls.XTitleBar;

import java.util.ArrayList;
import java.util.List;

import alarm.dialog.DialogUtils;
import app.base.ErrorCodeManager;
import app.devconfig.ConfigCallback;
import app.doorbell.wake.WakeUpBaseActivity;
import app.reserve.wakeup.ReserveConfig;
import app.reserve.wakeup.ReserveListAdapter;

/**
 * 来电预约列表: the doorbell's scheduled wake-ups. Add and tap open CallSetActivity; the list is
 * read again each time the device has been woken, also when coming back from the editor.
 */
public class CallListActivity extends WakeUpBaseActivity implements ReserveListAdapter.ItemClickListener {
    public ReserveConfig reserveConfig;
    public ArrayList<ReserveWakeUp.Parameter> items = new ArrayList<>();
    public ReserveListAdapter adapter;

    @Override
    public void initViews() {
        setContentView(R.layout.idr_call_list_act);
        XTitleBar titleBar = findViewById(R.id.notice_call_reservation);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        titleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                CallSetActivity.start(CallListActivity.this, getDevId(), 0, items, -1);
            }
        });
        RecyclerView listView = findViewById(R.id.call_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReserveListAdapter(items);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        reserveConfig = new ReserveConfig();
    }

    @Override
    public void onWakeSuccess(boolean isSleep) {
        loadItems();
    }

    @Override
    public void onWakeChecked(boolean isSleep) {
        loadItems();
    }

    public final void loadItems() {
        getAppHelper().show();
        reserveConfig.getAllItems(getDevId(), new ConfigCallback<List<ReserveWakeUp.Parameter>>() {
            @Override
            public void onSuccess(List<ReserveWakeUp.Parameter> result) {
                getAppHelper().dismiss();
                items.clear();
                if (result != null) {
                    items.addAll(result);
                }
                adapter.notifyDataSetChanged();
                setViewVisibility(R.id.call_reservation_list_tip, items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Message msg, MsgContent ex, String errMsg) {
                showFailure(msg, ex, errMsg);
            }
        });
    }

    public final void showFailure(Message msg, MsgContent ex, String errMsg) {
        getAppHelper().dismiss();
        if (msg != null && ex != null) {
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, ex.str, false);
        } else if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(View view, int index) {
        CallSetActivity.start(this, getDevId(), 1, items, index);
    }

    @Override
    public void onDeleteClick(View view, final int index) {
        DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("Be_Sure_To_Delete"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppHelper().show();
                reserveConfig.deleteItem(getDevId(), items.get(index), new ConfigCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        loadItems();
                    }

                    @Override
                    public void onFailure(Message msg, MsgContent ex, String errMsg) {
                        showFailure(msg, ex, errMsg);
                    }
                });
            }
        }, null);
    }
}
