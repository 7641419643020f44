/*
 * Declares the sharing-service endpoints that ShareUserManager calls through Retrofit. Every
 * method is a POST whose path carries the api version, the per-request id and its signature,
 * ending in .rs. Each sends the same two static headers and passes the account name and password
 * as query parameters. Each returns the raw ResponseBody, which ShareUserManager's callback
 * decodes and parses itself.
 */
package share.user.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ShareApi {

    /**
     * Lists the caller's outgoing shares; same endpoint as getMyShareListForDevice, without the
     * shareUuid filter.
     */
    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @POST("mdsharemylist/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> getMyShareList(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @Query("uname") String username,
            @Query("upass") String password
    );

    /**
     * shareUuid narrows the list to one device; Retrofit omits a null query parameter, which makes
     * the request identical to getMyShareList.
     */
    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @POST("mdsharemylist/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> getMyShareListForDevice(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @Query("uname") String username,
            @Query("upass") String password,
            @Query("shareUuid") String shareUuid
    );


    /**
     * acceptId is the recipient, and powers is a JSON string holding the encoded device info.
     */
    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @POST("mdshareadd/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> addShare(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @Query("uname") String username,
            @Query("upass") String password,
            @Query("shareUuid") String shareUuid,
            @Query("acceptId") String acceptId,
            @Query("powers") String powers
    );

    /**
     * Removes the share identified by devId.
     */
    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @POST("mdsharedel/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> deleteShare(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @Query("uname") String username,
            @Query("upass") String password,
            @Query("devId") String devId
    );

    /**
     * find is sent under the search parameter name.
     */
    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @POST("usersearch/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> searchUser(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @Query("uname") String username,
            @Query("upass") String password,
            @Query("search") String find
    );

    /**
     * devId receives the share id of the offer being accepted, not a device id.
     */
    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @POST("mdshareaccept/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> acceptShare(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @Query("uname") String username,
            @Query("upass") String password,
            @Query("devId") String devId
    );

    /**
     * Same parameters as acceptShare, sent to the refuse endpoint.
     */
    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @POST("mdsharerefuse/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> refuseShare(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @Query("uname") String username,
            @Query("upass") String password,
            @Query("devId") String devId
    );

    /**
     * Parameters match addShare exactly; only the endpoint differs.
     */
    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @POST("mdshareadd2/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> addDeviceFromShare(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @Query("uname") String username,
            @Query("upass") String password,
            @Query("shareUuid") String shareUuid,
            @Query("acceptId") String acceptId,
            @Query("powers") String powers
    );

    /**
     * Lists the shares other users have offered to the caller.
     */
    @Headers({"uuid:YOUR_APP_UUID",
            "appKey:YOUR_APP_KEY"})
    @POST("mdsharelist/{version}/{timeMillis}/{secret}.rs")
    Call<ResponseBody> getOtherShareList(
            @Path("version") String version,
            @Path("timeMillis") String timeMillis,
            @Path("secret") String secret,
            @Query("uname") String username,
            @Query("upass") String password
    );


}
