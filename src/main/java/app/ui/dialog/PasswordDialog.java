/*
 * Asks for a device password in a dialog and reports how the dialog was closed. getInstance reuses
 * one static dialog for the same context and otherwise builds a new one, which is shown at once.
 * Callers attach the OK and cancel click listeners and a dismiss callback through chained setters.
 * Closing through dismiss(ok) stores ok first, so the dismiss callback receives that value along
 * with the dialog.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.FunSDK;

import app.util.ScreenUtil;
import com.elsys.app.elsys.pro.R;

public class PasswordDialog implements DialogInterface.OnDismissListener {
    public static PasswordDialog instance = null;
    public AlertDialog dialog = null;
    public EditText passwordInput;
    public DismissCallback mDismissCallback;
    public TextView devIdText;
    public Button cancelButton;
    public Button okButton;
    public TextView errorTipText;
    public boolean mOk = false;

    public PasswordDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(LayoutInflater.from(context).inflate(R.layout.dlg_pass_err,
                null));
        // The dialog is shown before its window content is set. Showing makes the AlertDialog
        // install its own content, which the next setContentView replaces with the password layout
        // that initViews searches.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dlg_pass_err);
        window.setBackgroundDrawableResource(R.color.transparent);
        initViews();
    }

    public void showDialog() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mDismissCallback != null)
            mDismissCallback.onResult(dialog, mOk);
    }

    /**
     *
     * 获取密码输入对话框实例
     *
     */
    public static PasswordDialog getInstance(Context context) {
        if (instance == null
                || ((ContextWrapper) instance.dialog.getContext()).getBaseContext() != context)
            instance = new PasswordDialog(context);
        return instance;
    }

    public final void initViews() {
        // 找到View 对象
        cancelButton = (Button) dialog.findViewById(R.id.btnDigCancel);
        okButton = (Button) dialog.findViewById(R.id.btnDigOk);
        passwordInput = (EditText) dialog.findViewById(R.id.editInputPass);
        devIdText = (TextView) dialog.findViewById(R.id.devId);

        errorTipText = (TextView) dialog.findViewById(R.id.password_error_tip);
        errorTipText.setText(FunSDK.TS("Password_Error_Tip"));

        // 设置焦点
        passwordInput.requestFocus();
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text longer than 16 only marks the field with an error; the text is neither cut
                // nor blocked.
                if (ScreenUtil.getTextLength(getPasswordInput(PasswordDialog.this).getText().toString()) > 16) {
                    getPasswordInput(PasswordDialog.this).setError(getAlertDialog(PasswordDialog.this).getContext().getString(R.string.PassWord_Too_Long_Prompt));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public PasswordDialog setCancelListener(View.OnClickListener cancelListener) {
        cancelButton.setOnClickListener(cancelListener);
        return this;
    }

    public PasswordDialog setDismissCallback(DismissCallback callback) {
        mDismissCallback = callback;
        // The dialog reports dismissals to this object only once a callback has been set through
        // this method.
        dialog.setOnDismissListener(this);
        return this;
    }

    public void dismiss(boolean ok) {
        // The value is stored before dismissing so the dismiss callback can report it. It is not
        // reset, so a later dismissal by any other path reports the last stored value.
        mOk = ok;
        dialog.dismiss();
    }

    public void setPassword(String pass) {
        passwordInput.setText(pass);
    }

    public void setDevId(String text) {
        devIdText.setText(text);
    }

    public PasswordDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     *
     * 设置确认按钮点击监听
     *
     */
    public PasswordDialog setOkListener(View.OnClickListener okListener) {
        okButton.setOnClickListener(okListener);
        return this;
    }

    public interface DismissCallback {
        void onResult(DialogInterface dialog, boolean ok);
    }

    /**
     * Static accessors that the text watcher uses to reach this instance's dialog and input field.
     */
    public static AlertDialog getAlertDialog(PasswordDialog passwordDialog) {
        return passwordDialog.dialog;
    }

    public static EditText getPasswordInput(PasswordDialog passwordDialog) {
        return passwordDialog.passwordInput;
    }
}
