// Stand-in for the QR scanner screen of the dtr ZXing library (com.dtr.zxing.activity), which no
// registry here serves: no camera; the code text is typed in and handed back to the caller.
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    private EditText codeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        codeText = new EditText(this);
        codeText.setHint("QR code");
        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(codeText.getText().toString());
            }
        });
        layout.addView(codeText);
        layout.addView(okButton);
        setContentView(layout);
    }

    /**
     * The product check (extra "QRcode") reads "core_result" with RESULT_CANCELED; device adding
     * reads "result" with RESULT_OK.
     */
    public void returnResult(String text) {
        Intent data = new Intent();
        if (getIntent().hasExtra("QRcode")) {
            data.putExtra("core_result", text);
            setResult(RESULT_CANCELED, data);
        } else {
            data.putExtra("result", text);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
