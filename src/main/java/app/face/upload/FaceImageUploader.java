/*
 * Uploads a face image file to an OSS bucket in two asynchronous steps. fetchBucket first requests
 * the bucket description from bucketUrl with OkHttp and stores the returned bucket name in a
 * shared field. doUpload then sends the file under a generated object key. A single instance holds
 * the OSS client, its configuration and the HTTP client, all built once in the constructor.
 * Outcomes are only logged; nothing is reported back to the caller.
 */
package app.face.upload;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.device.AppDataManager;
import app.util.SharedPrefs;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FaceImageUploader {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile FaceImageUploader instance;
    /*阿里OSS*/
    public OSS ossClient;
    public ClientConfiguration ossConfiguration;
    public OSSAuthCredentialsProvider bucketProvider;
    public OkHttpClient httpClient;
    /**
     * Used as is until fetchBucket stores the name from the server response.
     */
    private String bucketName = "xmfaceid";
    public String bucketUrl = "https://faceid.vendor.example/api/getFaceIDBucket";
    /*阿里OSS用到的Context!!*/
    public Context appContext;

    /**
    * 封装对外提供的方法
    * 单例获取实例
    */
    public static FaceImageUploader getInstance(Context context){
        // Only the first caller's context is used; later calls return the same instance whatever
        // context they pass.
        if (instance == null){
            synchronized (FaceImageUploader.class){
                if (instance == null) {
                    instance = new FaceImageUploader(context);
                }
            }
        }
        return instance;
    }

    /**
    * 初始化所用到的配置
    */
    public FaceImageUploader(Context context){
        // The application context is kept so the long-lived singleton does not hold on to the
        // caller's context.
        appContext = context.getApplicationContext();

        // Credentials are fetched from the same URL that fetchBucket queries for the bucket name.
        bucketProvider = new OSSAuthCredentialsProvider(bucketUrl);
        ossConfiguration = new ClientConfiguration();
        // Connection and socket timeouts of 15000, at most 5 concurrent requests and 2 retries per
        // failed request.
        ossConfiguration.setConnectionTimeout(15000);
        ossConfiguration.setSocketTimeout(15000);
        ossConfiguration.setMaxConcurrentRequest(5);
        ossConfiguration.setMaxErrorRetry(2);
        String endPoint = "https://oss-cn-beijing.aliyuncs.com";
        ossClient = new OSSClient(context.getApplicationContext(),endPoint,bucketProvider,ossConfiguration);

        httpClient=new OkHttpClient();
    }

    /**
    * 向Http服务器获取返回的bucketName
    */
    public void fetchBucket(final String fileName){
        Request request=new Request.Builder().url(bucketUrl).build();
        // The callback runs on an OkHttp worker thread, so doUpload is also started from that
        // thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    JSONObject jsonObject = JSON.parseObject(response.body().string());
                    // The name is read from the BucketName field of the aliyun object in the
                    // response body, replacing the default for this and later uploads.
                    bucketName = jsonObject.getJSONObject("aliyun").getString("BucketName");
                    doUpload(fileName);
                } else {
                    response.close();
                }
            }
        });
    }

    /**
    * 上传OSS的具体实现
    */
    private void doUpload(String fileName){
        File file = new File(fileName);
        // A missing file is skipped without any log or callback.
        if (file.exists()) {
            String user = AppDataManager.getInstance().getPassword();
            //未缓存时从SharedPreferences中拿取username
            if (user.equals("")) {
                user = SharedPrefs.getInstance(appContext).getString("user_username", "default");
            }
            // The object key is the user value, an underscore, the current millisecond time and
            // .jpg, e.g. default_123.jpg when no name is cached and the clock reads 123.
            user += "_" + System.currentTimeMillis();
            user += ".jpg";
            PutObjectRequest request=new PutObjectRequest(bucketName ,user,fileName);
            // Success and failure are only logged.
            ossClient.asyncPutObject(
                    request,
                    new OSSCompletedCallback<PutObjectRequest, PutObjectResult>(){
                        @Override
                        public void onSuccess(PutObjectRequest currentRequest, PutObjectResult putObjectResult) {
                            Log.i("dev------","onSuccess: 上传人脸图片成功！");
                        }
                        @Override
                        public void onFailure(PutObjectRequest currentRequest, ClientException clientException, ServiceException serviceException) {
                            Log.i("dev------","onFailure: ！");
                        }
                    }
            );
        }
    }
}
