/*
 * Shows a rename dialog on a plain Dialog, with a title, a text field filled with the initial
 * name, and a confirm button. On confirm it builds resultName from the field, falling back to the
 * hint when the field is empty, passes the name to the listener and closes.
 */
package alarm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseActivity;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;

public class ModifyDevNameDialog extends WifiDialogBase {

    public String resultName;

    public  String initialName;
    public Dialog dialog;
    public Context context;
    public View rootView;

    public TextView titleView;
    public TextView confirmButton;
    public EditText nameEdit;

    public String title;

    public OnNameConfirmListener listener;
    public interface OnNameConfirmListener{
        public void onConfirm(String resultName);
    }

    public ModifyDevNameDialog(Context context, String initialName) {
       this.context = context;
        this.initialName = initialName;
        initViews();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Reads title, which is why the three-argument constructor sets it before calling here. With a
     * null title the translated default is used.
     */
    public final void initViews(){
        dialog = new Dialog(context, R.style.SimpleDialog);
        rootView = LayoutInflater.from(context).inflate(R.layout.dlg_modify_devname, null);
        View layout = findLayoutRoot(rootView);
        BaseActivity.translateViews((android.view.ViewGroup) layout);
        dialog.setContentView(rootView);

        titleView = (TextView)rootView.findViewById(R.id.modify_title);
        titleView.setText(title == null ? FunSDK.TS("modify_dev_name") : title);
        nameEdit = (EditText)rootView.findViewById(R.id.dev_name);
        nameEdit.setText(initialName);
        confirmButton = (TextView)rootView.findViewById(R.id.modify_ok);
        confirmButton.setOnClickListener(this);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onClick(View view) {
        int iId = view.getId();
        if(iId == R.id.modify_ok){
            // An empty field returns the hint text as the name.
            if(nameEdit.getText().toString().isEmpty()){
                resultName = nameEdit.getHint().toString();
            }
            else{
                resultName = nameEdit.getText().toString();
                // Double quotes and backslashes are removed, so Cam"1\ becomes Cam1.
                resultName = resultName.replace("\"","").replace("\\","");
            }
            // The listener is called without a null check, so setListener must be called before
            // the user can confirm.
            listener.onConfirm(resultName);
            dialog.dismiss();
        }
    }

    public void setListener(OnNameConfirmListener listener) {
        this.listener = listener;
    }

    public ModifyDevNameDialog(Context context, String initialName, String title) {
        this.context = context;
        this.initialName = initialName;
        this.title = title;
        initViews();
    }

    /**
     * Sets the hint that onClick returns as the name when the field is left empty.
     */
    public void setHintText(String strHint) {
        if (nameEdit != null) {
            nameEdit.setHint(strHint);
        }
    }
}
