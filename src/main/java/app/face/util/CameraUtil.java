/*
 * Static helpers for the android.hardware.Camera API: checking a camera feature for a facing,
 * picking the narrowest supported picture size, and converting display rotation to degrees.
 */
package app.face.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

public class CameraUtil {

    public static boolean hasCamera(Context context, int cameraFacing) {

        // Facing 1 checks the front-camera feature and 0 the general camera feature, matching
        // Camera.CameraInfo's front and back constants; any other value returns false.
        return (cameraFacing == 1
                && context
                .getPackageManager()
                .hasSystemFeature(
                        PackageManager.FEATURE_CAMERA_FRONT))
                || (cameraFacing == 0
                && context
                .getPackageManager()
                .hasSystemFeature(
                        PackageManager.FEATURE_CAMERA));

    }

    /**
     * Chooses by width alone and keeps the first of equally narrow sizes because the comparison is
     * strict; heights are never compared. An empty list gives null.
     */
    public static android.hardware.Camera.Size getSmallestPictureSize(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> localSizes = parameters.getSupportedPictureSizes();
        if (localSizes.isEmpty())
            return null;
        if (localSizes.size() == 1)
            return localSizes.get(0);
        int index2 = 0;
        int smallest = localSizes.get(0).width;
        for (int index = 0; index < localSizes.size(); index++)
            if (localSizes.get(index).width < smallest) {
                smallest = localSizes.get(index).width;
                index2 = index;
            }
        return localSizes.get(index2);
    }

    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        // A rotation value outside the four Surface constants falls back to 0 degrees.
        return 0;
    }
}
