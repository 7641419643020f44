/*
 * Builds alarm-center JSON requests that subscribe, unsubscribe, unsubscribe all, or query the
 * subscription for this app's token, and turns the replies into listener callbacks. Each request
 * method wraps a Header and a Body under an AlarmCenter key and sends it with the sdkId obtained
 * at construction, a target name and a seq. OnFunSDKResult parses the reply and reads
 * Header.MessageType to pick the callback. It passes msgContent.seq back so the caller can tell
 * devices apart. The seq value 1000 is reserved: unsubscribeAll sends it, and the handler maps any
 * unsubscribe reply carrying it to onAllUnsubscribed.
 */
package app.alarmsubscribe.presenter;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;

import app.alarmsubscribe.callback.AlarmSubscribeListener;
import app.util.ByteUtils;

import java.util.Locale;

public class AlarmSubscribePresenter implements IFunSDKResult {

    /**
     * Id obtained by registering this object with FunSDK; every request method sends it along with
     * its message.
     */
    public int sdkId;

    public AlarmSubscribeListener listener;

    /**
     * This app's token: sent in the subscribe and unsubscribe token lists, searched for in query
     * replies, and used as the target name by unsubscribeAll.
     */
    public String appToken;

    public AlarmSubscribePresenter(AlarmSubscribeListener listener, String appToken) {
        this.listener = listener;
        // The listener must be non-null here because it is called straight away; the null checks
        // in the handler only matter if the public field is cleared later.
        listener.getContext();
        this.appToken = appToken;
        sdkId = FunSDK.GetId(sdkId, this);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Only 6018 is handled; every other message falls through and returns 0.
        switch (msg.what) {
            case 6018://报警订阅操作结果
                try {
                    // Each level of the reply is checked in turn (pData, AlarmCenter, Header,
                    // MessageType); if any is missing the handler breaks with no callback, so the
                    // listener hears nothing rather than a failure.
                    if (msgContent.pData == null) {
                        break;
                    }
                    JSONObject json = JSON.parseObject(ByteUtils.bytesToString(msgContent.pData));
                    if (json == null || !json.containsKey("AlarmCenter")) {
                        break;
                    }
                    JSONObject alarmCenter = json.getJSONObject("AlarmCenter");
                    if (alarmCenter == null || !alarmCenter.containsKey("Header")) {
                        break;
                    }
                    json = alarmCenter.getJSONObject("Header");
                    if (json == null || !json.containsKey("MessageType")) {
                        break;
                    }
                    String messageType = json.getString("MessageType");
                    // A MessageType key that is present but null makes this switch throw, and the
                    // catch below absorbs it with no callback; unknown message types are ignored.
                    switch (messageType) {
                        case "MSG_ALARM_SUBSCRIBE_RSP":
                            if (listener != null) {
                                // Success is any non-negative arg1; the reply Body is not read for
                                // subscribe or unsubscribe.
                                listener.onSubscribed(msgContent.seq, msg.arg1 >= 0);
                            }
                            break;

                        case "MSG_ALARM_UNSUBSCRIBE_RSP":
                            if (listener != null) {
                                // Only unsubscribeAll sends seq 1000, so a per-device unsubscribe
                                // called with seq 1000 would be reported through onAllUnsubscribed
                                // instead.
                                if (msgContent.seq == 1000) {
                                    listener.onAllUnsubscribed(msg.arg1 >= 0);
                                } else {
                                    listener.onUnsubscribed(msgContent.seq, msg.arg1 >= 0);
                                }
                            }
                            break;

                        case "MSG_QUERY_SUBSCRIBE_RSP":
                            if (msg.arg1 < 0) {//如果请求错误不回调
                                break;
                            }
                            // Subscribed means Body.TokenArray is a JSON array that holds
                            // appToken. For example, TokenArray ["t1","t2"] with appToken "t2"
                            // gives true, while a missing Body, a missing key or a non-array value
                            // all give false.
                            boolean result = false;
                            if (alarmCenter.containsKey("Body")) {
                                json = alarmCenter.getJSONObject("Body");
                                if (json != null && json.containsKey("TokenArray")) {
                                    Object tokenArrayObj = json.get("TokenArray");
                                    if (tokenArrayObj != null && tokenArrayObj instanceof JSONArray) {
                                        JSONArray tokenArray = (JSONArray) tokenArrayObj;
                                        result = tokenArray.contains(appToken);
                                    }
                                }
                            }
                            if (listener != null) {
                                listener.onQuerySubscribed(msgContent.seq, result);
                            }
                            break;
                    }
                } catch (Exception exception) {
                    // Parse errors end here with a stack trace and no callback.
                    exception.printStackTrace();
                }
                break;
        }
        return 0;
    }

    /**
     * 查询订阅状态
     *
     * @param seq        用param1 区分不同设备
     * @param deviceName 订阅号/序列号
     */
    public void querySubscribe(int seq, String deviceName) {
        //消息头
        JSONObject headerJson = new JSONObject();
        //消息类型 类型：string  //MSG_ALARM_SUBSCRIBE_REQ 订阅 //MSG_ALARM_UNSUBSCRIBE_REQ 取消订阅 //MSG_QUERY_SUBSCRIBE_REQ 查询订阅
        headerJson.put("MessageType", "MSG_QUERY_SUBSCRIBE_REQ");
        headerJson.put("Version", "1.0");//版本号  类型：string
        headerJson.put("TerminalType", "Camera");//手机端类型固定Camera  类型：string
        headerJson.put("CSeq", "1");//序列号 类型：string  消息序列号
        //消息体
        JSONObject bodyJson = new JSONObject();
        // The query sends no token; the reply's token array is checked against appToken locally in
        // OnFunSDKResult.
        bodyJson.put("SubType", "HOOK");

        //消息内容
        JSONObject mpsJson = new JSONObject();
        mpsJson.put("Body", bodyJson);
        mpsJson.put("Header", headerJson);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("AlarmCenter", mpsJson);

        String json = jsonObject.toJSONString();
        // deviceName selects the target, and the handler expects seq back as msgContent.seq; the
        // header's CSeq stays "1" whatever seq is.
        MpsClient.AlarmJsonCfgOperation(sdkId, deviceName, "AlarmCenter", json, seq);
    }

