/*
 * Shows a dialog for choosing the alarm ringtone: the system default, one of two sounds bundled as
 * raw resources, or a ringtone picked through the system picker. The choice is kept in SharedPrefs
 * as three values: a URI, a numeric flag (1 default, 2 buzz, 3 alarm, 4 picked) and a title.
 * show() first restores the radio selection from those prefs and only then opens the dialog.
 * Checking a built-in option saves it, plays a preview and asks the host activity to reload its
 * ringtone. The "more" button launches the system picker, whose result goes back to the host
 * activity.
 */
package alarm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.alarm.view.DevDyncAlarmActivity;

import app.base.BaseActivity;
import app.devicelist.RingtonePlayer;
import app.util.SharedPrefs;

/**
 * 报警-铃声
 */
public class AlarmBellDialog extends WifiDialogBase implements RadioGroup.OnCheckedChangeListener {

    /**
     * Inflated content, kept so restoreSelection can look up the radio group again.
     */
    public View view;
    public Dialog dialog;
    public XTitleBar titleBar;

    public RadioGroup ringGroup;
    public RadioButton moreButton;
    public TextView titleText;

    /**
     * Last saved URI; null stands for the system default, as saveRing(null, 1, ...) stores it.
     */
    public String ringUri = null;
    /**
     * Mirrors "ring_selcet_flag": 0 when nothing was saved, and 1 to 4 for default, buzz, alarm
     * and picked ringtone.
     */
    public int selectedFlag;
    /**
     * False until the first restoreSelection ends, so the check() calls made there don't save,
     * play or reload the ringtone.
     */
    public boolean ready = false;

    /**
     * Host activity; onCheckedChanged casts it to DevDyncAlarmActivity, so any other activity type
     * throws ClassCastException there.
     */
    public Activity activity2;

    public AlarmBellDialog(Activity activity) {
        activity2 = activity;
        initViews();
    }

    public static Dialog getDialog(AlarmBellDialog bellDialog) {
        return bellDialog.dialog;
    }

    public static XTitleBar getTitleBar(AlarmBellDialog bellDialog) {
        return bellDialog.titleBar;
    }

    public final void bindListeners() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                // The back arrow only closes the dialog; each choice was already saved when it was
                // checked.
                dialog.dismiss();
                titleBar.setLeftBtnValue(0);
            }
        });
        ringGroup.setOnCheckedChangeListener(this);
    }

    public final void initViews() {
        dialog = new Dialog(activity2, R.style.MyDialog);

        view = LayoutInflater.from(activity2).inflate(R.layout.dlg_alarm_bell, null);

        titleBar = view.findViewById(R.id.alarm_bell_title);
        ringGroup = view.findViewById(R.id.ring);
        moreButton = view.findViewById(R.id.ring_more);
        // The dialog itself is the click listener; onClick reacts only to the ring_more id.
        moreButton.setOnClickListener(this);
        titleText = view.findViewById(R.id.ring_tong_title);

        ViewGroup rootView = findLayoutRoot(view);
        BaseActivity.translateViews(rootView);
        dialog.setContentView(view);
        // Listeners are attached last, after every view has been found.
        bindListeners();
    }

    public void show() {
        // Restoring before showing makes the radio group reflect the stored choice when the dialog
        // appears.
        restoreSelection();
        dialog.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch saves the choice, plays it, clears the picked-ringtone title that
        // restoreSelection may have shown, and then calls initRingtone so the host reads the new
        // prefs.
        if (checkedId == R.id.ring_sys_default) {
            if (ready) {
                saveRing(null, 1, FunSDK.TS("ring_sys_default"));
                playPreview(activity2, null);
                titleText.setText("");
                ((DevDyncAlarmActivity)activity2).initRingtone();
            }
        } else if (checkedId == R.id.ring_buzz) {
            String strUri = "android.resource://" + activity2.getPackageName() + "/" + R.raw.buzz;
            if (ready) {
                saveRing(strUri, 2, FunSDK.TS("蜂鸣声"));
                playPreview(activity2, strUri);
                titleText.setText("");
                ((DevDyncAlarmActivity)activity2).initRingtone();
            }
        } else if (checkedId == R.id.ring_alarm) {
            String strUri = "android.resource://" + activity2.getPackageName() + "/" + R.raw.alarm;
            if (ready) {
                saveRing(strUri, 3, FunSDK.TS("警报声"));
                playPreview(activity2, strUri);
                titleText.setText("");
                ((DevDyncAlarmActivity)activity2).initRingtone();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ring_more) {
            // 打开系统中的铃声管理
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);

            //设置当前的铃声地址，如果有的话就取自己保存的 如果没有就取默认的
            if (selectedFlag == 4) {
                ringUri = SharedPrefs.getInstance(activity2).getString("RingTongUri", "");
            }
            Uri uriReal;
            if (ringUri != null) {
                uriReal = Uri.parse(ringUri);
            } else {
                // With no stored URI the picker opens on the system default ringtone.
                uriReal = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uriReal);

            // The picked ringtone comes back to the host activity's onActivityResult with request
            // code 1; this dialog does not read it.
            activity2.startActivityForResult(intent, 1);
        }
    }

    public void dismiss2() {
        dialog.dismiss();
    }

    public void restoreSelection() {
        // Missing keys give flag 0 and an empty title, which match no branch, so nothing is
        // checked.
        selectedFlag = SharedPrefs.getInstance(activity2).getInt("ring_selcet_flag", 0);
        String title = SharedPrefs.getInstance(activity2).getString("ring_title", "");

        if (selectedFlag == 1) {
            RadioGroup ring = (RadioGroup) view.findViewById(R.id.ring);
            ring.check(R.id.ring_sys_default);
        } else if (selectedFlag == 2) {
            RadioGroup ring = (RadioGroup) view.findViewById(R.id.ring);
            ring.check(R.id.ring_buzz);
        } else if (selectedFlag == 3) {
            RadioGroup ring = (RadioGroup) view.findViewById(R.id.ring);
            ring.check(R.id.ring_alarm);
        } else if (selectedFlag == 4) {
            RadioGroup ring = (RadioGroup) view.findViewById(R.id.ring);
            ring.check(R.id.ring_more);
            // Only the picked ringtone shows a title; the built-in options clear it in
            // onCheckedChanged.
            titleText.setText(title.toString());
        }
        ready = true;
    }

    /**
     * Writes the fields and all three pref keys together, so restoreSelection and onClick read a
     * matching flag, URI and title.
     */
    public void saveRing(String uri, int tag, String title) {
        this.selectedFlag = tag;
        this.ringUri = uri;
        SharedPrefs.getInstance(activity2).putString("RingTongUri", uri);
        SharedPrefs.getInstance(activity2).putInt("ring_selcet_flag", tag);
        SharedPrefs.getInstance(activity2).putString("ring_title", title);
    }

    public synchronized void playPreview(Context ctx, String url) {
        // Loads the URI into the shared RingtonePlayer instance and starts playback; the method is
        // synchronized on this dialog.
        RingtonePlayer.getInstance(activity2).loadRingtone(url).play();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // This dialog sends no FunSDK requests of its own, so it ignores results and returns 0.
        return 0;
    }

}
