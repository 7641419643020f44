package app.host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no media provider and no image decoder behind MediaStore.Images.Media.insertImage,
 * which the share buttons call; under the tests the picture is entered in the content resolver and
 * its uri returned.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowInsertImage {

    @Implementation
    protected static String insertImage(ContentResolver cr, String imagePath, String name, String description)
            throws FileNotFoundException {
        if (imagePath == null || !new File(imagePath).isFile()) {
            throw new FileNotFoundException(imagePath);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return uri == null ? null : uri.toString();
    }
}
