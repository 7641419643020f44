/*
 * Static helpers that build TipDialog and PasswordDialog prompts. Each helper is guarded by
 * isRecentlyShown, so the same key cannot open a second prompt within five seconds. The confirm,
 * choice and styled variants differ only in which buttons they add and whether the dialog is
 * cancelable. In every TipDialog button handler, the caller's listener runs and then the dialog is
 * dismissed. showPasswordSetup stores a device password through FunSDK.
 * showNotificationPermissionTips adds a half-hour throttle, kept in preferences, on top of the
 * five-second one before offering to open app settings.
 */
package alarm.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.sydevia.MainActivity;

import app.util.ScreenUtil;
import app.util.SharedPrefs;
import app.core.AppContext;
import app.devicelist.PositionListener;
import app.util.ByteUtils;
import app.ui.dialog.PasswordDialog;
import app.util.PermissionUtils;

import java.util.HashMap;

public class DialogUtils {
    // 最近一次样式提示框中“不再提示”是否被勾选
    public static boolean confirmed = false;
    // 弹窗显示时间
    public static HashMap<Object, Long> lastShownTimes = new HashMap<Object, Long>();

    /**
     * Returns true when the key was accepted within the last 5000 ms; otherwise it records the
     * current time and returns false. Example: a key accepted at 1000 ms is refused at 4000 ms
     * (3000 ≤ 5000) and accepted again at 7000 ms (6000 > 5000), which stamps 7000.
     */
    public static boolean isRecentlyShown(Object key) {
        if(lastShownTimes != null) {
            synchronized (lastShownTimes) {
                if(lastShownTimes.containsKey(key) && System.currentTimeMillis() - lastShownTimes.get(key) <= 5000L) {
                    return true;
                }
            }

            // Only an accepted call stamps the time. A refused call keeps the old stamp, so the
            // window always counts from the last prompt that got through.
            lastShownTimes.put(key, System.currentTimeMillis());
        }

        return false;
    }

