/*
 * Wraps an Android Dialog around one shared layout: a title bar, a content area that is either
 * scrolling or framed, two bottom buttons, back and close icons, and a divider. Every click and
 * long click is routed to listener fields that callers can set. The constructor builds and wires
 * the views through initDialog and then calls prepare, an empty hook that subclasses can override
 * once the views exist. showSafely, dismissSafely and isShowing first ask SharedPrefs.isAlive
 * about the owning activity. Dismissal is forwarded to an optional dismissListener.
 */
package alarm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;

import app.util.SharedPrefs;

public class CommonDialog extends WifiDialogBase implements View.OnClickListener, View.OnLongClickListener {

    public Dialog dialog;
    public Activity activity;
    public DialogViews views;
    /**
     * Receives clicks from the left, right, back and close views, because this object is their
     * direct listener; tell them apart by view id.
     */
    public View.OnClickListener clickListener;
    /**
     * Receives long clicks on the content scroll view only; its return value is discarded by
     * onLongClick.
     */
    public View.OnLongClickListener longClickListener;
    public DialogInterface.OnDismissListener dismissListener;
    public View rootView;

    /**
     * The order matters: initDialog assigns dialog, views and rootView, and prepare overrides run
     * afterwards so they can rely on those fields.
     */
    public CommonDialog(Activity activity) {
        this.activity = activity;
        this.initDialog(activity);
        this.prepare();
    }

    /**
     * Does nothing when SharedPrefs.isAlive reports the activity as gone, so a dialog tied to a
     * finished activity is left alone.
     */
    public void dismissSafely() {
        if (SharedPrefs.isAlive(this.activity)) {
            this.dialog.dismiss();
        }
    }

    public void showSafely() {
        if (SharedPrefs.isAlive(this.activity)) {
            this.dialog.show();
        }
    }

    /**
     * Keeps the left button visible and hides the divider and right button, which leaves a
     * single-button layout.
     */
    public void hideButtons() {
        this.views.leftButton.setVisibility(View.VISIBLE);
        this.views.dividerView.setVisibility(View.GONE);
        this.views.rightButton.setVisibility(View.GONE);
    }

    public void showButtons() {
        this.views.leftButton.setVisibility(View.VISIBLE);
        this.views.dividerView.setVisibility(View.VISIBLE);
        this.views.rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Empty hook for subclasses; the base class does nothing with the flag.
     */
    public void onStateChanged(boolean isSimple) {
    }

    @Override
    public void onClick(View v) {
        if (this.clickListener != null) {
            this.clickListener.onClick(v);
        }

    }

    /**
     * Returns false after notifying the listener, so the event is reported as not consumed
     * whatever the listener returned.
     */
    @Override
    public boolean onLongClick(View v) {
        if (this.longClickListener != null) {
            this.longClickListener.onLongClick(v);
        }

        return false;
    }

    /**
     * Must run before any other method, because every other member reads dialog, views or
     * rootView, and they are assigned only here. Each button and icon gets this object as its
     * click listener, so onClick can pass the event on to clickListener.
     */
    public void initDialog(final Activity activity) {
        this.dialog = new Dialog(activity, R.style.XMDialogStyle);
        this.views = this.new DialogViews();
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.xmfamily_layout, null);
        this.views.titleLayout = (RelativeLayout) this.rootView.findViewById(R.id.title_rl);
        this.views.contentScroll = (ScrollView)this.rootView.findViewById(R.id.content);
        this.views.contentScroll.setOnLongClickListener(this);
        this.views.contentFrame = (FrameLayout)this.rootView.findViewById(R.id.content_fl);
        this.views.titleView = (TextView) this.rootView.findViewById(R.id.title);
        this.views.leftButton = (Button)this.rootView.findViewById(R.id.left_btn);
        this.views.leftButton.setOnClickListener(this);
        this.views.rightButton = (Button)this.rootView.findViewById(R.id.right_btn);
        this.views.rightButton.setOnClickListener(this);
        this.views.backButton = (ImageView)this.rootView.findViewById(R.id.prompt_back);
        this.views.backButton.setOnClickListener(this);
        this.views.closeButton = (ImageView)this.rootView.findViewById(R.id.prompt_close);
        this.views.closeButton.setOnClickListener(this);
        this.views.dividerView = (TextView)this.rootView.findViewById(R.id.line);
        this.views.titleBarView = (TextView)this.rootView.findViewById(R.id.title_bar);
        this.dialog.setContentView(this.rootView);
        // The wrapper calls the optional external listener first and then calls dismiss on the
        // same dialog.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (CommonDialog.this.dismissListener != null) {
                    CommonDialog.this.dismissListener.onDismiss(dialog);
                }

                CommonDialog.this.dialog.dismiss();
            }
        });
    }

    /**
     * Adds the view to the scroll container if that is visible, otherwise to the frame if that is
     * visible. If neither is visible, the view is not added. A ScrollView takes one direct child,
     * so call this at most once while the scroll area is showing.
     */
    public void addContentView(View contentView) {
        if(this.views.contentScroll.getVisibility() == View.VISIBLE) {
            this.views.contentScroll.addView(contentView);
        } else if(this.views.contentFrame.getVisibility() == View.VISIBLE) {
            this.views.contentFrame.addView(contentView);
        }

    }

    /**
     * Shows only when given the same activity instance the dialog was built with (reference
     * comparison). Unlike showSafely, it does not check whether the activity is alive.
     */
    public void showIfActivity(Activity activity) {
        if (this.activity == activity) {
            this.dialog.show();
        }

    }

    /**
     * Reports false for an activity that is no longer alive, without asking the dialog.
     */
    public boolean isShowing() {
        return SharedPrefs.isAlive(this.activity) ? this.dialog.isShowing() : false;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.dialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * The values go straight into the window's layout params, so they are pixels or layout
     * constants such as MATCH_PARENT.
     */
    public void setSize(int width, int height) {
        WindowManager.LayoutParams layoutParams = this.dialog.getWindow().getAttributes();
        layoutParams.height = height;
        layoutParams.width = width;
        this.dialog.getWindow().setAttributes(layoutParams);
    }

    public void setTitle(CharSequence title) {
        this.views.titleView.setText(title);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns 0 both when the id is not found and when the text was set. Returns -1, after a
     * stderr line, when the view is not text-capable. EditText and Button extend TextView, so the
     * cast is reached only for TextView instances.
     */
    public int setTextById(int id, String text) {
        View view = this.rootView.findViewById(id);
        if(view == null) {
            return 0;
        } else if(!(view instanceof TextView) && !(view instanceof EditText) && !(view instanceof Button)) {
            System.err.println("SetIntValue:" + id);
            return -1;
        } else {
            ((TextView)view).setText(text);
            return 0;
        }
    }

    public void setCancelable(boolean cancelable) {
        this.dialog.setCancelable(cancelable);
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent content) {
        return 0;
    }

    public void prepare() {
    }

    /**
     * Holds references into rootView that initDialog fills in; every field stays null until then.
     */
    public class DialogViews {
        public RelativeLayout titleLayout;
        public TextView titleView;
        public ScrollView contentScroll;
        public FrameLayout contentFrame;
        public Button leftButton;
        public Button rightButton;
        public ImageView backButton;
        public ImageView closeButton;
        public TextView dividerView;
        public TextView titleBarView;
    }
}
