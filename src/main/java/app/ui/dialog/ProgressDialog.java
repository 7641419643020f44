/*
 * Shows one progress dialog at a time, with a title, two message lines, an optional progress bar
 * and an optional button. show dismisses any previous dialog, inflates a fresh layout and stores
 * it and its views in static fields, so the static setters always act on the latest dialog.
 * dismissCurrent dismisses that dialog and clears the reference.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;

public class ProgressDialog extends Dialog {
    public static ProgressDialog instance;
    public static TextView titleText;
    public static View view;
    public static Button button;
    public static ProgressBar progressBar;
    public static TextView messageText;
    public static TextView message2Text;
    public static int maxProgress = 100;

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        // The built-in title bar is removed; setTitle writes into the layout's own title view
        // instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static void dismissCurrent() {
        if (instance != null) {
            instance.dismissInstance();
            instance = null;
        }
    }

    public static ProgressDialog show(Context context, String title,
                                      String message, String message2, String buttonText,
                                      android.view.View.OnClickListener onClickListener) {
        // Same as the full overload, with the progress bar shown.
        return show(context, title, message, message2, buttonText,
                onClickListener, true);
    }

    public static ProgressDialog show(Context context, String title,
                                      String message, String message2, String buttonText,
                                      android.view.View.OnClickListener clickListener, boolean showProgress) {
        if (instance != null) {
            instance.dismissInstance();
        }

        instance = new ProgressDialog(context, R.style.CustomDialog);
        view = LayoutInflater.from(context).inflate(R.layout.dlg_progress, null);

        titleText = (TextView) view.findViewById(R.id.dlg_title);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        messageText = (TextView) view.findViewById(R.id.dlg_msg1);
        message2Text = (TextView) view.findViewById(R.id.dlg_msg2);
        button = (Button) view.findViewById(R.id.dlg_btn);

        instance.setContentView(view);
        instance.setTitle(title);
        setMessage(message);
        setMessage2(message2);
        // These static setters need the view fields filled just above, so they can only run after
        // inflation.
        setProgressVisible(showProgress);
        setButton(buttonText,clickListener);
        instance.setCanceledOnTouchOutside(false);
        instance.show();

        return instance;
    }


    public void setTitle(String newTitle) {
        if (instance != null)
            titleText.setText(newTitle);
    }

    public static void setButton(String buttonText, android.view.View.OnClickListener onClickListener) {
        // An empty label hides the button and ignores the listener; the label must not be null.
        if(buttonText.equals("")){
            button.setVisibility(View.GONE);
        }else{
            button.setVisibility(View.VISIBLE);
            button.setText(buttonText);
            button.setOnClickListener(onClickListener);
        }
    }

    public static void setProgressVisible(boolean vis) {
        if (vis)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    public static void setMaxProgress(int max) {
        // Values of zero or less are ignored, so maxProgress stays positive and setProgress never
        // divides by zero.
        if (instance != null && max > 0)
            maxProgress = max;
    }

    public static void setProgress(int progress) {
        if (instance != null)
            progressBar.setSecondaryProgress((maxProgress - progress) * 100 / maxProgress);
    }

    public static void setMessage(String message) {
        if (instance != null) messageText.setText(message);
    }

    public static void setMessage2(String message) {
        if (instance != null)
            message2Text.setText(message);
    }

    public void dismissInstance() {
        // Dismisses the current static instance, which need not be the object this is called on.
        if (instance != null) {
            instance.dismiss();
        }
    }

}
