package sdk.player.fisheye.listener;

import android.view.SurfaceHolder;

/**
 * Surface callback shared by the play windows. The decoders draw into the surface they are given
 * when playing starts, so a window's surface events need no work here.
 */
public class DecoderListenerImpl implements SurfaceHolder.Callback {
    private static final DecoderListenerImpl INSTANCE = new DecoderListenerImpl();

    public static DecoderListenerImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
