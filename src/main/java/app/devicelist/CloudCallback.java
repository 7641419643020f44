package app.devicelist;

public interface CloudCallback<T> {
    void onResult(T result);
}
