package app.util;

import android.content.Context;

import base.settings.context.ContextSettings;

public class FeatureCheck {

    /**
     * Reads the flag from the ContextSettings instance for this context.
     */
    public static boolean isEnabled(Context context) {
        ContextSettings settings = ContextSettings.getInstance(context);
        return settings.isEnabled();
    }


}
