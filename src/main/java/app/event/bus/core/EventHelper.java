package app.event.bus.core;

import android.content.Context;
import android.media.MediaScannerConnection;

import app.util.EventDispatcher;

/**
 * The app's own handling of dispatched results: a saved picture or video is added to the
 * system's media store.
 */
public class EventHelper {

    public static EventDispatcher.ResultListener create(Context context) {
        final Context appContext = context.getApplicationContext();
        return new EventDispatcher.ResultListener() {
            @Override
            public void onResult(int opCode, String path) {
                if (path != null && !path.isEmpty()) {
                    MediaScannerConnection.scanFile(appContext, new String[]{path}, null, null);
                }
            }
        };
    }
}