    /**
     * 订阅
     *
     * @param seq        用param1 区分不同设备
     * @param deviceName 订阅号/序列号
     */
    public void subscribe(int seq, String deviceName) {
        //token
        JSONObject tokenJsonObject = new JSONObject();
        // A one-entry token list carrying this app's token; subscribe and unsubscribe build it the
        // same way.
        tokenJsonObject.put("AppToken", appToken);
        tokenJsonObject.put("AppType", "HOOK");//固定
        //tokenList，包含appToken 和 appType
        JSONArray tokenListJsonArray = new JSONArray();
        tokenListJsonArray.add(tokenJsonObject);

        //消息头
        JSONObject headerJson = new JSONObject();
        //消息类型 类型：string //MSG_ALARM_SUBSCRIBE_REQ 订阅 //MSG_ALARM_UNSUBSCRIBE_REQ 取消订阅 //MSG_QUERY_SUBSCRIBE_REQ 查询订阅
        headerJson.put("MessageType", "MSG_ALARM_SUBSCRIBE_REQ");
        headerJson.put("Version", "1.0");//版本号  类型：string
        headerJson.put("TerminalType", "Camera");//手机端类型固定Camera  类型：string
        headerJson.put("CSeq", "1");//序列号 类型：string  消息序列号
        //消息体
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("TokenList", tokenListJsonArray);
        // Language code of the default locale, such as "en" or "zh".
        bodyJson.put("AppLanguage", Locale.getDefault().getLanguage());
        // Device_name is always sent empty.
        bodyJson.put("Device_name", "");

        //消息内容
        JSONObject mpsJson = new JSONObject();
        mpsJson.put("Body", bodyJson);
        mpsJson.put("Header", headerJson);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("AlarmCenter", mpsJson);

        String json = jsonObject.toJSONString();
        // The reply is expected as MSG_ALARM_SUBSCRIBE_RSP and is reported through onSubscribed
        // with this seq.
        MpsClient.AlarmJsonCfgOperation(sdkId, deviceName, "AlarmCenter", json, seq);
    }

    /**
     * 取消订阅
     *
     * @param seq        用param1 区分不同设备
     * @param deviceName 订阅号/序列号
     */
    public void unsubscribe(int seq, String deviceName) {
        //token
        JSONObject tokenJsonObject = new JSONObject();
        tokenJsonObject.put("AppToken", appToken);
        tokenJsonObject.put("AppType", "HOOK");//固定
        //tokenList，包含appToken 和 appType
        JSONArray tokenListJsonArray = new JSONArray();
        tokenListJsonArray.add(tokenJsonObject);

        //消息头
        JSONObject headerJson = new JSONObject();
        //消息类型 类型：string  //MSG_ALARM_SUBSCRIBE_REQ 订阅 //MSG_ALARM_UNSUBSCRIBE_REQ 取消订阅 //MSG_QUERY_SUBSCRIBE_REQ 查询订阅
        headerJson.put("MessageType", "MSG_ALARM_UNSUBSCRIBE_REQ");
        headerJson.put("Version", "1.0");//版本号  类型：string
        headerJson.put("TerminalType", "Camera");//手机端类型固定Camera  类型：string
        headerJson.put("CSeq", "1");//序列号 类型：string  消息序列号
        //消息体
        JSONObject bodyJson = new JSONObject();
        // Unlike subscribe, the body carries only the token list, with no language or device name.
        bodyJson.put("TokenList", tokenListJsonArray);

        //消息内容
        JSONObject mpsJson = new JSONObject();
        mpsJson.put("Body", bodyJson);
        mpsJson.put("Header", headerJson);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("AlarmCenter", mpsJson);

        String json = jsonObject.toJSONString();
        MpsClient.AlarmJsonCfgOperation(sdkId, deviceName, "AlarmCenter", json, seq);
    }

    /**
     * 取消所有订阅
     */
    public void unsubscribeAll() {
        //消息头
        JSONObject headerJson = new JSONObject();
        //消息类型 类型：string  //MSG_ALARM_SUBSCRIBE_REQ 订阅 //MSG_ALARM_UNSUBSCRIBE_REQ 取消订阅 //MSG_QUERY_SUBSCRIBE_REQ 查询订阅
        headerJson.put("MessageType", "MSG_ALARM_UNSUBSCRIBE_REQ");
        headerJson.put("Version", "1.0");//版本号  类型：string
        headerJson.put("TerminalType", "Camera");//手机端类型固定Camera  类型：string
        headerJson.put("CSeq", "1");//序列号 类型：string  消息序列号
        //消息体
        JSONObject bodyJson = new JSONObject();
        // No token list is sent; the body carries only AppType and the AllClean flag set to 1.
        bodyJson.put("AppType", "HOOK");
        bodyJson.put("AllClean", 1);

        //消息内容
        JSONObject mpsJson = new JSONObject();
        mpsJson.put("Body", bodyJson);
        mpsJson.put("Header", headerJson);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("AlarmCenter", mpsJson);

        String json = jsonObject.toJSONString();
        // appToken takes the place of the device name, and the fixed seq 1000 is what the handler
        // uses to route the reply to onAllUnsubscribed.
        MpsClient.AlarmJsonCfgOperation(sdkId, appToken, "AlarmCenter", json, 1000);
    }

}
