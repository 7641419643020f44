/*
 * Manages push-alarm linking of devices through MpsClient and keeps one local record per device in
 * the AlarmPushDb link table. The constructor registers this object with FunSDK and takes the push
 * channel and token from AppDataManager. initClient can replace both and starts the push client.
 * Link and unlink requests are sent only while the handle is non-zero. Their results arrive in
 * OnFunSDKResult, which writes or deletes records and then forwards every message to the optional
 * listener. The static helpers read and write link records and per-device push switches without
 * needing an instance.
 */
package app.devicelist;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.SMCInitInfo;
import com.lib.MsgContent;
import com.xm.device.idr.entity.AlarmPushLinkInfo;

import app.util.ByteUtils;
import app.device.AppDataManager;
import app.util.ScreenUtil;
import app.util.SharedPrefs;
import app.push.database.AlarmPushDb;
import alarm.dialog.DialogUtils;
import app.util.FeatureCheck;

import java.util.List;

/**
 * 设备推送关联管理
 */

public class XMPushManager implements IFunSDKResult {
    public Context context;
    /**
     * Non-zero while registered; release resets it to 0, after which the link and unlink methods
     * send nothing.
     */
    public int funSdkHandle;
    public int pushType;
    /**
     * Stays null if AppDataManager had no SmcInitInfo at construction and initClient is never
     * called with one.
     */
    public String token;
    /**
     * Receives every SDK message after this class has handled it; may be null.
     */
    public IFunSDKResult listener;

    public XMPushManager(Context context , IFunSDKResult listener){

        this.listener = listener;

        this.context = context;

        funSdkHandle = FunSDK.RegUser( this );

        int type = AppDataManager.getInstance().getCurrentChannel();

        pushType = type;

        SMCInitInfo smcInitInfo = AppDataManager.getInstance().getSmcInitInfo();

        if (smcInitInfo != null){
            token = ByteUtils.bytesToString(smcInitInfo.st_2_token);
        }

    }





    //初始化推送服务

    /**
     * 初始化推送
     * @param smcInitInfo   推送初始化参数
     * @param pushType      推送通道类型
     */
    public void initClient(SMCInitInfo smcInitInfo , int pushType){
        //如果初始化的参数不为空
        if (smcInitInfo != null){
            this.pushType = pushType;
            //获取token
            token = ByteUtils.bytesToString(smcInitInfo.st_2_token);
            //将初始化推送服务返回的数据存进AppDataManager里
            AppDataManager.getInstance().setSmcInitInfo( smcInitInfo );
            //将推送类型存进AppDataManager里
            AppDataManager.getInstance().setRunMode(pushType);
            //进行推送服务的初始化
            MpsClient.Init(funSdkHandle, ByteUtils.objToBytes(smcInitInfo), pushType);
        }
    }



    // 释放资源
    public void release(){



        // The check prevents unregistering twice, and the reset to 0 disables later link and
        // unlink requests.
        if (funSdkHandle != 0){

            FunSDK.UnRegUser(funSdkHandle);

            funSdkHandle = 0;

        }

    }


    public static boolean isLinked(String sn){
        // Only a state of exactly 1 counts as linked; any other value returns false.
        int ret = MpsClient.GetLinkState(sn);
        return ret == 1;
    }

    public void linkDevice(String sn , String token , int alarmType){

        if (funSdkHandle != 0){

            // The outcome arrives asynchronously in OnFunSDKResult, where a successful link is
            // saved.
            MpsClient.LinkDevEx( funSdkHandle , sn , "" , "" , token , "" , alarmType );

        }

    }




    //取消device
    public void unlinkDevice(String deviceId,int type){
        //如果funSdkHandle不为零，则取消连接SDK
        if(funSdkHandle!=0)
        {
            MpsClient.UnlinkDev(funSdkHandle, deviceId, type);

            if(context!=null){
                AlarmPushLinkInfo pushLinkInfo;
                // The record is written right after the request is sent, without waiting for the
                // SDK result, with last argument false where a successful link uses true; the
                // third argument is true for every pushType other than 1.
                pushLinkInfo = new AlarmPushLinkInfo(deviceId, token, pushType != 1, pushType, System.currentTimeMillis(),false);
                saveLinkInfo(context,pushLinkInfo);
            }
        }
    }

