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
        // When the text from b does not start with "0", d gets that same text. An empty text makes
        // substring(0, 1) throw here.
        if(!QuickConfigResultActivity.b(activity).getText().toString().substring(0, 1).equals("0")){
            QuickConfigResultActivity.d(activity).setText(QuickConfigResultActivity.b(activity).getText());
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
