/*
 * Asks the user for a label and returns it to the calling screen. When the confirm view is tapped
 * with non-empty text, the text goes back under the "Label" extra with result code 3 and the
 * screen closes. When the text is empty, a translated tip is shown and the screen stays open.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;

import app.base.ActivityBase;

public class AlarmSettingLabelActivity extends ActivityBase {
    private EditText labelInput;
    private TextView sureView;
    private String label;
    @Override
    public boolean shouldIntercept(boolean bln) {
        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_label);
        AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
        sureView = (TextView)findViewById(R.id.tv_sure);
        labelInput = (EditText)findViewById(R.id.set_label);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                label = labelInput.getText().toString();
                // Only an empty string is rejected, so text made of spaces alone is returned as it
                // is.
                if(label != null && !label.isEmpty()){
                    Intent intent = new Intent();
                    intent.putExtra("Label", label);
                    setResult(3, intent);
                    finish();
                } else{
                    Toast.makeText(getApplication(), FunSDK.TS("label_tip"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
