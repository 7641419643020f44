/*
 * Fetches the list of users the current user has shared devices with, and collapses it to one
 * entry per device. clear drops the cached list and sends the request through ShareUserManager.
 * onResult receives the JSON reply, parses it, groups it with groupByDevice, and passes
 * shareUserList to the view. The constructor reads the view's context, so the view must not be
 * null at construction.
 */
package app.share.presenter;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.sydevia.activity.share.data.MyShareUserInfoBean;

import app.share.view.ShareUserView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import share.user.ShareUserManager;
import share.user.event.ShareResultEvent;

/**
 * @Description 分享管理Presenter
 */
public class MyShareListPresenter extends BasePresenter{

    public ShareUserView view;
    public List<MyShareUserInfoBean> shareUserList;

    public MyShareListPresenter(ShareUserView view){
        this.view = view;
        this.helper = new ShareUserManager(view.getContext(), this);
    }

    public void clear(){
        this.shareUserList = null;
        if(this.helper!=null){
            this.helper.getMyShareDevUsers();
        }
    }


    @Override
    public void onResult(ShareResultEvent result){
        if(result==null)
            return;
         // Only the list operation is handled, and other results are ignored. If the message is
         // null, the view still receives shareUserList, which is null after clear.
         if(result.getOperation() == ShareUserManager.Operation.GET_MY_SHARE_DEV_USER_LIST){
            //结果转成对象集合
            if(result.getMessage()!=null){
                List<MyShareUserInfoBean> tmpList = JSON.parseArray(result.getMessage(),
                    MyShareUserInfoBean.class);
                //根据devId分组
                groupByDevice(tmpList);
            }

            //更新列表
            if(view!=null)
                view.showUsers(shareUserList);
        }
    }

    /**
     * 根据devId分组
     * @param tmpList
     */
    public final void groupByDevice(List<MyShareUserInfoBean> tmpList) {
        // A null input leaves shareUserList as it was.
        if(tmpList == null)
            return;
        shareUserList = new ArrayList<>();
        Map<String , Bundle> cache = new HashMap<>();
        // Keeps the first bean of each devId in input order and gives it the number of beans that
        // share its devId; later duplicates are dropped. For devIds A, B, A the result is [A with
        // count 2, B with count 1].
        for(int i=0; i<tmpList.size(); i++){
            MyShareUserInfoBean tmp= tmpList.get(i);
            if(cache.containsKey(tmp.getDevId())){
                Bundle bundle = cache.get(tmp.getDevId());
                // position is the index of the first bean in tmpList, and that same object was
                // added to shareUserList, so updating tmpList.get(position) updates the listed
                // entry.
                int position = bundle.getInt("position");
                int count = bundle.getInt("count");
                count++;
                bundle.putInt("count", count);
                if(position<tmpList.size()){
                    MyShareUserInfoBean beanTmp = tmpList.get(position);
                    if(beanTmp!=null){
                        beanTmp.setSameDevUserCount(count);
                    }
                }
            }else{
                tmp.setSameDevUserCount(1);
                shareUserList.add(tmp);
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                bundle.putInt("count", 1);
                cache.put(tmp.getDevId(), bundle);
            }
        }
    }
}
