/*
 * Drives the personal-center screen: it inflates the layout, wires the rows and buttons to this
 * fragment's onClick, and talks to FunSDK through a handle registered in onCreate and released in
 * onDestroy. onResume shows a name based on the stored login type and, while hasMail is false,
 * requests account info whose reply is parsed in OnFunSDKResult. Most clicks start other
 * activities; the name row opens a reusable EditTextDialog that validates input, asks FunSDK
 * whether the name is taken, and submits a rename. Every FunSDK reply arrives in OnFunSDKResult,
 * which updates the view, the dialog and AppDataManager using the shared fields newName,
 * checkedName and hasMail.
 */
package com.sydevia.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.base.BaseFragment;
import com.mobile.main.MyApplication;
import com.ui.controls.ListSelectItem;
import com.sydevia.activity.AboutAppActivity;
import com.sydevia.activity.BindngPhoneActivity;
import com.sydevia.activity.FeedbackActivity;
import com.sydevia.activity.HelpWebActivity;
import com.sydevia.activity.OtherFindActivity;
import com.sydevia.activity.PersonalSettingActivity;
import com.sydevia.activity.ReceiveFileActivity;
import com.sydevia.activity.WebMallActivity;
import com.sydevia.activity.share.view.ShareManagerActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.dialog.EditTextDialog;
import com.sydevia.service.AlarmPushService;
import com.sydevia.widget.MarqueeView;

import app.device.AppDataManager;
import app.base.ErrorCodeManager;
import app.util.SharedPrefs;
import app.util.NetworkUtils;
import app.core.AppContext;
import app.ui.dialog.LoadingDialog;
import app.core.util.InputValidator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and filled in onViewCreated; sdkHandle is only valid between onCreate and
 * onDestroy.
 */
public class LocalSettingFragment extends BaseFragment implements View.OnClickListener, IFunSDKResult {
    public ListSelectItem xmMallItem;
    public ListSelectItem bindingMobileItem;
    public ListSelectItem personalSetItem;
    public ListSelectItem personalFeedbackItem;
    public ListSelectItem personalAboutItem;
    public ListSelectItem personalHelpItem;
    public TextView logoutAccountView;
    public TextView exitAppView;
    public MarqueeView userNameView;
    public ImageView userHeadView;
    public ListSelectItem personalFindItem;
    public ListSelectItem personalShareManagerItem;
    public ListSelectItem receiveFileManagerItem;
    public EditTextDialog usernameDialog;
    //邮箱标志位
    public Boolean hasMail = false;
    /**
     * checkedName holds the last name sent to FunSDK.SysCheckUserRegiste and newName the last name
     * sent for renaming; OnFunSDKResult reads both when the replies come back.
     */
    public String checkedName = "";
    public String newName = "";
    public Activity mActivity;
    /**
     * Handle from FunSDK.RegUser; every request here passes it so that replies reach
     * OnFunSDKResult.
     */
    public int sdkHandle;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_personal_center, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept so that clicks, toasts and SharedPrefs can use the activity without calling
        // getActivity().
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userHeadView = view.findViewById(R.id.userhead);
        userHeadView.setOnClickListener(this);

        userNameView = view.findViewById(R.id.local_user);
        userNameView.setOnClickListener(this);
        xmMallItem = view.findViewById(R.id.local_xm_mall);
        bindingMobileItem = view.findViewById(R.id.binding_mobile);
        personalSetItem = view.findViewById(R.id.personal_set);
        personalFeedbackItem = view.findViewById(R.id.personal_feedback);
        personalAboutItem = view.findViewById(R.id.personal_about);
        personalHelpItem = view.findViewById(R.id.personal_help);
        personalShareManagerItem = view.findViewById(R.id.personal_share_manager);
        personalFindItem = view.findViewById(R.id.personal_find);
        receiveFileManagerItem = view.findViewById(R.id.receive_file_manager);
        logoutAccountView = view.findViewById(R.id.logout_account);
        exitAppView = view.findViewById(R.id.exit_app);

