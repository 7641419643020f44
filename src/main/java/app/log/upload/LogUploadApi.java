/*
 * Declares the two Retrofit calls to the relative path upload. Both send device and app details as
 * query parameters: one sends no body and the other adds a multipart file part.
 */
package app.log.upload;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface LogUploadApi {

    @POST("upload")
    Call<ResponseBody> uploadLog(@Query("os") String os
            , @Query("os_ver") String osVer
            , @Query("model") String model
            , @Query("app_name") String appName
            , @Query("bundle_id") String bundleId
            , @Query("user_id") String userId
            , @Query("desc") String desc);

    @POST("upload")
    @Multipart
    Call<ResponseBody> uploadLogWithFile(@Query("os") String os
            , @Query("os_ver") String osVer
            , @Query("model") String model
            , @Query("app_name") String appName
            , @Query("bundle_id") String bundleId
            , @Query("user_id") String userId
            , @Query("desc") String desc
            , @Part MultipartBody.Part file);
}
