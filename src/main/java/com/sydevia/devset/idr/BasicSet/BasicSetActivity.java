/*
 * Shows and edits a doorbell's basic settings: its name, a sleep time of 15 or 30 seconds, a talk
 * mode, and a text label that is rendered into a dot bitmap for the on-screen overlay. The items
 * start disabled in initViews and are enabled as their values arrive through showName,
 * showSleepTime and onLoadData. The title bar's right button runs saveSettings, which sends the
 * name, sleep time and overlay dots to the presenter and stores the talk mode locally.
 * onSaveSuccess then clears the changed flag and closes the screen. The changed and userTouched
 * flags decide whether leaving asks for confirmation.
 */
package com.sydevia.devset.idr.BasicSet;

import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_TitleDot;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.data.MessageEvent;
import com.sydevia.widget.SpinnerSelectItem;

import org.greenrobot.eventbus.EventBus;

import app.base.ErrorCodeManager;
import app.util.ScreenUtil;
import app.util.ByteUtils;
import app.settings.SettingsStore;
import app.base.BaseSettingActivity;
import app.ui.devset.doorbell.basicset.BasicSetPresenter;
import app.ui.devset.doorbell.basicset.BasicSetPresenterImpl;
import app.ui.devset.doorbell.basicset.BasicSetView;
import alarm.dialog.DialogUtils;
import alarm.dialog.ModifyDevNameDialog;

public class BasicSetActivity extends BaseSettingActivity<BasicSetPresenter> implements BasicSetView, ModifyDevNameDialog.OnNameConfirmListener {
    /** 门铃名称 */
    public ListSelectItem nameItem;

    /** 休眠时间 */
    public SpinnerSelectItem sleepTimeItem;
    /**
     * Labels for the two spinner entries, in the same order as the values 15 and 30 given to
     * initSpinner and the indexes chosen in showSleepTime.
     */
    public String[] timeOptions = {15 + FunSDK.TS("s"), 30 + FunSDK.TS("s")};

    /** 通话模式 （呼叫/留影留言）*/
    public ListSelectItem talkModeItem;

    /** OSD */
    public TextView osdText;
    
    /** 休眠时间控件 */
    public Spinner sleepSpinner;

    /** 门铃名称输入对话框 */
    public ModifyDevNameDialog nameInputDialog;

    /** 设置是否发生改变 */
    public boolean changed = false;

    /** 是否为手指触控， 针对休眠时间情况的判定 */
    public boolean userTouched = false;

    @Override
    public void onCreateView() {
        super.onCreateView();
        setContentView(R.layout.idrset_basic_set_act);
        initViews();
    }

    @Override
    public void loadData(boolean show) {
        super.loadData(show);
    }

