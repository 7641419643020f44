package app.log.upload;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import p.b;
import p.x.i_2;
import p.x.l_2;
import p.x.n_2;
import p.x.q_2;

public interface LogUploadApi {

    /**
     * Both calls send the same named string fields.
     */
    @l_2("upload")
    b<ResponseBody> uploadLog(@q_2("os") String os
            , @q_2("os_ver") String osVer
            , @q_2("model") String model
            , @q_2("app_name") String appName
            , @q_2("bundle_id") String bundleId
            , @q_2("user_id") String userId
            , @q_2("desc") String desc);

    /**
     * Same fields as uploadLog, with the zip added as the last argument.
     */
    @l_2("upload")
    @i_2
    b<ResponseBody> uploadLogWithFile(@q_2("os") String os
            , @q_2("os_ver") String osVer
            , @q_2("model") String model
            , @q_2("app_name") String appName
            , @q_2("bundle_id") String bundleId
            , @q_2("user_id") String userId
            , @q_2("desc") String desc
            , @n_2 MultipartBody.Part file);
}
