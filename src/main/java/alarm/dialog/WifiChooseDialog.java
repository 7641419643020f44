/*
 * Shows a non-cancelable dialog that names the current Wi-Fi network and offers a button to go and
 * set it; its labels come from FunSDK.TS. The constructor builds everything through initViews.
 * Callers then attach the set-button action with the chainable setWifiSetListener and call show.
 * Because the back key is disabled, the cancel text view (handled in onClick) or dismissDialog is
 * what closes it.
 */
package alarm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.BtnColorBK;

import app.base.BaseActivity;

public class WifiChooseDialog extends WifiDialogBase {

    public Dialog dialog;
    public View contentView;
    public TextView titleView;
    public TextView cancelView;
    public TextView messageView;
    public Activity activity;
    public TextView tipsView;
    public TextView wifiNameView;
    public BtnColorBK setButton;
    public String wifiName;

    /**
     * The views are built from activity. wifiName is assigned before initViews so the name view
     * can be filled.
     */
    public WifiChooseDialog(Activity activity, Context context, String wifiName) {
        this.activity = activity;
        this.wifiName = wifiName;
        this.initViews();
    }

    public void dismissDialog() {
        this.dialog.dismiss();
    }

    /**
     * Only cancelView gets this object as its listener; setButton has no action until
     * setWifiSetListener is called.
     */
    public final void initViews() {
        this.dialog = new Dialog(this.activity, R.style.SimpleDialog);
        this.contentView = LayoutInflater.from(this.activity).inflate(R.layout.activity_wifi_choose_dialog, null);
        this.contentView.setBackgroundResource(R.color.white);
        this.titleView = (TextView)this.contentView.findViewById(R.id.title_dialog);
        this.cancelView = (TextView)this.contentView.findViewById(R.id.cancel_dialog);
        this.messageView = (TextView)this.contentView.findViewById(R.id.content_dialog);
        this.tipsView = (TextView)this.contentView.findViewById(R.id.wifi_tips);
        this.setButton = (BtnColorBK)this.contentView.findViewById(R.id.wifi_set);
        this.wifiNameView = (TextView)this.contentView.findViewById(R.id.wifi_name);
        this.wifiNameView.setText(this.wifiName);
        BaseActivity.translateViews(this.findLayoutRoot(this.contentView));
        this.dialog.setContentView(this.contentView);
        this.tipsView.setText(FunSDK.TS("Current_wifi"));
        this.titleView.setText(FunSDK.TS("Choose_wifi"));
        this.messageView.setText(FunSDK.TS("Open_setting_tip"));
        this.setButton.setText(FunSDK.TS("set_wifi"));
        this.cancelView.setOnClickListener(this);
        // The back key cannot close the dialog; the cancel view or dismissDialog must do it.
        this.dialog.setCancelable(false);
    }

    public void show() {
        this.dialog.show();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.cancel_dialog) {
            this.dialog.dismiss();
        }

    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public WifiChooseDialog setWifiSetListener(View.OnClickListener listener) {
        this.setButton.setOnClickListener(listener);
        return this;
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent content) {
        return 0;
    }
}
