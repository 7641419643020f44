/*
 * Lets the user view and set a door lock's temporary password: its digits, a start and end time,
 * and how many times it may be used. onCreateView reads the device id and channel, seeds the
 * shared tempPasswd bean and wires the views, and onLoadData then asks the presenter for the
 * stored password, which arrives in showTempPassword and replaces the bean. Password and date
 * listeners write straight into that bean, while the use count is copied in only when OK passes
 * validateInput. After the presenter saves, release confirms the save and shares the details as
 * text.
 */
package com.sydevia.devset.doorlock.temppwd;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.widget.PasswordView;

import app.device.AppDataManager;
import app.base.BaseSettingActivity;
import app.doorlock.TimeUtils;
import app.doorlock.temppassword.TempPasswordPresenter;
import app.doorlock.temppassword.TempPasswordPresenterImpl;
import app.doorlock.temppassword.TempPasswordView;
import app.util.ShareHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TempPwdActivity extends BaseSettingActivity<TempPasswordView> implements TempPasswordPresenter {

    private String deviceId;

    private int channel;

    private LinearLayout validTimeLayout;

    private LinearLayout invalidTimeLayout;

    private TextView validTimeView;

    private TextView invalidTimeView;

    private EditText validCountEdit;

    private PasswordView passwordView;

    private BtnColorBK okButton;

    private DoorLockBean.TempPasswdBean tempPasswd;

    private DateNumberPickDialog datePickDialog;

    /**
     * Requests the stored password for the current device and channel; the presenter answers
     * through showTempPassword.
     */
    @Override
    public void onLoadData(boolean isVisible) {
        presenter.showPasswords(deviceId, channel);
    }

    @Override
    public void onDevIdChanged(boolean hidden) {
        super.onDevIdChanged(hidden);
    }

    @Override
    public void onCreateView() {
        super.onCreateView();

        setContentView(R.layout.doorlock_temp_pwd_act);

        // The channel is taken from the global connect type rather than from the intent.
        deviceId = getDevId();
        channel = AppDataManager.getInstance().connectType;

        // Fill the bean so that the date pickers and validation have parseable times before the
        // presenter's data arrives; showTempPassword replaces the whole bean.
        tempPasswd = new DoorLockBean.TempPasswdBean();
        tempPasswd.StartTime = "2018-01-01 00:00:00";
        tempPasswd.EndTime = "2019-01-01 00:00:00";
        tempPasswd.ValidNum = 0;

        // 初始化View
        initViews();
    }

    /**
     * 检查输入是否有效
     */
    private boolean validateInput() {
        if (!passwordView.isPasswordComplete() || TextUtils.isEmpty(validCountEdit.getText().toString()) || TextUtils.isEmpty(tempPasswd.StartTime) || TextUtils.isEmpty(tempPasswd.EndTime)) {
            Toast.makeText(this, FunSDK.TS("Input_Not_Complete"), Toast.LENGTH_LONG).show();
            return false;
        }

        int[] startDateArr = TimeUtils.parseDateTime(tempPasswd.StartTime);
        int[] endDateArr = TimeUtils.parseDateTime(tempPasswd.EndTime);

        // The dates are compared through their encoded keys first; the time of day is checked only
        // when both keys are equal, so a start and end at the same minute on the same day is
        // rejected as too early.
        int startKey = TimeUtils.encodeDateKey(startDateArr);
        int endKey = TimeUtils.encodeDateKey(endDateArr);

        if (startKey < endKey) {
            return true;
        } else if (startKey == endKey) {
            int startSecond = TimeUtils.toSecondOfDay(startDateArr);
            int endSecond = TimeUtils.toSecondOfDay(endDateArr);
            if (startSecond < endSecond) {
                return true;
            }
        }
        Toast.makeText(this, FunSDK.TS("config_failure_closetime_too_early"), Toast.LENGTH_LONG).show();
        return false;
    }

    private void initViews() {
        XTitleBar titleBar = (XTitleBar) findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });

        passwordView = (PasswordView)findViewById(R.id.pwd_view);
        validTimeLayout = (LinearLayout) findViewById(R.id.valid_time_ll);
        invalidTimeLayout = (LinearLayout) findViewById(R.id.invalid_time_ll);
        validTimeView = (TextView) findViewById(R.id.valid_time);
        invalidTimeView = (TextView) findViewById(R.id.invalid_time);
        validCountEdit = (EditText) findViewById(R.id.valid_count);
        okButton = (BtnColorBK) findViewById(R.id.ok);

        // The activity itself is the click listener, so these taps arrive in onItemClick keyed by
        // view id.
        validTimeLayout.setOnClickListener(this);
        invalidTimeLayout.setOnClickListener(this);

        passwordView.setPasswordListener(passwordListener);

        // Underline the two time labels so they read as tappable links.
        validTimeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        invalidTimeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        validTimeView.getPaint().setAntiAlias(true);
        invalidTimeView.getPaint().setAntiAlias(true);

        // One dialog instance serves both the start and the end time; its mode decides which field
        // a selection updates.
        datePickDialog = new DateNumberPickDialog();
        datePickDialog.setListener(dateSelectListener);

        okButton.setOnClickListener(this);

        validCountEdit.addTextChangedListener(countWatcher);
    }

    private PasswordView.PasswordListener passwordListener = new PasswordView.PasswordListener() {
        @Override
        public void onPasswordInput(String key) {

        }

        @Override
        public void onPasswordChanged(String pwd) {
            // Keeps the bean's password in step with every edit, so release can read it without
            // asking the view.
            tempPasswd.Passwd = pwd;
        }

        @Override
        public void onInputComplete(String pwd, boolean checked) {
            // Finishing the password simulates a tap on OK, which runs the same validation and
            // save as a manual tap.
            okButton.performClick();
        }
    };

    private TextWatcher countWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty field is left alone so the user can clear it while typing; validateInput
            // rejects it later.
            if (TextUtils.isEmpty(editable.toString())) {
                return;
            }
            // Clamps the count to 1..60000, so typing 0 becomes "1" and 70000 becomes "60000".
            int v = Integer.parseInt(editable.toString());
            if (v <= 0) {
                // The watcher is detached around setText because setText would otherwise call
                // afterTextChanged again on its own change.
                validCountEdit.removeTextChangedListener(countWatcher);
                validCountEdit.setText("1");
                validCountEdit.addTextChangedListener(countWatcher);
            }
            if (v > 60000) {
                validCountEdit.removeTextChangedListener(countWatcher);
                validCountEdit.setText("60000");
                validCountEdit.addTextChangedListener(countWatcher);
            }
        }
    };

    private DateNumberPickDialog.DateSelectListener dateSelectListener = new DateNumberPickDialog.DateSelectListener() {
        @Override
        public void onDateSelected(String year, String month, String day, String hour, String minute, int type) {
            // Type 0 updates the start time and type 1 the end, the same numbers onItemClick
            // passes to setMode; the bean gets one joined format and the label the other.
            if (type == 0) {
                tempPasswd.StartTime = TimeUtils.joinDateTimeParts(true, new String[]{year, month, day, hour, minute});
                String time = TimeUtils.joinDateTimeParts(false, new String[]{year, month, day, hour, minute});
                validTimeView.setText(time);
            } else if (type == 1) {
                tempPasswd.EndTime = TimeUtils.joinDateTimeParts(true, new String[]{year, month, day, hour, minute});
                String time = TimeUtils.joinDateTimeParts(false, new String[]{year, month, day, hour, minute});
                invalidTimeView.setText(time);
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read back in restoreState.
        outState.putString("devId", deviceId);
        outState.putInt("chn", channel);
    }

    @Override
    public void onItemClick(int i) {
        if (i == R.id.valid_time_ll) {
            // The isAdded check stops a second tap from showing the dialog while it is already
            // open.
            if (!datePickDialog.isAdded()) {
                datePickDialog.setMode(0);
                // The picker opens on the time currently held in the bean, so it reflects the last
                // selection or the loaded password.
                int[] dateArr = TimeUtils.parseDateTime(tempPasswd.StartTime);
                datePickDialog.setSelection(dateArr[0], dateArr[1], dateArr[2], dateArr[3], dateArr[4]);
                datePickDialog.show(getSupportFragmentManager(), "numberPickDialog");
            }
        } else if (i == R.id.invalid_time_ll) {
            if (!datePickDialog.isAdded()) {
                datePickDialog.setMode(1);
                int[] dateArr = TimeUtils.parseDateTime(tempPasswd.EndTime);
                datePickDialog.setSelection(dateArr[0], dateArr[1], dateArr[2], dateArr[3], dateArr[4]);
                datePickDialog.show(getSupportFragmentManager(), "numberPickDialog");
            }
        } else if (i == R.id.ok) {
            if (validateInput()) {
                // The count is copied into the bean only here, just before saving, because the
                // text watcher does not write it.
                tempPasswd.ValidNum = Integer.parseInt(validCountEdit.getText().toString());
                presenter.showSavedPassword(deviceId, channel, tempPasswd);
            }
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // The saved id and channel are read before the base class restores, so they are in place
        // for whatever it runs next.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("devId");
            channel = savedInstanceState.getInt("chn");
        }
        super.restoreState(savedInstanceState);
    }

    @Override
    public TempPasswordView createPresenter() {
        // The activity is passed in twice, so the presenter can reach it in two roles.
        return new TempPasswordPresenterImpl(this, this);
    }

    @Override
    public void showTempPassword(DoorLockBean.TempPasswdBean bean) {
        // With no stored password, defaults are built: an empty password, a count of 0, and a
        // period from now to one hour later, for example 14:05:00 to 15:05:00.
        if (bean == null) {
            bean = new DoorLockBean.TempPasswdBean();
            Calendar c = Calendar.getInstance();
            bean.ValidNum = 0;
            bean.Passwd = "";
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            bean.StartTime = df.format(c.getTime());
            long cost = c.getTimeInMillis() + 60 * 60 * 1000;
            c.setTimeInMillis(cost);
            bean.EndTime = df.format(c.getTime());
        }
        // From here on, edits write into this bean, including the one returned by the presenter.
        tempPasswd = bean;
        // The concatenation turns the numeric count and the password into the strings the views
        // need.
        passwordView.setPassword("" + bean.Passwd);
        validCountEdit.setText("" + bean.ValidNum);
        String sTm = TimeUtils.formatDateTimeParts(false, TimeUtils.parseDateTime(bean.StartTime));
        String eTm = TimeUtils.formatDateTimeParts(false, TimeUtils.parseDateTime(bean.EndTime));
        validTimeView.setText(sTm);
        invalidTimeView.setText(eTm);
    }

    @Override
    public void release() {
        // The share text uses the label text as shown, the bean's password and the count as typed,
        // each on its own line behind a translated caption.
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        String shareText = FunSDK.TS("Temporary_Password") + ":" + tempPasswd.Passwd + "\n" +
                FunSDK.TS("Start_Time_Of_Effective_Period") + ":" + validTimeView.getText() + "\n" +
                FunSDK.TS("End_Time_Of_Effective_Period") + ":" + invalidTimeView.getText() + "\n" +
                FunSDK.TS("Effective_Count") + ":" + validCountEdit.getText();
        ShareHelper.getInstance(this).shareText(shareText);
    }
}
