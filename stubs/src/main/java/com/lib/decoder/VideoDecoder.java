// Stand-in for the device SDK's VideoDecoder: the surface a hardware decoder draws on. Nothing
// is decoded or drawn here.
package com.lib.decoder;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class VideoDecoder extends SurfaceView {
    public OnHardDecorderResultListener listener;

    public interface OnHardDecorderResultListener {
        void onError(int errorCode);
    }

    public VideoDecoder(Context context) {
        super(context);
    }

    public void setOnHardDecorderResultListener(OnHardDecorderResultListener listener) {
        this.listener = listener;
    }

    public void change_RawPicture_Size(SurfaceView view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }
}
