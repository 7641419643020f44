/*
 * Shows firmware upgrade progress in a common dialog with a DownloadProgressBar and a percentage
 * label. A caller starts with startUpgrading, passes values below 100 through updateProgress, then
 * ends with markUpgradeSucceeded or markUpgradeFailed. When the bar's animation ends, the listener
 * reads upgradeSucceeded to pick the result text and enables the confirm button that initDialog
 * left disabled.
 */
package alarm.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseActivity;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.sydevia.widget.DownloadProgressBar;

/**
 * 下载并更新固件动态窗
 */
public class FirmwareUpdateDialog extends CommonDialog {
    /**
     * 进度条
     */
    public DownloadProgressBar progressBar;
    /**
     * 进度条上的文本
     */
    public TextView progressText;
    /**
     * 升级是否成功
     */
    public boolean upgradeSucceeded = false;
	public FirmwareUpdateDialog(Activity context) {
		super(context);
	}

    public boolean isUpgradeSucceeded() {
        return upgradeSucceeded;
    }

    /**
     * The right button is the confirm button. The progress listener disables it again whenever a
     * manual progress run starts.
     */
    public void setConfirmEnabled(boolean enabled){
        this.views.rightButton.setEnabled(enabled);
    }

    @Override
    public void showSafely() {
        super.showSafely();
    }

    public void resetProgress(){
        progressBar.reset();
    }

    /**
     * Sets the flag after pushing the bar to 100. onAnimationEnded reads the flag, so it must hold
     * the final outcome by the time the animation ends.
     */
    public void markUpgradeSucceeded(){
        progressBar.setProgress(100);
        upgradeSucceeded = true;
    }

    /**
     * Also switches the bar to its error state. When the animation ends the bar is re-enabled, so
     * it can be clicked again, and its clicks go to this dialog's click listener.
     */
    public void markUpgradeFailed(){
        progressBar.setProgress(100);
        progressBar.setErrorResultState();
        upgradeSucceeded = false;
    }


    public void startUpgrading(){
        progressBar.playManualProgressAnimation();
        this.views.titleView.setText(FunSDK.TS("is_upgrading"));
        progressText.setText("0%");
    }

    /**
     * Puts the firmware layout into the content frame and hides the scroll content, title bar and
     * close icon. It shows the cancel and ok buttons with a divider between them.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void initDialog(Activity activity) {
        super.initDialog(activity);
        View rootView2 = LayoutInflater.from(activity).inflate(R.layout.dlg_firmware_updater, null);
        View rootView = findLayoutRoot(rootView2);

        BaseActivity.translateViews((android.view.ViewGroup) rootView);
        views.contentScroll.setVisibility(View.GONE);
        views.contentFrame.setVisibility(View.VISIBLE);
        addContentView(rootView2);
        progressBar=(DownloadProgressBar) rootView2.findViewById(R.id.progress_view);
        progressText = (TextView) rootView2.findViewById(R.id.progress_tv);
        views.leftButton.setText(FunSDK.TS("cancel"));
        views.leftButton.setVisibility(View.VISIBLE);
        views.rightButton.setText(FunSDK.TS("ok"));
        views.rightButton.setVisibility(View.VISIBLE);
        // Starts disabled. It is enabled again only in the listener's onAnimationEnded().
        views.rightButton.setEnabled(false);
        views.dividerView.setVisibility(View.VISIBLE);
        views.titleBarView.setVisibility(View.GONE);
        views.titleView.setText(FunSDK.TS("Device_Update"));
        views.closeButton.setVisibility(View.GONE);

        progressBar.setOnClickListener(this);
        progressBar.setOnProgressUpdateListener(new DownloadProgressBar.OnProgressUpdateListener() {
            @Override
            public void onManualProgressStarted() {
                progressBar.setEnabled(false);
                setConfirmEnabled(false);
            }

            @Override
            public void onManualProgressEnded() {
            }
            @Override
            public void onAnimationSuccess() {
            }
            @Override
            public void onAnimationStarted() {

            }

            @Override
            public void onAnimationEnded() {
                if (upgradeSucceeded){
                    progressText.setText(FunSDK.TS("download_success_click"));
                }
                else{
                    progressBar.setEnabled(true);
                    progressText.setText(FunSDK.TS("download_failure_click"));
                }
                setConfirmEnabled(true);
            }
            @Override
            public void onProgressUpdate(float progress) {
            }

            @Override
            public void onAnimationError() {
                progressText.setText(FunSDK.TS("download_failure"));
            }
        });
    }

    public void setConfirmText(String text) {
        this.views.rightButton.setText(text);
    }

    /**
     * Values of 100 or more are ignored, so completion is shown only through the mark methods.
     * Example: progress 42 sets the title to tip, moves the bar to 42 and sets the label to the
     * translated Complete text followed by 42%.
     */
    public void updateProgress(String tip, int progress) {
        if(progress < 100){
            views.titleView.setText(tip);
            progressBar.setProgress(progress);
            progressText.setText(FunSDK.TS("Complete") + progress +"%");
        }
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        super.setClickListener(listener);
    }
}
