package com.xm.linke.face;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;

import app.face.model.FaceFeature;
import app.face.util.CameraUtil;
import app.core.AppContext;
import app.base.BaseActivity;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.ui.controls.XTitleBar;
import com.xm.linke.face.detect.widget.FaceDetectView;
import com.xm.linke.face.detect.widget.FaceFeatureExtractView;

/**
 * Screen that hosts the face feature extraction view. It finishes with Activity.RESULT_OK (-1)
 * once extraction ends and with RESULT_CANCELED (0) when closed from the title bar.
 */
public class CameraActivity extends BaseActivity implements FaceDetectView.DetectCallback {

    public TextView statusText;

    public FaceFeatureExtractView featureView;

    public XTitleBar titleBar;

    /**
     * Stays 0 unless onDetectFinished runs. finish() always reports this value.
     */
    public int resultCode = 0;


    public int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        AppContext.attach(this);
        initViews();
        // 255 maps to a window brightness of 1.0, the full screen brightness.
        setBrightness(this, 255);
        // Called right after the views are built, when the flag is still false, so this takes the
        // pauseDetect branch. That sets the flag under which onPreviewFrame starts processing
        // frames.
        toggleDetection();
    }

    public void toggleDetection() {
        if (featureView.isPaused()) {
            featureView.finishDetect();
        } else {
            featureView.pauseDetect();
        }
    }

    public void initViews() {
        statusText = (TextView) findViewById(R.id.process);
        featureView = (FaceFeatureExtractView) findViewById(R.id.face_detect_view);
        int rotation = CameraUtil.getDisplayRotation(this);
        featureView.setFaceDetectCallbackCallback(this);
        // Must run after the callback is set. It only stores the rotation, which openCamera reads
        // when the surface is created.
        featureView.setCameraRotation(rotation);
        titleBar =  (XTitleBar) findViewById(R.id.face_detect_page_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
       
        return 0;
    }

    @Override
    public void onDetectResult(int code, FaceFeature[] feature, String msg) {
        statusText.setText(msg);
        // Hides the progress shown in onFaceExtracted. The msg is empty when a face was accepted.
        getAppHelper().dismiss();
    }



    @Override
    public void onFrameCaptured(Bitmap bitmap) {

    }

    @Override
    public void onDetectPaused() {

    }

    @Override
    public void onDetectFinished() {
        // -1 is Activity.RESULT_OK and is handed to setResult in finish().
        resultCode = -1;
        finish();
    }

    @Override
    public void onFaceExtracted() {
        getAppHelper().show();
    }


    @Override
    public void finish() {
        setResult(resultCode);
        super.finish();
    }

    @Override
    public void onPause() {
        featureView.pauseDetect();
        super.onPause();
    }

    @Override
    public void onResume() {
        // pauseDetect sets the flag that onPreviewFrame requires, so frame processing is re-armed
        // after returning to the screen.
        featureView.pauseDetect();
        super.onResume();
    }

    public final void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Scales 0..255 to 0..1, e.g. 128 gives about 0.502.
        lp.screenBrightness = (float) brightness * (1f / 255f);
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void onStateChanged(int state) {
    }

}