    /**
     * 初始化控件
     */
    public final void initViews() {
        XTitleBar xTitleBar = findViewById(R.id.dev_set_title);
        xTitleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                onBackPressed();
            }
        });
        xTitleBar.setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                saveSettings();
            }
        });

        osdText = findViewById(R.id.osd_tv);
        nameItem = findViewById(R.id.basic_set_name);
        sleepTimeItem = findViewById(R.id.basic_sleep_time);
        sleepSpinner = sleepTimeItem.getSpinner();
        talkModeItem = findViewById(R.id.basic_talk_mode);

        // The items stay disabled until their loaded values are shown.
        nameItem.setEnabled(false);
        sleepTimeItem.setEnabled(false);
        talkModeItem.setEnabled(false);

        initSpinner(sleepSpinner, timeOptions, new int[]{15, 30});

        nameItem.setOnClickListener(this);
        talkModeItem.setOnClickListener(this);

        // Tapping the right-side part of the item behaves the same as tapping the item itself.
        nameItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem item, View view) {
                item.performClick();
            }
        });

        talkModeItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem item, View view) {
                item.performClick();
            }
        });

        // The touch listener sees ACTION_DOWN before the user picks an entry, so spinnerListener
        // can tell a user's choice apart from the setSelection call in showSleepTime.
        sleepSpinner.setOnItemSelectedListener(spinnerListener);
        sleepSpinner.setOnTouchListener(spinnerTouchListener);
    }

    /**
     * 通过文本控件生成点阵图
     * @return 点阵信息
     */
    public final SDK_TitleDot buildOsdDot() {
        // The bitmap is taken from the text view as it is currently laid out, so updateOsdText
        // must already have set the text and the 8-aligned width; the width and height are cast to
        // short for the struct.
        byte[] dot = ScreenUtil.viewToDotBytes(osdText);
        SDK_TitleDot sdk_titleDot = new SDK_TitleDot(osdText.getWidth(), osdText.getHeight());
        ByteUtils.copyBytes(sdk_titleDot.st_3_pDotBuf, dot);
        sdk_titleDot.st_0_width = (short) osdText.getWidth();
        sdk_titleDot.st_1_height = (short) osdText.getHeight();
        return sdk_titleDot;
    }

    /**
     * 保存设置
     */
    public final void saveSettings() {
        // Reads the value for the selected entry from the values 15 and 30 given in initSpinner.
        int sleepTime = getValue2(sleepSpinner);
        SDK_TitleDot sdk_titleDot = buildOsdDot();
        // The talk mode is stored locally right after this request is sent, before onSaveSuccess
        // runs, and a right value of 1 is stored as true.
        presenter.saveDevInfo(getDevId(), 0, nameItem.getRightText(), sleepTime, sdk_titleDot);

        //通话模式
        SettingsStore.setTalkMode(this, getDevId(), talkModeItem.getRightValue() == 1);

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgC) {
        // A negative arg1 is an SDK error code; it is shown and nothing else is done with the
        // message.
        if (msg.arg1 < 0) {
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgC.str, false);
            return 0;
        }

        switch (msg.what) {
        }
        return 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void showName(String name) {
        nameItem.setEnabled(true);
        // Appending an empty string turns a null name into the text "null" instead of passing null
        // on.
        nameItem.setRightText(name + "");
        updateOsdText(name + "");
    }

    @Override
    public void onConfirm(String newName) {
        // An empty entry from the dialog leaves both the item and the overlay text unchanged.
        if (!TextUtils.isEmpty(newName)) {
            nameItem.setRightText(newName);
            updateOsdText(newName);
        }
    }

    @Override
    public void onBackPressed() {
        // Confirming the dialog finishes the screen without saving; no action is given for cancel.
        if (changed) {
            DialogUtils.showConfirmAndCancelDefault(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(int resId){
        // Every item click marks the screen as changed, including a click on the talk mode item,
        // which has no case below.
        changed = true;
        switch (resId) {
            case R.id.basic_set_name:
                nameInputDialog = new ModifyDevNameDialog(this, nameItem.getRightText());
                nameInputDialog.setListener(this);
                nameInputDialog.show();
                break;
        }
    }

    @Override
    public BasicSetPresenter createPresenter() {
        return new BasicSetPresenterImpl(this);
    }

    @Override
    public void showSleepTime(int time) {
        sleepTimeItem.setEnabled(true);

        // Values up to 15 select the first entry and 16 to 30 select the second, so 20 selects the
        // 30 s entry; a value above 30 leaves the current selection as it is.
        if(time <= 15)
            sleepSpinner.setSelection(0);
        else if(time <= 30)
            sleepSpinner.setSelection(1);
    }

    @Override
    public void onLoadData(boolean show) {
        talkModeItem.setEnabled(true);
        // The talk mode comes from local settings, not from the device, and is shown as right
        // image 1 for true and 0 for false.
        talkModeItem.setRightImage(SettingsStore.getTalkMode(this, getDevId()) ? 1 : 0);
        presenter.loadDevInfo(getDevId(), 0);
    }

    @Override
    public void onSaveSuccess() {
        changed = false;
        // Notifies EventBus subscribers with event code 2 and the device id before the screen
        // closes.
        EventBus.getDefault().post(new MessageEvent(2, getDevId()));
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * 切换 OSD写文本
     * @param text 文本
     */
    public final void updateOsdText(String text) {
        osdText.setText(text);
        float f = osdText.getPaint().measureText(text);
        // 宽度按8对齐
        int remainder = (int) f % 8;
        // Rounds the measured width up to the next multiple of 8. For 37.5 px, (int) 37.5 is 37
        // with remainder 5, so the width is (int)(37.5 + 8 - 5) = 40; a measured 40.0 stays 40.
        if (remainder != 0) {
            osdText.setWidth((int) (f + 8 - remainder));
        } else {
            osdText.setWidth((int) f);
        }
        // Requests a new layout so the new width is applied before buildOsdDot reads it.
        findViewById(R.id.osd_tv).requestLayout();
    }

    public AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A selection counts as a change only after the spinner has been touched, so the
            // selection set by showSleepTime while loading does not mark the screen changed.
            if (userTouched) {
                changed = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public View.OnTouchListener spinnerTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                userTouched = true;
            }
            // Returning false lets the spinner handle the touch as usual and open its list.
            return false;
        }
    };

}
