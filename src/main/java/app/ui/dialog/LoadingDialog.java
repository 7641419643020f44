/*
 * Shows a modal loading dialog whose LoadingView cycles through shapes, each step being a 300 ms
 * translation animation. animate builds one step; when that step ends, the listener advances the
 * shape and calls animate again, so the loop drives itself while the dialog is showing and stops
 * once it is dismissed. postAnimation starts the loop by posting a runnable to the view and skips
 * this while a step is running, so a second show does not start a parallel loop. A single static
 * instance is reused for the same context, and is released and rebuilt for a different one.
 */
package app.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ui.controls.dialog.LoadingView;

import com.elsys.app.elsys.pro.R;

@SuppressLint("NewApi")
public class LoadingDialog {
    public static LoadingDialog instance;
    public Dialog dialog;
    public View view;
    public LoadingView loadingView;
    public TextView promptText;

    public DisplayMetrics dm;

    /**
     * Offset in pixels for each step's translation, shared by all instances.
     */
    public static float translationDistance = 1.0f;
    /**
     * Holds the latest step's set; postAnimation reads it to tell whether the loop is already
     * running.
     */
    public AnimatorSet animatorSet = null;
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            animate();
        }
    };

    public LoadingDialog(Context context) {
        init(context);
    }

    public static LoadingDialog getInstance(Context context) {
        if (instance == null || instance.getDialog() == null) {
            instance = new LoadingDialog(context);
        } else if (!((ContextWrapper) instance.getDialog().getContext()).getBaseContext().equals(context)) {
            instance.release();
            instance = new LoadingDialog(context);
        }
        return instance;
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public void show() {
        try {
            // Resets the prompt to the default waiting text, which overwrites any message set
            // earlier by showWithMessage.
            promptText.setText(R.string.Waiting);
            promptText.setVisibility(View.VISIBLE);
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            postAnimation();
        } catch (Exception e) {
        }
    }

    public final void postAnimation() {
        if (animatorSet == null || !animatorSet.isRunning()) {
            // Removing the runnable first keeps at most one pending start, even when show is
            // called several times before the view runs it.
            view.removeCallbacks(runnable);
            view.post(runnable);
        }
    }

    /**
     * 根据不同的动画类型加载不同动画资源
     */
    public void animate() {
        ObjectAnimator animator = new ObjectAnimator();
        animator.setDuration(300);

        // The current shape picks axis and direction. ONE moves down from 0 to the distance, FOUR
        // and FIVE move right, TWO moves back left from the distance to 0, and THREE moves back
        // up.
        switch (loadingView.getShape()) {
            case SHAPE_ONE:
                animator = ObjectAnimator.ofFloat(loadingView, "translationY", 0f, translationDistance);
                break;
            case SHAPE_FOUR:
                animator = ObjectAnimator.ofFloat(loadingView, "translationX", 0f, translationDistance);
                break;
            case SHAPE_FIVE:
                animator = ObjectAnimator.ofFloat(loadingView, "translationX", 0f, translationDistance);
                break;
            case SHAPE_TWO:
                animator = ObjectAnimator.ofFloat(loadingView, "translationX", translationDistance, 0f);
                break;
            case SHAPE_THREE:
                animator = ObjectAnimator.ofFloat(loadingView, "translationY", translationDistance, 0f);
                break;
            default:
                animator = null;
                break;
        }
        animator.setDuration(300);

        AnimatorSet set = new AnimatorSet();
        animatorSet = set;
        set.setDuration(300);
        set.play(animator);
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // This chains the loop: every 300 ms step advances the shape and starts the next
                // step, for as long as the dialog is showing.
                if (dialog == null || !dialog.isShowing()) return;
                getLoadingView(LoadingDialog.this).changeShape();
                animate();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        set.start();
    }

    public final void init(Context context) {
        // With no context the dialog stays null, so the next getInstance call builds a new
        // instance.
        if (context == null) return;
        dialog = new Dialog(context, R.style.custom_dialog);
        view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        promptText = (TextView) view.findViewById(R.id.promptTV);
        loadingView.setMinimumHeight(40);

        // 设置对话框的布局
        dialog.setContentView(view);

        // 设置点击外部是否可以关闭对话框
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        postAnimation();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        dm = new DisplayMetrics();
        // The context must be an Activity here, because its window manager supplies the screen
        // metrics.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog is 40% of the screen width, truncated; for example, a 1080 px wide screen
        // gives 432 px.
        layoutParams.width = (int) (dm.widthPixels * 0.4);
        dialogWindow.setAttributes(layoutParams);
    }

    public static LoadingView getLoadingView(LoadingDialog loadingDialog) {
        return loadingDialog.loadingView;
    }

    public Dialog getDialog() {
        return this.dialog;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public void setCancelable(boolean cancelable) {
        this.dialog.setCancelable(cancelable);
    }

    public void showWithMessage(String message) {
        try {
            // A null, empty or whitespace-only message hides the prompt line instead of showing
            // blank text.
            if (message!=null && message.length() > 0 && !message.trim().equals("") && promptText != null) {
                promptText.setText(message);
                promptText.setVisibility(View.VISIBLE);
            } else {
                promptText.setVisibility(View.GONE);
            }
            this.dialog.show();
            postAnimation();

        } catch (Exception ignored) {
        }
    }

    public void release() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    System.out.println(LoadingDialog.class.getSimpleName() + "发生异常！！！！");
                    e.printStackTrace();
                }
            }
            // The dialog is cleared so getDialog returns null and the next getInstance builds a
            // fresh dialog.
            dialog = null;
        }
    }

    /**
     * True when the static instance was built for this context; whether the dialog is visible is
     * not checked.
     */
    public static boolean isShowingFor(Context context) {
        return instance != null && ((ContextWrapper) instance.getDialog().getContext()).getBaseContext().equals(context);
    }
}
