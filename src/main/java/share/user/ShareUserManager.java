/*
 * Wraps a Retrofit client for a device-sharing web service and turns the outcome of each request
 * into a ShareResultEvent. The constructor reads vendor credentials and the server URL from app
 * metadata, and the stored login from shared preferences. It builds the client only for a normal
 * login, then always registers the instance on the default EventBus. Each request method generates
 * an id, signs it, enqueues the matching ShareApi call and attaches a callback from createCallback
 * tagged with its Operation. That callback posts an event on the bus, and receiveEventBusPushInfo
 * relays it to the listener on the main thread until unregister is called.
 */
package share.user;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.sydevia.activity.share.data.OtherShareDevUserBean;

import app.device.AppDataManager;
import app.util.ScreenUtil;
import app.util.SharedPrefs;
import app.base.util.SignUtils;
import share.user.api.ShareApi;
import share.user.event.ShareResultEvent;
import app.util.DeviceUtils;
import app.util.IdGenerator;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 分享的用户管理者接口
 */
public class ShareUserManager {
    /**
     * 说明这个api是用来干嘛的
     */
    public enum Operation {
        SEARCH_USER,//搜索（用分享的时候）
        SHARE_DEV,//向别人分享
        CANCEL_SHARE,//取消别人对自己设备的分享
        /**
         * Also the tag used by getShareDevUsers, so a listener cannot tell a per-device list from
         * the full list by operation alone.
         */
        GET_MY_SHARE_DEV_USER_LIST,//获取我对别人的分享
        GET_OTHER_SHARE_DEV_USER_LIST,//获取别人对我的分享
        ACCPET_SHARE,//接受对方的分享
        REJECT_SHARE,//拒绝对方的分享
        ADD_DEVICE_FROM_SHARED;

    }

    /**
     * 错误类型
     */
    public enum ErrorType {
        /**
         * Set only when the request fails with UnknownHostException; other transport failures give
         * a plain failure with no error type.
         */
        NETWORK,//网络
        /**
         * Mapped from server code 4101 in createCallback.
         */
        CAN_NOT_ADD_DEV_FOR_YOURSELF,//不能给自己分享设备
        /**
         * Mapped from server code 4124 in createCallback.
         */
        DELETE_FROM_SHARED;//删除别人对自己的分享
    }

    /**
     * These three metadata values are inputs to SignUtils.sign for every request; they stay null
     * when the login is not a normal one.
     */
    public String appUuid;//厂商uuid
    public String appKey;//厂商key
    public String appSecret;//厂商secret
    /**
     * Read from preferences under user_username and user_password, empty when unset, and sent as
     * query parameters on every call.
     */
    public String username;//用户名
    public String password;//密码

    /**
     * Filled into the version path segment of every endpoint.
     */
    public String apiVersion = "v1";//api版本

    /**
     * Null unless the constructor saw a normal login; some request methods return early on null,
     * while the others reach their catch block, which posts a failure event.
     */
    public ShareApi api;


    /**
     * Passed to SignUtils.sign; stays 0 unless the APP_MOVECARD metadata passes
     * ScreenUtil.isNumeric.
     */
    public int moveCard = 0;

    public ShareUserManager.Listener listener;

    public interface Listener {

        void onResult(ShareResultEvent shareResultEvent);
    }

    /**
     * The listener is stored only inside the normal-login branch, but registration on the bus
     * happens in every case, so a manager built without a normal login still receives events and
     * has no listener to hand them to.
     */
    public ShareUserManager(Context context, ShareUserManager.Listener listener) {
        if (AppDataManager.getInstance().isNormalLogin(context)) {
            this.listener = listener;
            AppDataManager.getInstance().getLoginType(context);
            this.appUuid = DeviceUtils.getMetaData(context, "APP_UUID");
            this.appKey = DeviceUtils.getMetaData(context, "APP_KEY");
            this.appSecret = DeviceUtils.getMetaData(context, "APP_SECRET");
            String moveCard = DeviceUtils.getMetaData(context, "APP_MOVECARD");
            if (ScreenUtil.isNumeric(moveCard)) {
                this.moveCard = Integer.parseInt(moveCard);
            }

            this.username = SharedPrefs.getInstance(context).getString("user_username", "");
            this.password = SharedPrefs.getInstance(context).getString("user_password", "");
            // When this lookup returns null, the base URL falls back to the fixed default below;
            // Retrofit requires a base URL that ends with a slash.
            String server = DeviceUtils.getMetaData(context, "SHARE_SERVER_URL");

            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)//读取超时为30s
                    .connectTimeout(30, TimeUnit.SECONDS)//连接超时为30s
                    .writeTimeout(30, TimeUnit.SECONDS);//写入超时为30s


            OkHttpClient client = builder.build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(server != null ? server : "https://share-api.example/")
                    .client(client)
                    .build();

            this.api = retrofit.create(ShareApi.class);
        }

