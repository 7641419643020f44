/*
 * Lists the alarm sounds passed in the "voiceTips" extra and lets the user pick one for the device
 * named by "devId". Tapping a row returns that row's voiceEnum as the "voiceType" result with
 * RESULT_OK and closes the screen. Only the row whose enum is 550 gets an active right-hand
 * button, which opens BellCustomizeActivity for the same device. The adapter holds no list of its
 * own; it reads the tips from the VoiceTipGroup presenter on every count and bind.
 */
package com.sydevia.devset.alarmbell.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.lib.sdk.bean.VoiceTipBean;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.voice.api.VoiceTipListener;
import app.voice.impl.VoiceTipGroup;

import java.util.List;

public class DeviceAlarmBellActivity extends BaseActivity implements VoiceTipListener {

    private VoiceTipAdapter voiceTipAdapter;

    /**
     * Holds the device id (returned by getName) and the tip list that the adapter reads.
     */
    private VoiceTipGroup presenter;

    private RecyclerView recyclerView;

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_bell_select);
        initView();
        initData();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onStateChanged(int tips) {

    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // The adapter is attached before the extras are checked, and its count stays 0 while the
        // presenter has no tips.
        voiceTipAdapter = new VoiceTipAdapter();
        recyclerView.setAdapter(voiceTipAdapter);

        String id = intent.getStringExtra("devId");
        // Unchecked cast of the serializable extra; a missing list closes the screen before any
        // presenter exists.
        List<VoiceTipBean> tips = (List<VoiceTipBean>) intent.getSerializableExtra("voiceTips");
        if (tips == null){
            finish();
            return;
        }
        presenter = new VoiceTipGroup(this, id);
        presenter.setTips(tips);
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.device_alarm_bell_list);

        XTitleBar titleBar = (XTitleBar) findViewById(R.id.device_alarm_bell_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Rows come straight from presenter.getTips(); a null list shows as empty rather than failing.
     */
    public class VoiceTipAdapter extends RecyclerView.Adapter<VoiceTipAdapter.VoiceTipViewHolder> {

        @Override
        public void onBindViewHolder(final VoiceTipAdapter.VoiceTipViewHolder holder, int position) {
            if (presenter.getTips() == null) {
                return;
            }

            // The index check and null-bean skip leave out-of-range or empty entries blank instead
            // of throwing.
            if (position < presenter.getTips().size()) {
                final VoiceTipBean bean = (VoiceTipBean) presenter.getTips().get(position);
                if (bean == null) {
                    return;
                }

                holder.selectItem.setTitle(bean.getVoiceText());
                // Both branches set the image and clickability, because recycled holders would
                // otherwise keep the previous row's button state.
                if (bean.getVoiceEnum() == 550) {
                    holder.selectItem.setRightImage(1);
                    holder.selectItem.setRightClickEnable(true);
                } else {
                    holder.selectItem.setRightImage(0);
                    holder.selectItem.setRightClickEnable(false);
                }

                // Listeners are replaced on each bind, so a reused holder always acts on the bean
                // now bound to it.
                holder.selectItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
                    @Override
                    public void onRightClick(ListSelectItem listSelectItem, View view) {
                        holder.selectItem.setRightImage(1);
                        Intent intent = new Intent(DeviceAlarmBellActivity.this, BellCustomizeActivity.class);
                        // Passes the presenter's name under the same "devId" key that
                        // BellCustomizeActivity reads in its initData.
                        intent.putExtra("devId", presenter.getName());
                        startActivity(intent);
                    }
                });

                holder.selectItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // The caller receives the chosen enum through onActivityResult; for
                        // example, choosing the 550 row returns voiceType 550.
                        intent.putExtra("voiceType", bean.getVoiceEnum());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }

        }

        @Override
        public VoiceTipViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_device_alarm_bell, viewGroup, false);
            return new VoiceTipViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return presenter.getTips() == null ? 0 : presenter.getTips().size();
        }

        public class VoiceTipViewHolder extends RecyclerView.ViewHolder {

            public ListSelectItem selectItem;

            public VoiceTipViewHolder(View itemView) {
                super(itemView);
                selectItem = (ListSelectItem) itemView.findViewById(R.id.item);
            }
        }
    }
}