    /**
     * Marks the stored record for deletion and tries an unlink with the record's own token; the
     * row itself is removed later in OnFunSDKResult once an unlink succeeds. The context parameter
     * hides the field of the same name.
     */
    public void unlinkDeviceAndDelete(Context context,String deviceId, int type) {
        if (funSdkHandle != 0) {
            try {
                AlarmPushLinkInfo linkInfo = queryLinkInfo(context, deviceId);
                if (linkInfo != null) {
                    linkInfo.setIsDelete(true);
                    // A negative return falls back to the plain UnlinkDev; otherwise the record is
                    // marked unlinked. Either way the delete mark is saved by updateLinkInfo
                    // below.
                    if (MpsClient.UnlinkDevAbnormal(funSdkHandle, deviceId, linkInfo.getTokenId(), type) < 0) {
                        MpsClient.UnlinkDev(funSdkHandle, deviceId, type);
                    } else {
                        linkInfo.setIsLink(false);
                    }
                    updateLinkInfo(context, linkInfo);
                } else {
                    // Without a stored record there is nothing to mark, so only the plain unlink
                    // is sent.
                    MpsClient.UnlinkDev(funSdkHandle, deviceId, type);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception during lookup or update still sends the plain unlink.
                MpsClient.UnlinkDev(funSdkHandle, deviceId, type);
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent){
        Log.d("XMPushManager", "XMPush=" + msg.what);
        int msgId = msg.what;
        //关联设备推送的回调
        if(msgId == 6000) {
            // On a successful link the record is saved with the device id from msgContent.str and
            // last argument true, then a tip is shown when FeatureCheck reports the feature
            // disabled.
            if(context!=null && msg.arg1 >= 0){
                AlarmPushLinkInfo pushLinkInfo;
                pushLinkInfo = new AlarmPushLinkInfo(msgContent.str, token, pushType != 1, pushType, System.currentTimeMillis(),true);
                saveLinkInfo(context,pushLinkInfo);
                if (!FeatureCheck.isEnabled(context)) {
                    DialogUtils.showNotificationPermissionTips(FunSDK.TS("TR_Open_Notification_Permission_Tips"), FunSDK.TS("Can_Not_Show_Alarm_Notification"));
                }
            }
        }else if(msgId == 6001){
            //取消关联成功后删除已标记删除的记录
            if(msg.arg1 >= 0){
                try {
                    AlarmPushLinkInfo linkInfo = queryLinkInfo(context, msgContent.str);
                    if (linkInfo != null && linkInfo.getIsDelete() == true) {
                        // Only records flagged by unlinkDeviceAndDelete are removed; an unlink
                        // through unlinkDevice keeps its record.
                        AlarmPushDb.getSession(context).getAlarmPushLinkInfoDao().deleteByKey(linkInfo.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Forwarding happens for every message id, after the local handling above.
        if(listener!=null)
            listener.OnFunSDKResult(msg, msgContent);
        return 0;
    }
    //更新通道实体类
    public static void updateLinkInfo(Context context,AlarmPushLinkInfo pushLinkInfo) {
        if(pushLinkInfo!=null){
            try {
                AlarmPushDb.getSession(context).getAlarmPushLinkInfoDao().update(pushLinkInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //查询通道实体类
    public static AlarmPushLinkInfo queryLinkInfo(Context context,String sn) {
        try {
            // Returns the first row whose DEV_ID matches; null when none match or the query
            // throws.
            List<AlarmPushLinkInfo> list = AlarmPushDb.getSession(context).getAlarmPushLinkInfoDao().queryRaw("where DEV_ID=?", sn);
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //保存通道实体类
    public static void saveLinkInfo(Context context,AlarmPushLinkInfo pushLinkInfo) {
        if(pushLinkInfo!=null) {
            try {
                org.greenrobot.greendao.AbstractDao dao = AlarmPushDb.getSession(context).getAlarmPushLinkInfoDao();
                // One row per device: an existing row lends its id and is overwritten, otherwise a
                // new row is inserted.
                AlarmPushLinkInfo preLinkInfo = queryLinkInfo(context, pushLinkInfo.getDevId());
                if (preLinkInfo != null) {
                    pushLinkInfo.setId(preLinkInfo.getId());
                    // A non-double-push record keeps the earlier token when the previous row was
                    // double push. For example, if the old row was double push with token A, a new
                    // single-push record with token B is stored with token A.
                    if(pushLinkInfo.getIsDoublePush() == false && preLinkInfo.getIsDoublePush()){
                        pushLinkInfo.setTokenId(preLinkInfo.getTokenId());
                    }
                    dao.update(pushLinkInfo);
                } else {
                    dao.insert(pushLinkInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * (设置推送开关)使用SharedPreferences将推送信息存储
     * @param context 上下文
     * @param devSn 设备序列号
     * @param needPush 推送标记
     */
    public static void setPushEnabled(Context context, String devSn, boolean needPush) {
        if (ScreenUtil.isNotEmpty(devSn) && context != null) {
            // The key is new_push_msg_ plus the serial number; an empty serial or a null context
            // skips the write.
            SharedPrefs.getInstance(context).putBoolean("new_push_msg_" + devSn, needPush);
        }
    }
    /**
     * 从缓存中获取推送是否可用.
     */
    public static boolean isPushEnabled(Context context, String devSn) {
        boolean isEnabled = false;
        if (ScreenUtil.isNotEmpty(devSn) && context != null) {
            // Returns false when nothing was stored, the serial is empty or the context is null.
            isEnabled = SharedPrefs.getInstance(context).getBoolean("new_push_msg_" + devSn, false);
        }
        return isEnabled;
    }

}
