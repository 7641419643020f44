package com.sydevia.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lib.FunSDK;

/**
 * Tells why a permission is needed, with a confirm button (go and grant it) and a cancel button.
 */
public class PermissionDialog extends DialogFragment {
    private String message;
    private OnPermissionActionListener listener;

    public interface OnPermissionActionListener {
        void onConfirm();

        void onCancel();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setListener(OnPermissionActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView messageView = new TextView(getContext());
        messageView.setText(message);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        buttons.addView(button(FunSDK.TS("cancel"), false));
        buttons.addView(button(FunSDK.TS("confirm"), true));
        root.addView(buttons);
        return root;
    }

    private Button button(String text, final boolean confirm) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    if (confirm) {
                        listener.onConfirm();
                    } else {
                        listener.onCancel();
                    }
                }
            }
        });
        return button;
    }
}
