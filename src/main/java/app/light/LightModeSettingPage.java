/*
 * Subclass of the unshown WhiteLightSettings class. It keeps the inherited view creation and
 * supplies five translated mode labels, in order: auto, open, close, intelligent switch and
 * timing.
 */
package app.light;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lib.FunSDK;

import java.util.ArrayList;

public class LightModeSettingPage extends WhiteLightSettings {

    public LightModeSettingPage(Context context, String id) {
        super(context,id);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return super.createView(inflater, container);
    }

    @Override
    public ArrayList<String> getModeNames() {
        ArrayList<String> names = new ArrayList<>();
        names.add(FunSDK.TS("Auto_model"));
        names.add(FunSDK.TS("open"));
        names.add(FunSDK.TS("close"));
        names.add(FunSDK.TS("Intelligent_switch"));
        names.add(FunSDK.TS("timing"));
        return names;
    }
}
