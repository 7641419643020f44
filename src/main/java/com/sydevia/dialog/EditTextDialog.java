/*
 * Shows a non-cancelable dialog with a title, a text field, a tip line and OK and cancel buttons,
 * built on the framework DialogFragment. Setters store title, hint, tip and tip color and return
 * the dialog for chaining, then push them into the views through refreshViews if the views already
 * exist. onViewCreated looks up the views, wires the buttons and calls refreshViews so values set
 * before showing take effect. OK hands the entered text to the TextResultListener; edits are
 * forwarded to an optional outside TextWatcher.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;

public class EditTextDialog extends DialogFragment {
    /**
     * Shown in the title view; the OK handler overwrites title with the entered text.
     */
    private String title = "", hint = "";
    private String tip = "";
    private EditText inputField;
    private TextView okView;
    private TextView titleView;
    private TextView tipView;
    private int textColor=0xff000000 /*设置tipview颜色*/;
    /**
     * Outside watcher receiving every edit event from the input field; it may be set or replaced
     * at any time because the field's own watcher looks it up on each call.
     */
    private TextWatcher textWatcher;
    private TextResultListener listener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment_style);
        // With this, the back key and outside touches do not close the dialog; only the two
        // buttons do.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_text_dialog, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputField = (EditText) view.findViewById(R.id.edit_text);
        okView = (TextView) view.findViewById(R.id.modify_ok);
        titleView = (TextView) view.findViewById(R.id.dialog_title);
        tipView = (TextView) view.findViewById(R.id.tip);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is emptied and the dialog closed without calling the listener.
                inputField.setText("");
                dismiss();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entered text is stored into title, so a later refreshViews would show it as
                // the title.
                title = inputField.getText().toString();
                if (null != listener)
                    listener.onTextResult(title);
                dismiss();
            }
        });
        // A single forwarding watcher is attached here, so each callback checks whether an outside
        // watcher is currently set.
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {
                if (null != textWatcher)
                    textWatcher.beforeTextChanged(cs, i, i1, i2);
            }

            @Override
            public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
                if (null != textWatcher)
                    textWatcher.onTextChanged(cs, i, i1, i2);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (null != textWatcher)
                    textWatcher.afterTextChanged(editable);
            }
        });
        // Applies any title, hint, tip and color set before the view existed.
        refreshViews();
    }

    public EditTextDialog setTitle(String title) {
        this.title = title;
        refreshViews();
        return this;
    }

    /**
     * Only valid after onViewCreated, since inputField is still null before then.
     */
    public String getText2() {
        return inputField.getText().toString();
    }

    public EditTextDialog setHint(String hint) {
        this.hint = hint;
        refreshViews();
        return this;
    }

    public EditTextDialog setListener(TextResultListener listener) {
        this.listener = listener;
        return this;
    }

    public EditTextDialog setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
        return this;
    }

    public EditTextDialog setTextColor(int color)/*设置tipview颜色 */{
        this.textColor=color;
        refreshViews();
        return this;
    }



    /**
     * Acts only on an existing okView and is not stored, so a call before the view is created has
     * no effect.
     */
    public EditTextDialog setOkEnabled(boolean enabled,int color) {
        if (null != okView){
            okView.setEnabled(enabled);
            okView.setTextColor(color);
        }
        return this;
    }
    public EditTextDialog setTip(String tip){
        this.tip=tip;
        refreshViews();
        return this;
    }

    /**
     * Each view is checked for null so setters can call this before the layout is inflated.
     */
    public EditTextDialog refreshViews() {
        if (null != inputField)
            inputField.setHint(hint);
        if (null != titleView)
            titleView.setText(title);
        // The OK label is always reset to the FunSDK.TS text for the key "confirm".
        if (null != okView)
            okView.setText(FunSDK.TS("confirm"));
        if (null!=tipView) {
            tipView.setText(tip);
            tipView.setTextColor(textColor);
        }

        return this;
    }

    /**
     * 空实现 beforeTextChanged 和 onTextChanged，子类只需实现 afterTextChanged
     */
    public static abstract class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    }

    public interface TextResultListener {
        void onTextResult(String result);
    }
}
