package app.media;

import android.view.SurfaceView;

import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameCM;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.veldalio.dewarp.GL2JNIView;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

/**
 * How to show a picture, from the fish-eye frame the device sends with it, and the lens circle
 * when it is known.
 */
public class FishEyeInfo {
    public FishEyeType type;
    public int centerX;
    public int centerY;
    public int radius;
    public int imageWidth;
    public int imageHeight;

    public FishEyeInfo(FishEyeType type) {
        this.type = type;
    }

    /**
     * A software frame gives a 360 (lens 1 or 2) or 180 (lens 3) degree picture for the VR view,
     * a hardware frame a 360 and a camera-mount frame a 180 degree fish-eye picture; no frame
     * leaves the type unknown.
     */
    public FishEyeInfo(SDK_FishEyeFrame frame) {
        if (frame instanceof SDK_FishEyeFrameSW) {
            int lens = ((SDK_FishEyeFrameSW) frame).st_1_lensType;
            type = lens == 3 ? FishEyeType.GENERAL_180VR
                    : lens == 1 || lens == 2 ? FishEyeType.GENERAL_360VR : FishEyeType.GENERAL_VIDEO;
        } else if (frame instanceof SDK_FishEyeFrameHW) {
            type = FishEyeType.FISHEYE_360VR;
        } else if (frame instanceof SDK_FishEyeFrameCM) {
            type = FishEyeType.FISHEYE_180VR;
        } else if (frame != null) {
            type = FishEyeType.GENERAL_VIDEO;
        }
    }

    public boolean hasFecParams() {
        return radius > 0 && imageWidth > 0 && imageHeight > 0;
    }

    /**
     * Whether the surface that shows the window can show this picture as it is.
     */
    public boolean isCompatible(SurfaceView surface) {
        if (type == FishEyeType.GENERAL_VIDEO) {
            return surface instanceof GLSurfaceView20;
        }
        if (type == FishEyeType.GENERAL_180VR || type == FishEyeType.GENERAL_360VR
                || type == FishEyeType.GENERAL_DISTORTION) {
            return surface instanceof VRSoftGLView || surface instanceof GL2JNIView;
        }
        return surface instanceof GL2JNIView;
    }
}
