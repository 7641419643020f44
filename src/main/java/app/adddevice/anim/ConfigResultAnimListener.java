package app.adddevice.anim;

import android.view.animation.Animation;

import com.sydevia.activity.adddevice.QuickConfigResultActivity;

public class ConfigResultAnimListener implements Animation.AnimationListener {
    public final QuickConfigResultActivity activity;
    public ConfigResultAnimListener(QuickConfigResultActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When the countdown text does not start with "0", quickConfigText gets that same text. An
        // empty text makes substring(0, 1) throw here.
        if(!activity.countdownText.getText().toString().substring(0, 1).equals("0")){
            activity.quickConfigText.setText(activity.countdownText.getText());
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
