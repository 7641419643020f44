/*
 * Shows the device share QR code bitmap held by AppDataManager. On the first window focus it plays
 * a short fade over an overlay view, captures the whole window as a bitmap, saves it as a PNG file
 * and hands that file to ShareHelper. The captured flag ties these steps together, so the capture
 * runs once per activity instance.
 */
package com.sydevia.activity.share.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.elsys.app.elsys.pro.R;
import com.lib.MsgContent;
import com.mobile.main.MyApplication;

import app.base.BaseActivity;
import app.device.AppDataManager;
import app.util.ImageFileUtils;
import app.util.ShareHelper;
import app.ui.dialog.LoadingDialog;

import java.io.File;

public class DevSharedViewActivity extends BaseActivity {
    public ImageView qrCodeImage;  //设备分享二维码
    public View captureAnimView;   //用于截屏动画的View
    public boolean captured;       //标记是否已经截完屏

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_share_view);

        qrCodeImage = (ImageView) findViewById(R.id.iv_show_share_qr_code);
        qrCodeImage.setImageBitmap(AppDataManager.getInstance().getBitmap());

        captureAnimView = findViewById(R.id.capture_anim_view);
    }
    @Override
    public void onStateChanged(int state) {

    }
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    //用这个来截屏二维码并分享
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on window focus rather than in onSetup; the captured flag stops later focus gains,
        // such as returning from another app, from repeating the capture.
        if(hasFocus && !captured) {//是否聚焦且没截过图
            captureAnimView.setVisibility(View.VISIBLE);
            captureAnimView.startAnimation(createFadeOutAnimation());
            createFadeOutAnimation();
        }

    }
    public final AlphaAnimation createFadeOutAnimation() { //设置动画
        // Fades the overlay from 40% opacity to fully transparent over 300 ms; the capture itself
        // starts in onAnimationStart, not when the fade ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 0.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                captureAnimView.setVisibility(View.GONE);
                LoadingDialog.getInstance(DevSharedViewActivity.this).show();
                saveCapture();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return alphaAnimation;
    }

    public final void saveCapture() {
        final View mView = this.getWindow().getDecorView();
        mView.setDrawingCacheEnabled(true);
        mView.buildDrawingCache();
        // The decor view's drawing cache covers the whole window, including the QR code image, and
        // Bitmap.createBitmap makes the bitmap that is saved from it.
        Bitmap bitmap = Bitmap.createBitmap(mView.getDrawingCache());
        if (bitmap != null) {
            // The file name is fixed inside MyApplication.videoDir, so each capture overwrites the
            // previous one.
            final String filePath =
                    MyApplication.videoDir + File.separator + "devShareQrCode.png";
            boolean isSuccess = ImageFileUtils.saveBitmap(bitmap, filePath);
            // Only a successful save shares the image and closes the screen; the dialog is always dismissed.
            if (isSuccess) {
                ShareHelper.getInstance(this).shareImage(filePath);
                LoadingDialog.getInstance(this).dismiss();
                finish();
            } else {
                LoadingDialog.getInstance(this).dismiss();
            }
        }
        // Set whether or not the save succeeded, so a failed save leaves the screen open without
        // retrying on the next focus gain.
        captured = true;
    }
}
