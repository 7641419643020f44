/*
 * Base for light-control setting pages, wiring one page to FunSDK and its own view tree. init
 * registers the page as a FunSDK result receiver and keeps the returned handle, and
 * onActivityDestroyed unregisters it. Subclasses must assign rootView before calling attachView or
 * setupSpinner, because both dereference it. Spinners prepared by setupSpinner carry an int[] tag
 * that maps list positions to stored values. readViewValue and writeViewValue use that tag, along
 * with the other supported widget types, to convert between widget state and plain ints. Failed
 * SDK replies, which have a negative arg1, first notify the LightControlListener and then may show
 * a toast.
 */
package app.light;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;

/**
 * 灯控基础设置类
 */
public abstract class BaseSettingPage implements Application.ActivityLifecycleCallbacks,IFunSDKResult {
    /**
     * Set by init; used for toasts through its application context.
     */
    public Context context;
    public String deviceId;
    /**
     * Handle returned by FunSDK.RegUser in init; subclasses pass it to their device get/set calls,
     * and onActivityDestroyed passes it to UnRegUser.
     */
    public int sdkHandle;
    public View rootView;

    public HandleConfigData configData;
    /**
     * The white-light page requests the device config in attachView while this is false.
     */
    public boolean configLoaded;
    public TimePickListener settingListener;
    /**
     * Raised when a spinner is touched and cleared after one handled selection, so selections set
     * by code are not sent to the device.
     */
    public boolean userTouched = false;
    public LightControlListener callback;

    @Override
    public int OnFunSDKResult(Message message, MsgContent ex) {
        // A negative arg1 marks a failed request; the listener's onDataUpdated runs before any
        // toast, whatever the message id.
        if(message.arg1<0) {
            if(callback != null)callback.onDataUpdated();
            switch (message.what) {
                case 5129:
                    Toast.makeText(context.getApplicationContext(), FunSDK.TS("Save_Failed"), 0).show();
                    break;
                case 5128:
                    Toast.makeText(context.getApplicationContext(), FunSDK.TS("no_data"), 0).show();
                    break;
            }
        }
        // Always returns 0, whatever the outcome.
        return 0;
    }
    public void init(Context context){
        this.context = context;
        this.configData = new HandleConfigData();
        // Registration must happen before any call that uses sdkHandle; replies are then delivered
        // to OnFunSDKResult on this object.
        this.sdkHandle = FunSDK.RegUser(this);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("zyy------", "FunSDK.UnRegUser :" + this.sdkHandle);
        // After this the handle should not be used for further SDK calls.
        FunSDK.UnRegUser(this.sdkHandle);
    }

    public void attachView(ViewGroup container, ViewGroup.LayoutParams params){
        if(container == null)new RuntimeException("Container not be null");
        // Both -1 values are MATCH_PARENT, so by default the view fills the container.
        if(params == null)params = new LinearLayout.LayoutParams(-1,-1);
        if (rootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // A view that still has a parent cannot be added again, so the previous parent is
                // emptied; note that this removes all of that parent's children, not only
                // rootView.
                parent.removeAllViews();
            }
        }
        container.addView(rootView,params);
    }

    public void setSettingListener(TimePickListener listener){
        this.settingListener = listener;
    }

    public abstract boolean onTimeSelected(int h,int m,boolean isOpen);

    /**
     * Builds a plain text adapter over data and stores the position-to-value table as the
     * spinner's tag; always returns 0.
     */
    public int setupSpinner(int id, String[] data,int[] pData){
        ArrayAdapter<String> levelAdapter = new ArrayAdapter<String>(this.context,
                android.R.layout.simple_spinner_item, data);
        levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) rootView.findViewById(id);
        spinner.setAdapter(levelAdapter);
        if(pData == null){
            // With no table given, positions map to themselves; for 3 labels the table is {0, 1,
            // 2}.
            pData = new int[data.length];
            for(int i=0;i<data.length;i++){
               pData[i] =i;
            }
        }
        spinner.setTag(pData);
        return 0;
    }

    public int readViewValue(View view){
        if(view == null)return 0;

        if(view instanceof  EditText){
            // Text that is not a whole number makes Integer.valueOf throw NumberFormatException.
            return Integer.valueOf(((EditText)view).getText().toString());
        }else if( view instanceof CheckBox){
            return ((CheckBox) view).isChecked() ? 1 :0;
        }else if(view instanceof SeekBar){
            return ((SeekBar) view).getProgress();
        }else if( view instanceof Spinner){
            Spinner spinner = (Spinner)view;
            Object tag = view.getTag();
            // Converts the selected position through the tag table; with tag {0, 2, 4} and
            // selection 1 the result is 2. A missing tag or an out-of-range selection falls
            // through to 0.
            if(tag != null && tag instanceof int [] ){
                int []pData = (int[])tag;
                int selection = spinner.getSelectedItemPosition();
                if(selection>=0&&selection<pData.length){
                    return pData[selection];
                }
            }
        }
        return 0;
    }

    public int writeViewValue(View view,int data){
        if(view == null)return 0;
        // Only a value of exactly 1 checks a CheckBox; any other value unchecks it.
        if(view instanceof  EditText){
            ((EditText)view).setText(String.valueOf(data));
        }else if( view instanceof CheckBox){
            ((CheckBox) view).setChecked(data == 1);
        }else if(view instanceof SeekBar){
            ((SeekBar) view).setProgress(data);
        }else if( view instanceof Spinner){
            Spinner spinner = (Spinner)view;
            Object tag = view.getTag();
            if(tag != null && tag instanceof int [] ){
                int []pData = (int[])tag;
                // Selects the first position whose table entry equals data; with no match the
                // current selection is left as is.
                for(int i=0;i<pData.length;i++){
                    if(data == pData[i]) {
                        spinner.setSelection(i);
                        return 0;
                    }
                }
                return 0;
            }
        }else{
            // -1 is returned only for unsupported view types; a Spinner without an int[] tag still
            // returns 0.
            return -1;
        }
        return 0;
    }

    public void setCallback(LightControlListener callback) {
        this.callback = callback;
    }

    /**
     * The base version only signals that an update has started; subclasses may also send the data.
     */
    public void notifyChanged(){
        if(this.callback!=null){
            callback.onUpdateStart();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
