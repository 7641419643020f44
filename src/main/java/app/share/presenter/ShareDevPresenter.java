/*
 * Handles sharing one device with other users: searching for users, sharing the device to a chosen
 * user, listing and cancelling existing shares, and building a share QR code. setDevId must be
 * called before shareToUser, loadMyShareUsers or generateQrCode, because all three read the devId
 * field. Requests go through ShareUserManager, and their replies come back in onResult, which
 * either parses a JSON list or passes the success flag to the view. generateQrCode builds its
 * bitmap in an RxJava Observable and delivers the result to the view on the main thread.
 */
package app.share.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.elsys.app.elsys.pro.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.lib.FunSDK;
import com.sydevia.activity.share.data.DevShareQrCodeInfo;
import com.sydevia.activity.share.data.MyShareUserInfoBean;
import com.sydevia.activity.share.data.SearchUserInfoBean;

import app.device.AppDataManager;
import app.share.view.SearchUserView;
import app.base.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import share.user.ShareUserManager;
import share.user.event.ShareResultEvent;

/**
 * @Description 设备分享Presenter
 */
public class ShareDevPresenter extends BasePresenter {
    public SearchUserView view;
    public List<SearchUserInfoBean> searchResults;
    public List<MyShareUserInfoBean> myShareUsers;
    public String devId;
    /**
     * Holds the QR code subscription; it is disposed and set to null when a result reaches the
     * consumer.
     */
    public Disposable disposable;

    public ShareDevPresenter(SearchUserView view){
        this.view = view;
        this.helper = new ShareUserManager(view.getContext(), this);
    }

    @Override
    public void onResult(ShareResultEvent result){
        if(result==null)
            return;
        // Each list field is set to null before its request is sent, so a reply with a null
        // message shows the view a null list.
        if(result.getOperation() == ShareUserManager.Operation.SEARCH_USER){
            //结果转成对象集合
            if(result.getMessage()!=null){
                searchResults = JSON.parseArray(result.getMessage(),
                        SearchUserInfoBean.class);
            }
            if(view!=null)
                view.showSearchResults(this.searchResults);
        }else if(result.getOperation() == ShareUserManager.Operation.SHARE_DEV){
            if(view!=null)
                view.setLoadingVisible(result.isSuccess());
        }else if(result.getOperation() == ShareUserManager.Operation.GET_MY_SHARE_DEV_USER_LIST){
            //结果转成对象集合
            if(result.getMessage()!=null){
                myShareUsers = JSON.parseArray(result.getMessage(),
                        MyShareUserInfoBean.class);
            }
            //刷新列表数据
            if(view!=null)
                view.showShareUsers(myShareUsers);
        }else if(result.getOperation() == ShareUserManager.Operation.CANCEL_SHARE){
            if(view!=null)
                view.setRefreshing(result.isSuccess());
        }
    }


    /**
     * 搜索用户信息
     * @param u
     */
    public void searchUser(String u){
        this.searchResults = null;
        this.helper.searchUser(u);
    }

    /**
     * 设置devId
     * @param devId
     */
    public void setDevId(String devId){
        this.devId = devId;
    }

    /**
     * 分享给其他用户
     * @param user
     */
    public void shareToUser(SearchUserInfoBean user){
        // The device's local password from FunSDK is sent as the authority, together with devId
        // and the chosen user's id. user must not be null.
        String authority = FunSDK.DevGetLocalPwd(this.devId);
        this.helper.shareDevice(this.devId, user.getId(), authority);
    }

    /**
     * 获取已分享的用户
     */
    public void loadMyShareUsers(){
        this.myShareUsers = null;
        this.helper.getShareDevUsers(this.devId);
    }

    /**
     * 取消分享
     * @param item
     */
    public void cancelShare(MyShareUserInfoBean item){
        // A null item sends no request and reports failure with setRefreshing(false), matching a
        // failed cancel reply.
        if(item == null){
            if(view!=null)
                view.setRefreshing(false);
            return;
        }
        this.helper.cancelShare(item.getShareId());
    }

    /**
     * 生成分享二维码
     * @param context
     */
    public void generateQrCode(final Context context){
        // No subscribeOn is set, so the subscribe body runs on the calling thread; only the
        // delivery of the result moves to the main thread.
        disposable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                String userId = FunSDK.GetFunStrAttr(12);
                String pwd = FunSDK.DevGetLocalPwd(devId);
                int devType = AppDataManager.getInstance().getDevType(devId);
                DevShareQrCodeInfo info = new DevShareQrCodeInfo();
                info.setDevType(devType);
                info.setUserId(userId);
                info.setPwd(pwd);
                info.setDevId(devId);
                // The share time is stored in whole seconds, so 12,345 ms becomes 12.
                info.setShareTimes(System.currentTimeMillis()/1000);
                String infoStr = JSON.toJSONString(info);
                //加密
                String encInfo = "shareInfo="+FunSDK.EncGeneralDevInfo(infoStr);
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
                try {
                    // The logo bitmap and a size of 600 are passed to createQrCode along with the
                    // text.
                    Bitmap qrCode = BaseActivity.createQrCode(encInfo, bitmap, BarcodeFormat.QR_CODE, 600);
                    if(qrCode!=null){
                        emitter.onNext(qrCode);
                    }else{
                        // A null result, like a WriterException, emits -1 instead of a Bitmap; the
                        // consumer then calls showQrCode(null).
                        emitter.onNext(-1);
                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                    emitter.onNext(-1);
                }
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object target) throws Exception {
                // Disposes the stored subscription and clears it as soon as a result arrives.
                if(disposable !=null){
                    disposable.dispose();
                    disposable = null;
                }
                // Any item that is not a Bitmap, such as the -1 marker, makes the view show null.
                if(target instanceof Bitmap){
                    view.showQrCode((Bitmap)target);
                }else{
                    view.showQrCode(null);
                }

            }
        });
    }
}
