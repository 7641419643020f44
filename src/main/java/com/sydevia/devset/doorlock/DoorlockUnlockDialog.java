/*
 * Shows a dialog where the user types a door-lock password and asks DoorLockManager to unlock the
 * device in deviceId as userName. The password listener enables the OK button once six or more
 * characters are present and calls unlock on completion. The OK button hides the keyboard and
 * calls the same unlock. unlock shows the shared loading dialog, and the callback dismisses it and
 * turns the returned code into a toast, closing only on success.
 */
package com.sydevia.devset.doorlock;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.sydevia.widget.PasswordView;

import app.base.BaseActivity;
import app.base.ErrorCodeManager;
import app.devconfig.ConfigCallback;
import app.doorlock.DoorLockManager;
import app.ui.dialog.LoadingDialog;

public class DoorlockUnlockDialog extends DialogFragment {
    public PasswordView passwordView;
    public BtnColorBK okButton;
    public View rootView;

    /**
     * Must be set by the caller before any unlock; while it is null or empty, unlock returns
     * without a request.
     */
    public String deviceId;
    /**
     * Passed to remoteUnlock as given; the dialog never checks it.
     */
    public String userName;

    public PasswordView.PasswordListener passwordListener = new PasswordView.PasswordListener() {
        @Override
        public void onPasswordChanged(String password) {
            // Follows length only: six characters enable the button, and deleting back to five
            // disables it again.
            okButton.setEnabled(passwordView.getPassword().length() >= 6);
        }

        @Override
        public void onPasswordInput(String password) {
        }

        @Override
        public void onInputComplete(String password, boolean fromUser) {
            // Completion with fewer than six characters is ignored; fromUser is not checked, so
            // any completion can start an unlock.
            if (password.length() >= 6) {
                unlock();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogFragment_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.doorlock_remote_unlock, container, false);
        BaseActivity.translateViews((ViewGroup) rootView);
        ((XTitleBar) rootView.findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                dismiss();
            }
        });
        passwordView = rootView.findViewById(R.id.psd_view);
        okButton = rootView.findViewById(R.id.ok);
        // Starts disabled because the password is cleared just below, and empty input is under the
        // six-character minimum.
        okButton.setEnabled(false);

        // The reset happens before the listener is attached, so it cannot reach passwordListener.
        passwordView.setPassword("");
        passwordView.setPasswordListener(passwordListener);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard, then runs the same unlock path used by input completion.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passwordView.getApplicationWindowToken(), 0);
                unlock();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        DoorLockManager.getInstance().clearPendingCallbacks();
        super.onDestroyView();
    }

    public final void unlock() {
        // No loading dialog and no request are started without a device id.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        // Dismissed only inside the callbacks, and only while getActivity() is non-null.
        LoadingDialog.getInstance(getActivity()).show();
        // Read at call time; length is not rechecked here, since the six-character rule lives in
        // the button state and the listener.
        String password = passwordView.getPassword();

        DoorLockManager.getInstance().remoteUnlock(deviceId, userName, password, new ConfigCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                // Replies arriving after the dialog is detached are dropped without touching any
                // UI, including the loading dialog.
                if (getActivity() != null) {
                    LoadingDialog.getInstance(getActivity()).dismiss();
                    // Only 100 closes the dialog. 120, 103 and 108 share the failure toast, and
                    // 116 has its own message. Any other code dismisses loading with no toast and
                    // leaves the dialog open for another try.
                    switch (data) {
                        case 100:
                            Toast.makeText(getActivity(), FunSDK.TS("Unlock_Succeed"), Toast.LENGTH_LONG).show();
                            dismiss();
                            break;
                        case 120:
                        case 103:
                        case 108:
                            Toast.makeText(getActivity(), FunSDK.TS("Unlock_Failed"), Toast.LENGTH_LONG).show();
                            break;
                        case 116:
                            Toast.makeText(getActivity(), FunSDK.TS("EE_DVR_ARSP_NO_DEVICE"), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }

            @Override
            public void onFailed(Message msg, MsgContent ex, String jsonStr) {
                if (getActivity() != null) {
                    LoadingDialog.getInstance(getActivity()).dismiss();
                    // The dialog stays open after the error is shown, so the user can retry.
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, ex.str, false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show and focus password input
        passwordView.post(new Runnable() {
            @Override
            public void run() {
                // Runs from the view's message queue after onResume returns, so the view takes
                // focus before the keyboard is requested for it.
                passwordView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordView, 0);
            }
        });
    }
}