    /**
     * Adds a single confirm button and is cancelable. The content string doubles as the throttle
     * key, so an identical message within five seconds is dropped even if it has a different
     * listener. If ScreenUtil.isContextValid rejects the context, no dialog is built, but the key
     * has already been stamped.
     */
    public static final void showConfirmDefault(Context context, String content, View.OnClickListener listener) {
        if(!isRecentlyShown(content)) {
            if(ScreenUtil.isContextValid(context)) {
                TipDialog dialog = new TipDialog(context);
                dialog.setTip(content);
                // The caller's listener runs before dismiss, so it still acts while the dialog is
                // open.
                dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.passThrough(false);
                        if(listener != null) {
                            listener.onClick(v);
                        }

                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        DialogUtils.passThrough(false);
                    }
                });
                dialog.setCancelable(true);
            }
        }
    }

    /**
     * Same as showConfirmDefault, except the caller chooses cancelable. With false, the back key
     * cannot close the dialog, which leaves the confirm button as the way out.
     */
    public static final void showConfirm(Context context, final String content, final View.OnClickListener confirmListener, boolean cancelable) {
        if(!isRecentlyShown(content)) {
            if(ScreenUtil.isContextValid(context)) {
                final TipDialog dialog = new TipDialog(context);
                dialog.setTip(content);
                dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.passThrough(false);
                        if(confirmListener != null) {
                            confirmListener.onClick(v);
                        }

                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        DialogUtils.passThrough(false);
                    }
                });
                dialog.setCancelable(cancelable);
            }
        }
    }

    /**
     * Adds a cancel button next to confirm; both labels come from FunSDK.TS. Closing the dialog
     * with the back key calls neither listener, only the dismiss hook.
     */
    public static final void showConfirmAndCancelDefault(Context context, String content, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener) {
        if(!isRecentlyShown(content)) {
            if(ScreenUtil.isContextValid(context)) {
                final TipDialog dialog = new TipDialog(context);
                dialog.setTip(content);
                dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.passThrough(false);
                        if(confirmListener != null) {
                            confirmListener.onClick(v);
                        }

                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton(FunSDK.TS("cancel"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.passThrough(false);
                        if(cancelListener != null) {
                            cancelListener.onClick(v);
                        }

                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        DialogUtils.passThrough(false);
                    }
                });
                dialog.setCancelable(true);
            }
        }
    }

    /**
     * Same as showConfirmAndCancelDefault, except the caller chooses cancelable.
     */
    public static final void showConfirmAndCancel(Context context, String content, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener, boolean cancelable) {
        if(!isRecentlyShown(content)) {
            if(ScreenUtil.isContextValid(context)) {
                final TipDialog dialog = new TipDialog(context);
                dialog.setTip(content);
                dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.passThrough(false);
                        if(confirmListener != null) {
                            confirmListener.onClick(v);
                        }

                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton(FunSDK.TS("cancel"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.passThrough(false);
                        if(cancelListener != null) {
                            cancelListener.onClick(v);
                        }

                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        DialogUtils.passThrough(false);
                    }
                });
                dialog.setCancelable(cancelable);
            }
        }
    }

    /**
     * Like showConfirmAndCancelDefault, but the caller supplies both button labels. The negative
     * button is registered before the positive one; their placement on screen is decided by
     * TipDialog.
     */
    public static final void showLabeledChoiceDefault(Context context, String content, String negativeTxt, String positiveTxt,
                                               final View.OnClickListener negativeListener, final View.OnClickListener positiveListener) {
        if(!isRecentlyShown(content)) {
            if(ScreenUtil.isContextValid(context)) {
                final TipDialog dialog = new TipDialog(context);
                dialog.setTip(content);
                dialog.setNegativeButton(negativeTxt, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.passThrough(false);
                        if(negativeListener != null) {
                            negativeListener.onClick(v);
                        }

                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(positiveTxt, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.passThrough(false);
                        if(positiveListener != null) {
                            positiveListener.onClick(v);
                        }

                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        DialogUtils.passThrough(false);
                    }
                });
                dialog.setCancelable(true);
            }
        }
    }

    /**
     * Same as showLabeledChoiceDefault, except the caller chooses cancelable.
     */
    public static final void showLabeledChoice(Context context, String content, String negativeTxt, String positiveTxt,
                                                final View.OnClickListener negativeListener, final View.OnClickListener positiveListener, boolean cancelable) {
        if(!isRecentlyShown(content)) {
            if(ScreenUtil.isContextValid(context)) {
                final TipDialog dialog = new TipDialog(context);
                dialog.setTip(content);
                dialog.setNegativeButton(negativeTxt, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.passThrough(false);
                        if(negativeListener != null) {
                            negativeListener.onClick(v);
                        }

                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(positiveTxt, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.passThrough(false);
                        if(positiveListener != null) {
                            positiveListener.onClick(v);
                        }

                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DialogUtils.passThrough(false);
                    }
                });
                dialog.setCancelable(cancelable);
            }
        }
    }

    /**
     * color is a color resource id, resolved with Resources.getColor and applied to both buttons.
     * hideButtons runs before the negative button labelled neutralTxt is set, so that one button
     * is the only action. index and styleTxt go unchanged to setNotAgainCheck.
     */
    public static final void showStyledMessage(Context context, String content, String neutralTxt, int color,
                                               int index, String styleTxt, final View.OnClickListener listener) {
        if(!isRecentlyShown(content)) {
            if(ScreenUtil.isContextValid(context)) {
                final TipDialog dialog = new TipDialog(context);
                dialog.setTip(content);
                dialog.setButtonTextColors(context.getResources().getColor(color), context.getResources().getColor(color));// 设置字体颜色
                dialog.hideButtons();
                dialog.setNotAgainCheck(index, styleTxt);
                dialog.setNegativeButton(neutralTxt, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.passThrough(false);
                        // confirmed is written before the listener runs, so the listener can read
                        // whether the box was ticked. Closing the dialog any other way leaves
                        // confirmed unchanged.
                        DialogUtils.confirmed = dialog.isNotAgainChecked();
                        if(listener != null) {
                            listener.onClick(v);
                        }

                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DialogUtils.passThrough(false);
                    }
                });
                dialog.setCancelable(true);
            }
        }
    }

    public static final void showPasswordSetup(final Activity activity, final SDBDeviceInfo deviceInfo, final int index, final PositionListener positionListener) {
        if(!isRecentlyShown(deviceInfo)) {
            if(ScreenUtil.isContextValid(activity)) {
                final PasswordDialog dialog = PasswordDialog.getInstance(activity);
                if(dialog != null) {
                    dialog.setPassword("");
                }

                if(deviceInfo != null) {
                    dialog.setDevId(ByteUtils.toText(deviceInfo.st_1_Devname));
                }

                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss(false);
                    }
                });
                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss(true);
                        String password = dialog.getPassword();

                        if(deviceInfo != null) {
                            FunSDK.DevSetLocalPwd(ByteUtils.toText(deviceInfo.st_0_Devmac), "admin", password);
                        } else {
                            FunSDK.DevSetLocalPwd("192.168.10.1", "admin", password);
                        }

                        if(positionListener != null) {
                            positionListener.onItemSelected2(index);
                        }

                        DialogUtils.passThrough(false);
                    }
                });
                // When the dialog closes without ok, the activity is finished unless its simple
                // class name matches MainActivity's according to StringUtils.contrast. Backing out
                // of the prompt therefore also leaves that screen.
                dialog.setDismissCallback(new PasswordDialog.DismissCallback() {
                    @Override
                    public void onResult(DialogInterface dialog, boolean ok) {
                        if(!ok && !StringUtils.contrast(activity.getClass().getSimpleName(), MainActivity.class.getSimpleName())) {
                            activity.finish();
                        }

                        DialogUtils.passThrough(false);
                    }
                });
                dialog.setCancelable(true);
                dialog.showDialog();
            }
        }
    }

    /**
     * Works from the application context in AppContext rather than an activity. It shows at most
     * once per 1800000 ms (30 × 60 × 1000, half an hour). Example: with a stored stamp at t, a
     * call at t + 1000000 ms returns early, and a call at t + 1900000 ms stamps the new time and
     * continues.
     */
    public static void showNotificationPermissionTips(final String title, final String content) {
        Context context = AppContext.getContext();
        if(context != null) {
            try {
                if(ScreenUtil.isContextValid(AppContext.getContext())) {
                    long time = SharedPrefs.getInstance(AppContext.getContext()).getLong("show_notification_permission_tips");
                    if(System.currentTimeMillis() - time < 1800000L) {
                        return;
                    }

                    // The stamp is saved before the dialog is built, so the half-hour window
                    // starts even if isRecentlyShown then drops the prompt for repeating the
                    // title.
                    SharedPrefs.getInstance(AppContext.getContext()).putLong("show_notification_permission_tips", System.currentTimeMillis());
                    // title becomes the tip text. content appears only as a long toast when the
                    // user picks cancel. The settings button opens the app settings screen through
                    // PermissionUtils.
                    DialogUtils.showLabeledChoiceDefault(AppContext.getContext(), title, FunSDK.TS("cancel"), FunSDK.TS("Go_To_Setting"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(AppContext.getContext(), content, Toast.LENGTH_LONG).show();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PermissionUtils.openAppSettings(AppContext.getContext());
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception while reading preferences or building the dialog is printed and
                // swallowed, so a failure only loses the prompt.
                e.printStackTrace();
            }
        }
    }

    // 仅返回传入的值，不修改任何状态
    public static boolean passThrough(boolean value) {
        return value;
    }
}
