package app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.xm.linke.face.detect.widget.FaceDetectView;

import org.robolectric.shadows.ShadowCamera;

/**
 * The phone's front camera and screen: the screen draws the face view once and brings up its
 * preview surface; the camera sends NV21 preview frames of a plain generated face, one of two
 * people (0: light face, dark eyes and mouth; 1: dark face, light eyes, lower).
 */
public class FrontCamera {

    public static void install(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
    }

    public static void open(FaceDetectView view) throws InterruptedException {
        Bitmap screen = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        SurfaceHolder holder = view.surfaceView.getHolder();
        for (SurfaceHolder.Callback c : shadowOf(view.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        // FaceDetectView takes no frame in its first 500 ms after the camera opens.
        Thread.sleep(600);
    }

    public static void show(FaceDetectView view, int person) {
        shadowOf(view.camera).invokePreviewCallback(frame(640, 480, person));
    }

    static byte[] frame(int w, int h, int person) {
        byte[] d = new byte[w * h * 3 / 2];
        int cx = w / 2, cy = h / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = (x - cx) / 150.0, dy = (y - cy) / 110.0;
                int l = person == 0 ? 60 : 200;
                if (dx * dx + dy * dy < 1) {
                    l = person == 0 ? 190 : 70;
                    int eyeY = person == 0 ? -45 : 15, eyeX = person == 0 ? 40 : 25;
                    boolean eye = Math.hypot(x - cx - eyeX, y - cy - eyeY) < 18 || Math.hypot(x - cx - eyeX, y - cy + eyeY) < 18;
                    boolean mouth = person == 0 && Math.abs(x - cx + 60) < 8 && Math.abs(y - cy) < 40;
                    if (eye || mouth) {
                        l = person == 0 ? 30 : 240;
                    }
                }
                d[y * w + x] = (byte) l;
            }
        }
        java.util.Arrays.fill(d, w * h, d.length, (byte) 128);
        return d;
    }
}
