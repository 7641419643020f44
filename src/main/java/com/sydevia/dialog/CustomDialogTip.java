/*
 * Shows a short title text in a frameless dialog that closes itself after delayMillis, which
 * defaults to 2000 ms. show posts the delayed dismissal on the handler. onDestroyView removes
 * anything still pending and drops the handler, so the timer cannot fire after the view is gone.
 * title must be set before onActivityCreated, which copies it into the TextView.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;

public class CustomDialogTip extends DialogFragment {

    public TextView titleView;
    public String title;
    /**
     * Created together with the fragment, so it uses the looper of the thread that constructs the
     * dialog.
     */
    public Handler handler = new Handler();
    /**
     * Read when show is called, so changing it afterwards does not affect a timer that is already
     * posted.
     */
    public int delayMillis = 2000;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.smart_analyze_dialog_dialog);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.smart_analyze_dialog, null);
        titleView = view.findViewById(R.id.smart_analyze_dialog_title);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null title leaves the TextView empty.
        titleView.setText(title);
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Clears the pending dismissal, for example when the dialog is closed by hand before the
        // delay ends.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    // Closes the tip automatically after the delay
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager,tag);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have left within the delay, after the activity saved its state.
                dismissAllowingStateLoss();
            }
        }, delayMillis);
    }

    public void dismiss() {
        super.dismiss();
    }
}
