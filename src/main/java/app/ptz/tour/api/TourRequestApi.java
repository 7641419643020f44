/*
 * Declares the requests a tour data source must support. Each request reports back through a
 * ResultCallback, and cancel and refresh are also provided.
 */
package app.ptz.tour.api;

import android.os.Message;

import com.lib.MsgContent;

public interface TourRequestApi {
    void request(ResultCallback callback);

    void send(String json, int seq, int startPresetPoint, ResultCallback callback);
    void requestWithIndex(String jsonName, int seq, int startPresetPoint, ResultCallback callback);
    void requestByIndex(int index, ResultCallback callback);
    void register(ResultCallback callback);
    void requestWithParams(String jsonName, int seq, int startPresetPoint, int presetPoint, ResultCallback callback);

    void cancel(ResultCallback callback);

    void refresh();

    /**
     * Generic result channel. onSuccess carries the typed result, and onError carries the SDK
     * message, its content and a function name.
     */
    public interface ResultCallback<T> {
        void onSuccess(T ret);
        void onError(Message msg, MsgContent ex, String funcName);
    }
}