        // Registration needs the @Subscribe method below and stays in effect until unregister is
        // called.
        EventBus.getDefault().register(this);

    }

    /**
     * Builds one callback per request and captures the Operation, so every event it posts says
     * which request it answers. Example: a body of {"code":2000,"data":"[...]"} gives a success
     * event with message "[...]"; {"code":4101} gives CAN_NOT_ADD_DEV_FOR_YOURSELF; {"code":2000}
     * without data falls through to a plain failure.
     */
    public final Callback<ResponseBody> createCallback(final Operation operation) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null) {
                    ResponseBody body = response.body();
                    if (body != null) {

                        try {
                            // The whole body is URL-decoded as UTF-8 before JSON parsing;
                            // body.string() consumes the stream, so the body cannot be read a
                            // second time.
                            String jsonResult = URLDecoder.decode(body.string(), "utf-8");
                            System.out.println("jsonResult:" + jsonResult);
                            if (jsonResult != null) {
                                JSONObject jsonObject = JSON.parseObject(jsonResult);
                                if (jsonObject != null) {
                                    if (jsonObject.containsKey("code")) {
                                        int code = jsonObject.getIntValue("code");
                                        // Only code 2000 with a non-null data field counts as
                                        // success; data is passed on as the event message, still
                                        // as a JSON string.
                                        if (code == 2000) {
                                            String data = jsonObject.getString("data");

                                            if (data != null) {
                                                EventBus.getDefault().post(new ShareResultEvent(true, data, operation));
                                                return;
                                            }
                                        } else {
                                            // Each non-2000 code posts exactly one event and
                                            // returns, so the fallback at the end is not reached.
                                            if (code == 4124) {
                                                EventBus.getDefault().post(new ShareResultEvent(ErrorType.DELETE_FROM_SHARED, null, operation));
                                            } else if (code == 4101) {
                                                EventBus.getDefault().post(new ShareResultEvent(ErrorType.CAN_NOT_ADD_DEV_FOR_YOURSELF, null, operation));
                                            } else {
                                                EventBus.getDefault().post(new ShareResultEvent(false, null, operation));
                                            }
                                            System.out.println("error:" + code);
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (IOException | RuntimeException e) {
                            // Read and parse errors are only printed here and then reported
                            // through the generic failure event below.
                            e.printStackTrace();
                        }
                    }
                }

                // Reached for a null response or body, a missing code key, code 2000 without data,
                // or a caught exception; each path through onResponse posts exactly one event.
                EventBus.getDefault().post(new ShareResultEvent(false, null, operation));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Only an unresolvable host is reported as NETWORK; timeouts and other IO failures
                // produce a plain failure.
                if (t instanceof UnknownHostException) {
                    EventBus.getDefault().post(new ShareResultEvent(ErrorType.NETWORK, null, operation));
                } else {
                    EventBus.getDefault().post(new ShareResultEvent(false, null, operation));
                }
            }
        };
    }

    /**
     * key is sent as the search query parameter; results are tagged SEARCH_USER.
     */
    public void searchUser(String key) {

        // A fresh id per request; it is both signed and sent in the timeMillis path slot, so the
        // signature belongs to this one request.
        String uuid = IdGenerator.generateId();

        try {
            String secret = SignUtils.sign(this.appUuid, this.appKey, this.appSecret, uuid, this.moveCard);
            api.searchUser(this.apiVersion, uuid, secret, this.username, this.password, key)
                    .enqueue(createCallback(Operation.SEARCH_USER));
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ShareResultEvent(false, null, Operation.SEARCH_USER));
        }

    }

    /**
     * Returns without posting any event when api is null, so a listener waiting for this result
     * hears nothing.
     */
    public void getMyShareDevUsers() {//获取自己对别人的分享列表
        if (this.api == null) {
            return;
        }
        String uuid = IdGenerator.generateId();

        try {
            String secret = SignUtils.sign(this.appUuid, this.appKey, this.appSecret, uuid, this.moveCard);
            api.getMyShareList(this.apiVersion, uuid, secret, this.username, this.password)
                    .enqueue(createCallback(Operation.GET_MY_SHARE_DEV_USER_LIST));
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ShareResultEvent(false, null, Operation.GET_MY_SHARE_DEV_USER_LIST));
        }
    }

    public void getOtherShareDevUsers() {//获取别人对自己的分享
        if (this.api == null) {
            return;
        }
        String uuid = IdGenerator.generateId();

        try {
            String secret = SignUtils.sign(this.appUuid, this.appKey, this.appSecret, uuid, this.moveCard);
            api.getOtherShareList(this.apiVersion, uuid, secret, this.username, this.password)
                    .enqueue(createCallback(Operation.GET_OTHER_SHARE_DEV_USER_LIST));
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ShareResultEvent(false, null, Operation.GET_OTHER_SHARE_DEV_USER_LIST));
        }
    }

    /**
     * uuid is the device share id sent as shareUuid; the request's own signing id is kept
     * separately in strUUID.
     */
    public void getShareDevUsers(String uuid) {
        if (this.api == null) {
            return;
        }
        String strUUID = IdGenerator.generateId();
        try {
            String secret = SignUtils.sign(this.appUuid, this.appKey, this.appSecret, strUUID, this.moveCard);
            api.getMyShareListForDevice(this.apiVersion, strUUID, secret, this.username, this.password, uuid)
                    .enqueue(createCallback(Operation.GET_MY_SHARE_DEV_USER_LIST));
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ShareResultEvent(false, null, Operation.GET_MY_SHARE_DEV_USER_LIST));
        }
    }

    /**
     * devId goes out as shareUuid and devUser as acceptId; the device login packed by
     * FunSDK.EncDevInfo uses the fixed name admin with devPwd and channel 0.
     */
    public void shareDevice(String devId, String devUser, String devPwd) {
        String uuid = IdGenerator.generateId();
        try {
            String secret = SignUtils.sign(this.appUuid, this.appKey, this.appSecret, uuid, this.moveCard);
            String devInfo = FunSDK.EncDevInfo(devId, "admin", devPwd, 0);
            // The encoded device info is wrapped as {"devInfo":...} and sent as the powers query
            // parameter.
            JSONObject powers = new JSONObject();
            powers.put("devInfo", devInfo);

            api.addShare(this.apiVersion, uuid, secret, this.username, this.password, devId, devUser, powers.toJSONString())
                    .enqueue(createCallback(Operation.SHARE_DEV));
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ShareResultEvent(false, null, Operation.SHARE_DEV));
        }
    }

    /**
     * Same request shape as shareDevice but sent to the mdshareadd2 endpoint, with the caller's
     * channel ch passed to EncDevInfo instead of 0.
     */
    public void addDeviceFromShared(String devId, String devUser, String devPwd, int ch) {
        String uuid = IdGenerator.generateId();
        try {
            String secret = SignUtils.sign(this.appUuid, this.appKey, this.appSecret, uuid, this.moveCard);
            String devInfo = FunSDK.EncDevInfo(devId, "admin", devPwd, ch);
            JSONObject powers = new JSONObject();
            powers.put("devInfo", devInfo);

            api.addDeviceFromShare(this.apiVersion, uuid, secret, this.username, this.password, devId, devUser, powers.toJSONString())
                    .enqueue(createCallback(Operation.ADD_DEVICE_FROM_SHARED));
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ShareResultEvent(false, null, Operation.ADD_DEVICE_FROM_SHARED));
        }
    }

    /**
     * devId is the only identifier sent; results are tagged CANCEL_SHARE.
     */
    public void cancelShare(String devId) {
        String uuid = IdGenerator.generateId();
        try {
            String secret = SignUtils.sign(this.appUuid, this.appKey, this.appSecret, uuid, this.moveCard);
            api.deleteShare(this.apiVersion, uuid, secret, this.username, this.password, devId)
                    .enqueue(createCallback(Operation.CANCEL_SHARE));
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ShareResultEvent(false, null, Operation.CANCEL_SHARE));
        }
    }

    /**
     * A null api or a null bean returns without posting an event; the bean's share id is sent in
     * the devId query parameter.
     */
    public void acceptShare(OtherShareDevUserBean bean) {
        if (this.api == null) {
            return;
        }
        if (bean == null) {
            return;
        }
        String uuid = IdGenerator.generateId();
        try {
            String secret = SignUtils.sign(this.appUuid, this.appKey, this.appSecret, uuid, this.moveCard);
            api.acceptShare(this.apiVersion, uuid, secret, this.username, this.password, bean.getShareId())
                    .enqueue(createCallback(Operation.ACCPET_SHARE));
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ShareResultEvent(false, null, Operation.ACCPET_SHARE));
        }
    }

    /**
     * Mirrors acceptShare but calls the refuse endpoint and tags results REJECT_SHARE.
     */
    public void rejectShare(OtherShareDevUserBean bean) {
        if (this.api == null) {
            return;
        }
        if (bean == null) {
            return;
        }
        String uuid = IdGenerator.generateId();
        try {
            String secret = SignUtils.sign(this.appUuid, this.appKey, this.appSecret, uuid, this.moveCard);
            api.refuseShare(this.apiVersion, uuid, secret, this.username, this.password, bean.getShareId())
                    .enqueue(createCallback(Operation.REJECT_SHARE));
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ShareResultEvent(false, null, Operation.REJECT_SHARE));
        }
    }

    /**
     * Call this when the owner is done, since the default bus keeps a reference to this instance
     * and goes on delivering events to its listener.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for every ShareResultEvent posted on the default bus, including
     * those from other registered managers, and forwards it to the listener if one is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBusPushInfo(ShareResultEvent result) {
        if (result != null) {
            if (this.listener != null) {
                this.listener.onResult(result);
            }
        }

    }
}
