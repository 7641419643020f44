/*
 * Loads the devices other users have shared with the current user, and carries out accepting or
 * rejecting one of those shares. loadShareList, acceptShare and rejectShare send requests through
 * ShareUserManager, and the replies arrive in onResult, which updates the view. acceptShare and
 * rejectShare store the bean in pendingShare, so that onResult can update that bean and the
 * AppDataManager cache when the reply comes. Only one pending bean is tracked, so a second call
 * before the reply overwrites the first.
 */
package app.share.presenter;

import com.alibaba.fastjson.JSON;
import com.sydevia.activity.share.data.OtherShareDevUserBean;

import app.device.AppDataManager;
import app.share.view.OtherShareDevView;

import java.util.List;

import share.user.ShareUserManager;
import share.user.event.ShareResultEvent;

/**
 * @Description 使用他人分享设备Presenter
 */
public class OtherSharePresenter extends BasePresenter {
    public OtherShareDevView view;
    public List<OtherShareDevUserBean> otherShareList;

    /**
     * Cleared only after a successful accept or reject reply; a failed reply leaves it set.
     */
    public OtherShareDevUserBean pendingShare;

    public OtherSharePresenter(OtherShareDevView view){
        this.view = view;
        this.helper = new ShareUserManager(view.getContext(), this);
    }

    @Override
    public void onResult(ShareResultEvent result){
        if(result==null)
            return;
        if(result.getOperation() == ShareUserManager.Operation.GET_OTHER_SHARE_DEV_USER_LIST){
            //结果转成对象集合
            if(result.getMessage()!=null){
                otherShareList = JSON.parseArray(result.getMessage(),
                        OtherShareDevUserBean.class);
            }
            //更新列表数据
            if(view!=null)
                view.showDevUsers(otherShareList);
        }else if(result.getOperation() == ShareUserManager.Operation.ACCPET_SHARE){
            // On success the pending bean gets share state 1 and the cached device is updated from
            // it. The view's progress flag receives the success value in either case.
            if(result.isSuccess()){
                //更新列表数据
                if(this.pendingShare!=null){
                    this.pendingShare.setShareState(1);
                    //更新缓存
                    AppDataManager.getInstance().updateSharedDevice(this.pendingShare);
                    this.pendingShare = null;
                }
            }
            if(view!=null)
                view.setProgressVisible(result.isSuccess());
        }else if(result.getOperation() == ShareUserManager.Operation.REJECT_SHARE){
            // On success the pending bean gets share state 2 and its device is removed from the
            // cache by devId.
            if(result.isSuccess()){
                //更新列表数据
                if(this.pendingShare!=null){
                    this.pendingShare.setShareState(2);
                    //移除缓存
                    AppDataManager.getInstance().removeSharedDevice(this.pendingShare.getDevId());
                    this.pendingShare = null;
                }
            }
            if(view!=null)
                view.setEmptyVisible(result.isSuccess());
        }
    }

    /**
     * 加载分享列表数据
     */
    public void loadShareList(){
        // If the user is not normally logged in, no request is made and the view is shown a null
        // list.
        if(AppDataManager.getInstance().isNormalLogin(view.getContext())){
            this.otherShareList = null;
            this.helper.getOtherShareDevUsers();
        }else{
            view.showDevUsers(null);
        }
    }

    /**
     * 同意分享设备
     * @param info
     */
    public void acceptShare(OtherShareDevUserBean info){
        // A null bean sends no request and reports failure with setProgressVisible(false), the
        // same call a failed accept reply makes.
        if(info == null){
            if(view!=null)
                view.setProgressVisible(false);
            return;
        }
        this.pendingShare = info;
        this.helper.acceptShare(info);
    }

    public void rejectShare(OtherShareDevUserBean info){
        // A null bean sends no request and reports failure with setEmptyVisible(false), which
        // matches a failed reject reply.
        if(info == null){
            if(view!=null)
                view.setEmptyVisible(false);
            return;
        }
        this.pendingShare = info;
        this.helper.rejectShare(info);
    }
}
