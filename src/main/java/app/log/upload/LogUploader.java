/*
 * Zips the app's log.txt into log.zip in the log directory and posts it, with device and app
 * details, to a log server through LogUploadApi. upload builds a Retrofit client on each call,
 * picks the plain or the multipart call depending on whether the zip exists, and enqueues it.
 * createCallback turns the server's reply into a boolean for UploadCallback and deletes the zip.
 * Both refer to the same log.zip path, so each new upload overwrites it and each finished one
 * removes it.
 */
package app.log.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.mobile.main.MyApplication;

import app.util.ScreenUtil;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LogUploader {
    public interface UploadCallback {
        void onResult(boolean success);

    }

    /**
     * Returns true once the call is enqueued and false if building it throws. The real outcome
     * arrives later through callback; on the false path callback is also called with false at
     * once.
     */
    public static boolean upload(Context context, String userId, UploadCallback callback) {
        File file = null;
        String logZip = MyApplication.logDirectory + File.separator + "log.zip";
        // A failure to zip is only logged, so the upload still goes ahead without a file.
        try {
            ZipUtil.zipFolder(MyApplication.logDirectory + File.separator + "log.txt", logZip);
            if (logZip != null) {
                file = new File(logZip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MultipartBody.Part partFiles = null;
        // If zipping failed or produced no file, partFiles stays null and the body-less uploadLog
        // is used.
        if (file != null && file.exists()) {
            MediaType multipart = MediaType.parse("application/x-zip-compressed");
            RequestBody requestFile = RequestBody.create(multipart, file);
            partFiles = MultipartBody.Part.createFormData("upload", file.getName(), requestFile);
        }
        Retrofit.Builder builder = new Retrofit.Builder();
        String server = DeviceUtils.getMetaData(context, "LOG_UPLOAD_URL");
        // The LOG_UPLOAD_URL meta-data entry, when present, overrides the fixed default base URL.
        builder.baseUrl(server != null ? server : "https://log-upload.example/");
        // results come back on the main thread, where the callers show them
        builder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
        Retrofit retrofit = builder.build();
        LogUploadApi api = retrofit.create(LogUploadApi.class);
        try {
            String os = "Android";
            String osVer = "Android:" + android.os.Build.VERSION.SDK_INT;
            String model = android.os.Build.MODEL;
            String appName = ScreenUtil.getAppName(context);
            String bundleId = ScreenUtil.getPackageName(context);
            Call<ResponseBody> call = null;
            // user_id is filled from the SDK string attribute, while the caller's userId argument
            // goes into the desc parameter.
            String userId1 = FunSDK.GetFunStrAttr(12);
            if (partFiles == null) {
                call = api.uploadLog(os, osVer, model, appName, bundleId, userId1, userId);
            } else {
                call = api.uploadLogWithFile(os, osVer, model, appName, bundleId, userId1, userId, partFiles);
            }
            call.enqueue(createCallback(callback));
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.deleteFile(logZip);

            if (callback != null) {
                callback.onResult(false);
            }
            return false;
        }
        return true;
    }

    /**
     * onResponse and onFailure both delete log.zip first, then report to callback exactly once
     * when callback is not null.
     */
    public static Callback<ResponseBody> createCallback(final UploadCallback callback) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                FileUtils.deleteFile(MyApplication.logDirectory + File.separator + "log.zip");
                boolean result = false;
                ResponseBody responseBody = null;
                if (response != null) {
                    responseBody = response.body();
                }
                // Retrofit gives a null body for non-2xx responses, so those report false.
                // Otherwise the URL-decoded text must contain Success: a body of Upload%20Success
                // decodes to Upload Success and reports true.
                if (responseBody != null) {
                    try {
                        String responseStr = URLDecoder.decode(responseBody.string(), "UTF-8");
                        if (!StringUtils.isStringNULL(responseStr) && responseStr.contains("Success")) {
                            result = true;
                        }
                    } catch (IOException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                FileUtils.deleteFile(MyApplication.logDirectory + File.separator + "log.zip");

                if (callback != null) {
                    callback.onResult(false);
                }
            }
        };
    }
}
