package app.base;

import androidx.fragment.app.FragmentActivity;

/**
 * Root of the app's activities.
 */
public abstract class ActivityBase extends FragmentActivity {

    /**
     * Called with true when a dialog of this screen shows and false when it goes.
     */
    public boolean onDialogToggle(boolean show) {
        return false;
    }

    public boolean shouldIntercept(boolean intercept) {
        return false;
    }
}
