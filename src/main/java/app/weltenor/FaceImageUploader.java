package app.weltenor;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.device.AppDataManager;
import app.common.util.SharedPrefs;
import g.a.a.a.a.c_2;
import g.a.a.a.a.d_2;
import g.a.a.a.a.k.e_2;
import g.a.a.a.a.k.f_2;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FaceImageUploader {

    public static FaceImageUploader instance;
    /*阿里OSS*/
    public c_2 ossClient;
    public g.a.a.a.a.a ossConfiguration;
    public BucketProvider bucketProvider;
    public OkHttpClient httpClient;
    private String bucketName = "xmfaceid";
    public String bucketUrl = "https://faceid.vendor.example/api/getFaceIDBucket";
    /*阿里OSS用到的Context!!*/
    public Context appContext;

    /**
    * 封装对外提供的方法
    * 单例获取实例
    */
    public static FaceImageUploader getInstance(Context context){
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
        appContext = context.getApplicationContext();

        bucketProvider = new BucketProvider(bucketUrl);
        ossConfiguration = new g.a.a.a.a.a();
        ossConfiguration.a(15000);
        ossConfiguration.d(15000);
        ossConfiguration.b(5);
        ossConfiguration.c(2);
        String endPoint = "https://oss-cn-beijing.aliyuncs.com";
        ossClient = new d_2(context.getApplicationContext(),endPoint,bucketProvider,ossConfiguration);

        httpClient=new OkHttpClient();
    }

    /**
    * 向Http服务器获取返回的bucketName
    */
    public void fetchBucket(final String fileName){
        Request request=new Request.Builder().url(bucketUrl).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    JSONObject jsonObject = JSON.parseObject(response.body().string());
                    bucketName = jsonObject.getJSONObject("aliyun").getString("BucketName");
                    doUpload(fileName);
                }
            }
        });
    }

    /**
    * 上传OSS的具体实现
    */
    private void doUpload(String fileName){
        File file = new File(fileName);
        if (file.exists()) {
            String user = AppDataManager.getInstance().getPassword();
            //未缓存时从SharedPreferences中拿取username
            if (user.equals("")) {
                user = SharedPrefs.getInstance(appContext).getString("user_username", "default");
            }
            user += "_" + System.currentTimeMillis();
            user += ".jpg";
            e_2 request=new e_2(bucketName ,user,fileName);
            ossClient.a(
                    request,
                    new g.a.a.a.a.g.a<e_2, f_2>(){
                        @Override
                        public void a(e_2 currentRequest, f_2 putObjectResult) {
                            Log.i("dev------","onSuccess: 上传人脸图片成功！");
                        }
                        @Override
                        public void a(e_2 currentRequest, g.a.a.a.a.b clientException, g.a.a.a.a.f_2 serviceException) {
                            Log.i("dev------","onFailure: ！");
                        }
                    }
            );
        }
    }
}
