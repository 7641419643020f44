package share.user.api;

import okhttp3.ResponseBody;

import p.x.l_2;
import p.x.q_2;
import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface ShareApi {

    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @l_2("mdsharemylist/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> getMyShareList(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @q_2("uname") String username,
            @q_2("upass") String password
    );

    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @l_2("mdsharemylist/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> getMyShareListForDevice(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @q_2("uname") String username,
            @q_2("upass") String password,
            @q_2("shareUuid") String shareUuid
    );


    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @l_2("mdshareadd/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> addShare(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @q_2("uname") String username,
            @q_2("upass") String password,
            @q_2("shareUuid") String shareUuid,
            @q_2("acceptId") String acceptId,
            @q_2("powers") String powers
    );

    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @l_2("mdsharedel/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> deleteShare(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @q_2("uname") String username,
            @q_2("upass") String password,
            @q_2("devId") String devId
    );

    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @l_2("usersearch/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> searchUser(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @q_2("uname") String username,
            @q_2("upass") String password,
            @q_2("search") String find
    );

    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @l_2("mdshareaccept/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> acceptShare(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @q_2("uname") String username,
            @q_2("upass") String password,
            @q_2("devId") String devId
    );

    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @l_2("mdsharerefuse/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> refuseShare(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @q_2("uname") String username,
            @q_2("upass") String password,
            @q_2("devId") String devId
    );

    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @l_2("mdshareadd2/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> addDeviceFromShare(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @q_2("uname") String username,
            @q_2("upass") String password,
            @q_2("shareUuid") String shareUuid,
            @q_2("acceptId") String acceptId,
            @q_2("powers") String powers
    );

    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @l_2("mdsharelist/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> getOtherShareList(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @q_2("uname") String username,
            @q_2("upass") String password
    );


}
