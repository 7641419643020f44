/*
 * Binds the seven views of WifiConfigActivity's layout into its public fields by id, using
 * ButterKnife's findRequiredViewAsType, which throws when a view is absent or of another type.
 * unbind nulls the same fields and the stored target so the views are no longer referenced from
 * the activity.
 */
package com.sydevia.devset.wificonnection;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsys.app.elsys.pro.R;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;

public class WifiConfigActivity_ViewBinding implements Unbinder {
  public WifiConfigActivity target;

  public WifiConfigActivity_ViewBinding(WifiConfigActivity target, View source) {
    this.target = target;

    // Each description string names the field in the error message thrown when its view is missing
    // or of the wrong type.
    target.mTxtWifi = Utils.findRequiredViewAsType(source, R.id.wifi, "field 'mTxtWifi'", TextView.class);
    target.mEtWifiPsd = Utils.findRequiredViewAsType(source, R.id.wifi_psd, "field 'mEtWifiPsd'", EditText.class);
    target.mBcPsdShow = Utils.findRequiredViewAsType(source, R.id.psd_show, "field 'mBcPsdShow'", ButtonCheck.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.route_title, "field 'mTitle'", XTitleBar.class);
    target.mBtnWifiConfig = Utils.findRequiredViewAsType(source, R.id.btn_route_set, "field 'mBtnWifiConfig'", BtnColorBK.class);
    target.mConnectQue = Utils.findRequiredViewAsType(source, R.id.connect_que, "field 'mConnectQue'", TextView.class);
    target.mImgWifiDrop = Utils.findRequiredViewAsType(source, R.id.wifi_drop, "field 'mImgWifiDrop'", ImageView.class);
  }

  @Override
  public void unbind() {
    WifiConfigActivity target = this.target;
    // A null target means unbind already ran, so a second call fails instead of silently clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that any later call hits the guard above.
    this.target = null;

    target.mTxtWifi = null;
    target.mEtWifiPsd = null;
    target.mBcPsdShow = null;
    target.mTitle = null;
    target.mBtnWifiConfig = null;
    target.mConnectQue = null;
    target.mImgWifiDrop = null;
  }
}