        // The phone-binding row starts hidden even though its click handler is wired below. Logout
        // is made visible here and is hidden again in onResume for login type 3.
        bindingMobileItem.setVisibility(View.GONE);
        xmMallItem.setOnClickListener(this);
        bindingMobileItem.setOnClickListener(this);
        personalSetItem.setOnClickListener(this);
        personalFeedbackItem.setOnClickListener(this);
        personalAboutItem.setOnClickListener(this);
        personalHelpItem.setOnClickListener(this);
        logoutAccountView.setOnClickListener(this);
        exitAppView.setOnClickListener(this);
        personalFindItem.setOnClickListener(this);
        personalShareManagerItem.setOnClickListener(this);
        receiveFileManagerItem.setOnClickListener(this);
        logoutAccountView.setVisibility(View.VISIBLE);

        //receive file management is only shown on Android 10 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            receiveFileManagerItem.setVisibility(View.VISIBLE);
        } else {
            receiveFileManagerItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Branches on the stored login type. Types 1 and 5 request account info, using the stored
        // credentials or the wechat-keyed preferences. Types 2 and 3 only show a translated label,
        // and any other value leaves the name view unchanged.
        if (AppDataManager.getInstance().getLoginType(getContext()) == 1) {
            String nickName = AppDataManager.getInstance().getUserName();
            String password = AppDataManager.getInstance().getPassword();
            userNameView.setDrawText(nickName);

            // The request is skipped once a reply has set hasMail, so returning to the screen does
            // not query again. The reply arrives later in OnFunSDKResult, which replaces this
            // provisional name.
            if (!hasMail) {
                FunSDK.SysGetUerInfo(sdkHandle,
                        nickName,
                        password, 0);
            }

        } else if (AppDataManager.getInstance().getLoginType(getContext()) == 2) {
            userNameView.setDrawText(FunSDK.TS("login_visit"));
        } else if (AppDataManager.getInstance().getLoginType(getContext()) == 5) {
            if (!hasMail) {
                String nickName = SharedPrefs.getInstance(mActivity).getString("user_username_wechat", "");
                String password = SharedPrefs.getInstance(mActivity).getString("user_password_wechat", "");

                FunSDK.SysGetUerInfo(sdkHandle,
                        nickName,
                        password, 0);
            }

        } else if (AppDataManager.getInstance().getLoginType(getContext()) == 3) {
            userNameView.setDrawText(FunSDK.TS("Current_link_model_ap"));
            logoutAccountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Paired with RegUser in onCreate; sdkHandle must not be used after this.
        FunSDK.UnRegUser(sdkHandle);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_xm_mall:
                //做一个联网的判断
                if (NetworkUtils.getNetworkType(mActivity) == 0) {
                    Toast.makeText(mActivity, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    startActivity(new Intent(mActivity, WebMallActivity.class));
                }
                break;
            case R.id.binding_mobile:
                Intent intent1 = new Intent(mActivity, BindngPhoneActivity.class);
                startActivity(intent1);
                break;
            case R.id.personal_set:
                Intent intent2 = new Intent(mActivity, PersonalSettingActivity.class);
                startActivity(intent2);
                break;
            case R.id.personal_feedback:
                startActivity(new Intent(mActivity, FeedbackActivity.class));
                break;
            case R.id.personal_about:
                startActivity(new Intent(mActivity, AboutAppActivity.class));
                break;
            case R.id.personal_find:
                startActivity(new Intent(getActivity(), OtherFindActivity.class));
                break;
            case R.id.personal_help:
                startActivity(new Intent(mActivity, HelpWebActivity.class));
                break;
            case R.id.personal_share_manager:
                startActivity(new Intent(mActivity, ShareManagerActivity.class));
                break;
            case R.id.receive_file_manager:
                Intent intent = new Intent(mActivity, ReceiveFileActivity.class);
                intent.putExtra("receive_file_jump_from", 1);
                startActivity(intent);
                break;

            case R.id.exit_app:
                // Schedules AlarmPushService to start one second from now through AlarmManager,
                // then shuts the app down, so the service is started again after the exit.
                Intent alarmIntent = new Intent(getContext(), AlarmPushService.class);
                alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The application is taken from the top activity tracked by AppContext and cast to
                // MyApplication, which supplies exitApp.
                MyApplication myApplication = (MyApplication) AppContext.getTopActivity().getApplication();
                // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this service with
                // request code 0 and replaces its extras. FLAG_IMMUTABLE is required for
                // PendingIntents when targeting Android 12 and later.
                PendingIntent restartIntent = PendingIntent.getService(myApplication, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager mgr = (AlarmManager) myApplication.getSystemService(Context.ALARM_SERVICE);
                // RTC does not wake the device, so the start may be delayed while it sleeps.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后触发
                // exitApp runs only after the alarm is set, so the delayed start is already
                // registered with the system.
                myApplication.exitApp();
                break;

            case R.id.logout_account:
                // Shows the loading dialog, then posts MessageEvent(3) on the EventBus.
                LoadingDialog.getInstance(mActivity).show();
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(3));
                break;

            case R.id.userhead:
            case R.id.local_user:
                // Taps on the avatar and on the name share this path.
                if (AppDataManager.getInstance().getLoginType(getContext()) != 5) {
                    return;
                }

                //wechat 只有级别5 用户允许修改
                String username = SharedPrefs.getInstance(mActivity).getString("user_sys_username_wechat", "");

                //如果非微信用户 直接返回
                if (!(username.contains("wx_IOS_") || username.contains("wx_Android_"))) {
                    return;
                }
                // The dialog and its listeners are built once and reused across taps, so
                // checkedName and newName persist between openings.
                if (usernameDialog == null) {
                    usernameDialog = new EditTextDialog();
                    String text = FunSDK.TS("Example_for_Modify_UserName");
                    usernameDialog.setHint(text);

                    usernameDialog.setTitle(FunSDK.TS("Modify_The_Username"));
                    usernameDialog.setTip(FunSDK.TS("Modify_The_Username_Tips"));
                    usernameDialog.setListener(new EditTextDialog.TextResultListener() {
                        @Override
                        public void onTextResult(String s) {
                            // Empty input and text equal to the hint string are ignored. Otherwise
                            // a saving dialog is shown and newName is kept for the reply handler,
                            // which stores it on success.
                            if (StringUtils.isNotEmpty(s) && !s.equals(FunSDK.TS("Example_for_Modify_UserName"))) {
                                LoadingDialog.getInstance(mActivity).showWithMessage(FunSDK.TS("saving"));
                                newName = s;
                                FunSDK.SysModifyUserName(sdkHandle, s, 0);
                            }
                        }
                    });
                    usernameDialog.setTextWatcher(new EditTextDialog.EmptyTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            // Runs on every edit. An invalid name disables OK in grey and shows a
                            // red tip. A valid name re-enables OK before the server has answered,
                            // and the availability reply may disable it again.
                            if (!InputValidator.isValidUsername(s.toString())) {
                                //输入有误的情况下
                                usernameDialog.setTip(FunSDK.TS("illegal_username"));
                                usernameDialog.setTextColor(getResources().getColor(R.color.red));
                                usernameDialog.setOkEnabled(false, getResources().getColor(R.color
                                        .hint_color));
                                return;
                            } else {
                                usernameDialog.setTip(FunSDK.TS("Modify_The_Username_Tips"));
                                usernameDialog.setTextColor(getResources().getColor(R.color.black));
                                usernameDialog.setOkEnabled(true, getResources().getColor(R.color
                                        .theme_color));
                                // checkedName changes only for names that pass validation, so it
                                // records the last name actually sent for checking.
                                checkedName = "";
                                checkedName = s.toString();
                                // The sequence number is 69905 plus the name length, so "abcd"
                                // gives 69909. OnFunSDKResult uses a seq at or above 69905 to keep
                                // these errors out of the global error display.
                                FunSDK.SysCheckUserRegiste(sdkHandle, s.toString(), 69905 + s.length());
                                //验证所输入用户名是否存在
                            }
                        }
                    });

                }
                // isAdded stops the same dialog instance from being shown twice. The tip and
                // colour are reset because the previous session may have left an error state.
                if (!usernameDialog.isAdded()) {
                    usernameDialog.setTip(FunSDK.TS("Modify_The_Username_Tips"));
                    usernameDialog.setTextColor(getResources().getColor(R.color.black));
                    usernameDialog.show(mActivity.getFragmentManager(), "cnm");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, before onResume sends any request with this handle.
        sdkHandle = FunSDK.RegUser(this);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Every reply closes the shared loading dialog, including replies unrelated to the save or
        // logout that opened it.
        LoadingDialog.getInstance(mActivity).dismiss();
        // This result code is swallowed without a message or any further handling.
        if (msg.arg1 == -214313) {
            return 0;
        } else if (msg.arg1 < 0 && msgContent.seq < 69905) {
            // errors of username checks (seq >= 69905) are shown in the dialog instead
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }
        switch (msg.what) {
            case 5049:

                // email stays null if parsing fails, which leaves hasMail false so that onResume
                // requests the info again.
                String email = null;
                //获取邮箱信息
                try {
                    // A missing "data" object throws JSONException, which skips the name update.
                    JSONObject json = new JSONObject(msgContent.str);
                    JSONObject data = json.getJSONObject("data");
                    String mail = data.optString("mail");
                    String nickName = data.optString("username");

                    // "mail" is read first, with "email" as the fallback; optString gives an empty
                    // string when both are absent.
                    if (TextUtils.isEmpty(mail)) {
                        mail = data.optString("email");
                    }
                    // mailboxes on this domain do not count
                    if (!mail.matches("\\w+@maker.example")) {
                        // An empty mail does not match the pattern, so email can be set to ""
                        // here; StringUtils.isEmpty below still treats that as no mail.
                        email = mail;
                    }
                    //获取用户信息--用户名字
                    if (!TextUtils.isEmpty(nickName)) {

                        // The reported name overwrites the cached one in AppDataManager.
                        AppDataManager.getInstance().setUserName(nickName);

                        int loginType = AppDataManager.getInstance().getLoginType(getContext());
                        // For login type 5 with a name carrying the wechat prefixes, which are the
                        // names onClick allows to rename, the name is underlined in the theme
                        // colour. Other names lose the underline.
                        if (loginType == 5 && (nickName.contains("wx_Android_") || nickName.contains("wx_IOS_"))) {
                            userNameView.setDrawText(nickName);
                            userNameView.setUnderLine(true);
                            userNameView.setTextColor(getResources().getColor(R.color.theme_color));
                        } else {
                            userNameView.setUnderLine(false);
                            userNameView.setDrawText(nickName);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (StringUtils.isEmpty(email)) {
                    hasMail = false;
                } else {
                    hasMail = true;
                }


                break;

            case 5046:

                // The reply is applied only while the dialog text still equals the last name sent
                // for checking; if the user has since typed a name that failed validation, it is
                // ignored. A negative arg1 reaches this case because the seq filter above let it
                // through.
                if (checkedName.equals(usernameDialog.getText2())) {
                    if (msg.arg1 >= 0) {
                        usernameDialog.setTip(FunSDK.TS("Modify_The_Username_Tips"));
                        usernameDialog.setTextColor(getResources().getColor(R.color.black));
                        usernameDialog.setOkEnabled(true, getResources().getColor(R.color.theme_color));
                    } else if (msg.arg1 < 0) {
                        usernameDialog.setTip(FunSDK.TS("already_register_username"));
                        usernameDialog.setTextColor(getResources().getColor(R.color.red));
                        usernameDialog.setOkEnabled(false, getResources().getColor(R.color
                                .hint_color));
                        //用户名已被使用
                    }

                }

                break;
            case 5070:

                // Saving succeeded. newName is written to the preference that onClick reads to
                // allow renaming, the view and AppDataManager are updated, and onResume is rerun
                // to refresh the account info while hasMail is still false.
                Toast.makeText(mActivity.getApplicationContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                SharedPrefs.getInstance(mActivity).putString("user_sys_username_wechat", newName);
                userNameView.setDrawText(newName);
                AppDataManager.getInstance().setUserName(newName);
                onResume();
                break;

        }


        return 0;
    }
}
