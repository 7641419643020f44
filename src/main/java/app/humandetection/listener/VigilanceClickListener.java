/*
 * Click handler for the intelligent vigilance screen: it sets the activity's presenter to enabled
 * and shows the settings layout, reaching both through static accessors on the activity.
 */
package app.humandetection.listener;

import android.view.View;

import com.sydevia.devset.intelligentvigilance.view.IntelligentVigilanceActivity;

/**
 * 智能警戒-监听
 */
public class VigilanceClickListener implements View.OnClickListener {

    public final IntelligentVigilanceActivity activity;

    public VigilanceClickListener(IntelligentVigilanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        IntelligentVigilanceActivity.getPresenter(this.activity).setEnable(true);
        IntelligentVigilanceActivity.getSettingsLayout(this.activity).setVisibility(View.VISIBLE);
    }
}
