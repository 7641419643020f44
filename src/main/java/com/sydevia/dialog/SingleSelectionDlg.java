package com.sydevia.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.lib.FunSDK;

/**
 * Picks how often a call repeats: once only or every day. A tap on a choice reports its text and
 * closes the dialog.
 */
public class SingleSelectionDlg extends DialogFragment {
    private String selection;
    private OnSelectionConfirmListener listener;

    public interface OnSelectionConfirmListener {
        void onSelected(String selection);
    }

    public void setListener(OnSelectionConfirmListener listener) {
        this.listener = listener;
    }

    public void updateSelection(String selection) {
        this.selection = selection;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        RadioGroup group = new RadioGroup(getContext());
        group.setPadding(padding, padding, padding, padding);
        for (String choice : new String[]{FunSDK.TS("Only"), FunSDK.TS("every_day")}) {
            final RadioButton button = new RadioButton(getContext());
            button.setText(choice);
            group.addView(button);
            button.setChecked(choice.equals(selection));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selection = button.getText().toString();
                    if (listener != null) {
                        listener.onSelected(selection);
                    }
                    dismiss();
                }
            });
        }
        return group;
    }
}
