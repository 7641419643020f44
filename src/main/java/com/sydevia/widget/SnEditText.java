package com.sydevia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The serial number field of the add-device screen. It also keeps the device password and type
 * that go with the number, and shows the text in red while it holds characters a serial number
 * cannot have.
 */
public class SnEditText extends EditText {
    private String devPsd = "";
    private int type;

    public SnEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getDevSn() {
        return getText().toString().trim();
    }

    public void setDevSn(String sn) {
        setText(sn);
    }

    public String getDevPsd() {
        return devPsd;
    }

    public void setDevPsd(String devPsd) {
        this.devPsd = devPsd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * True while the text holds only letters and digits.
     */
    public boolean isInputValid() {
        boolean valid = getDevSn().matches("[A-Za-z0-9]*");
        setInvalid(valid);
        return valid;
    }

    /**
     * Shows the text in black when valid is true, in red otherwise.
     */
    public void setInvalid(boolean valid) {
        setTextColor(valid ? Color.BLACK : Color.RED);
    }
}
