package common.util.display;

import android.content.Context;

public class DisplayUtil {

    public static float sp2px(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
