/*
 * Builds a device-management popup on a plain Dialog with a title, a close icon, three touchable
 * rows and a name field. setMode picks what shows: 1 gives modify and delete, 2 gives the name
 * field with a confirm row, and 3 gives delete only. Rows react to raw touch events rather than
 * clicks. Row 1 calls its listener on press and switches to mode 2 on release; rows 2 and 3 call
 * their listener on release and then close the dialog. The three listeners are public fields, and
 * only the second has a setter.
 */
package alarm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseActivity;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;

public class DeviceManagerDialog extends WifiDialogBase {
    public interface  FirstItemListener{
        public void onSelect();
    }
    public interface SecondItemListener {
        public void onSelect();
    }

    public void setSecondItemListener(SecondItemListener secondItemListener) {
        this.secondItemListener = secondItemListener;
    }

    public interface ThirdItemListener {
        public void onSelect();
    }

    /**
     * Used to create the Dialog and inflate its layout, so it is set before initViews runs.
     */
    public Context context;

    public Dialog dialog;
    public View rootView;

    public TextView deviceNameView;
    public TextView contextView1,contextView2,contextView3;
    public EditText nameEdit;
    public ImageView closeButton;
    public LinearLayout layoutItem1,layoutItem2,layoutItem3;

    public SecondItemListener secondItemListener;
    public ThirdItemListener thirdItemListener;
    public FirstItemListener firstItemListener;


    /**
     * Builds the views at once. The constructor sets no row text, so setMode is needed before show
     * to choose texts and visibility.
     */
    public DeviceManagerDialog(Context context) {
       this.context = context;
        initViews();
    }


    /**
     * Only the close icon is wired here. It dismisses without calling any listener.
     */
    public void onClick(View view) {
        int iId = view.getId();
        if(iId == R.id.close){
            dialog.dismiss();
        }
    }

    /**
     * Lets callers close the underlying Dialog.
     */
    public void dismiss4() {
        dialog.dismiss();
    }

    /**
     * The layout root is passed through BaseActivity.translateViews before the rows are bound.
     */
    public final void initViews(){
        dialog = new Dialog(context, R.style.SimpleDialog);
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_dazzling, null);
        View layout = findLayoutRoot(rootView);
        BaseActivity.translateViews((android.view.ViewGroup) layout);
        dialog.setContentView(rootView);

        deviceNameView = (TextView)rootView.findViewById(R.id.title_devname);
        closeButton = (ImageView) rootView.findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        contextView1 = (TextView)rootView.findViewById(R.id.text_context1);
        layoutItem1 = (LinearLayout)rootView.findViewById(R.id.text_layout1);
        // Returning true consumes each event, so the row receives ACTION_UP after its ACTION_DOWN.
        // On press, the first listener runs and the gradual_touch highlight is shown. On release,
        // the highlight is cleared to transparent and the dialog stays open in rename mode.
        layoutItem1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if(null != firstItemListener){
                            firstItemListener.onSelect();
                        }
                        layoutItem1.setBackground(rootView.getResources().getDrawable(R.drawable.gradual_touch));
                        break;
                    case MotionEvent.ACTION_UP:
                        layoutItem1.setBackgroundColor(Color.parseColor("#00000000"));
                        setMode(2);
                }
                return true;
            }
        });
        contextView2 = (TextView)rootView.findViewById(R.id.text_context2);
        layoutItem2 = (LinearLayout)rootView.findViewById(R.id.text_layout2);
        // Rows 2 and 3 act only on release: the listener runs first and then the dialog closes, so
        // a listener can still read nameEdit.
        layoutItem2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        layoutItem2.setBackground(rootView.getResources().getDrawable(R.drawable.gradual_touch));
                        break;
                    case MotionEvent.ACTION_UP:
                        layoutItem2.setBackgroundColor(Color.parseColor("#00000000"));
                        if(null != secondItemListener){
                            secondItemListener.onSelect();
                        }
                        dialog.dismiss();
                }
                return true;
            }
        });
        contextView3 = (TextView)rootView.findViewById(R.id.text_context3);
        layoutItem3 = (LinearLayout)rootView.findViewById(R.id.text_layout3);
        layoutItem3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        layoutItem3.setBackground(rootView.getResources().getDrawable(R.drawable.gradual_touch));
                        break;
                    case MotionEvent.ACTION_UP:
                        layoutItem3.setBackgroundColor(Color.parseColor("#00000000"));
                        if(null != thirdItemListener){
                            thirdItemListener.onSelect();
                        }
                        dialog.dismiss();
                }
                return true;
            }
        });

        nameEdit = (EditText)rootView.findViewById(R.id.edit_context);
        // Clears the hint when the field gains focus; the hint is not restored when focus leaves.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText etGetFoucs = (EditText) v;
                if (hasFocus) {
                    etGetFoucs.setHint(null);
                }
            }
        });
    }

    /**
     * Only the text views and nameEdit are shown or hidden; the row layouts keep their visibility.
     * Values other than 1 to 3 change nothing, and case 3 runs into the empty default with no
     * further effect.
     */
    public void setMode(int itemNum) {

        switch (itemNum) {
            case 1:
                deviceNameView.setText(FunSDK.TS("device_manager"));
                contextView1.setText(FunSDK.TS("general_modify"));
                contextView2.setText(FunSDK.TS("Delete"));
                contextView1.setVisibility(View.VISIBLE);
                contextView2.setVisibility(View.VISIBLE);
                contextView3.setVisibility(View.GONE);
                nameEdit.setVisibility(View.GONE);
                break;
            case 2:
                deviceNameView.setText(FunSDK.TS("modify_dev_name"));
                contextView3.setText(FunSDK.TS("confirm"));
                contextView3.setVisibility(View.VISIBLE);
                nameEdit.setVisibility(View.VISIBLE);
                contextView1.setVisibility(View.GONE);
                contextView2.setVisibility(View.GONE);
                break;
            case 3:
                deviceNameView.setText(FunSDK.TS("device_manager"));
                contextView2.setText(FunSDK.TS("Delete"));
                contextView2.setVisibility(View.VISIBLE);
                contextView3.setVisibility(View.GONE);
                nameEdit.setVisibility(View.GONE);
                contextView1.setVisibility(View.GONE);
            default:

        }


    }
    public void show() {
        dialog.show();
    }

    /**
     * Results are ignored; this dialog sends no SDK requests of its own.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
