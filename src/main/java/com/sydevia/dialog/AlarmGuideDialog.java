/*
 * Shows a guide dialog that can be closed only through its two buttons, because it is not
 * cancelable. Both buttons dismiss it, put the same fixed plain-text clip on the clipboard, show a
 * long toast with the text FunSDK.TS returns for a tip key, and then call the AlarmGuideListener.
 * The not-remind button first saves a preference flag and reports onConfirm, while the other
 * button reports onCancel. The Activity saved in onAttach is used for the clipboard lookup in
 * onCreate and for the toasts, so the code relies on onAttach running before onCreate.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;

import app.util.SharedPrefs;

public class AlarmGuideDialog extends DialogFragment {
    public AlarmGuideListener listener;
    public Activity activity;
    public ClipboardManager clipboardManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for later lifecycle steps. onCreate needs it to reach the clipboard service, and
        // both click handlers use it for their toasts.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clipboardManager = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
        // Style 0 is STYLE_NORMAL, so the dialog keeps its frame and only the theme comes from the
        // app style.
        setStyle(0, R.style.DialogFragment_style);

        // Back presses and outside taps do not close the dialog, so the listener can be reached
        // only through the two buttons below.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container passed in is unused and the root's XML
        // layout params are not applied.
        return LayoutInflater.from(activity).inflate(R.layout.alarm_guide_dialog, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View iKnow = view.findViewById(R.id.i_know);
        iKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Skipped when no clipboard service was returned. The listener below is still
                // called in that case.
                if (clipboardManager != null) {
                    ClipData clipData = ClipData.newPlainText("DemoApp", "演示账号");
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(activity, FunSDK.TS("WeChat_Alarm_Follow_public_Tip"), Toast.LENGTH_LONG).show();
                }
                if(listener != null){
                    listener.onCancel();
                }

            }
        });

        View notRemindView = view.findViewById(R.id.not_reminded);
        notRemindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved as true before dismissing. This and the listener method are the only
                // differences from the other button.
                SharedPrefs.getInstance(activity).putBoolean("wechat_alarm_not_reminded_tip", true);
                dismiss();
                if (clipboardManager != null) {
                    ClipData clipData = ClipData.newPlainText("DemoApp", "演示账号");
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(activity, FunSDK.TS("WeChat_Alarm_Follow_public_Tip"), Toast.LENGTH_LONG).show();
                }
                if(listener != null){
                    listener.onConfirm();
                }
            }
        });
    }

    public void setListener(AlarmGuideListener listener) {
        this.listener = listener;
    }

    /**
     * onConfirm is called by the not-remind button and onCancel by the other. Each runs after
     * dismiss and after the clip has been copied.
     */
    public interface AlarmGuideListener{
        void onConfirm();
        void onCancel();
    }
}
