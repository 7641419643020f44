/*
 * Base for the share presenters: holds the ShareUserManager each subclass creates, and unregisters
 * it when release is called.
 */
package app.share.presenter;

import share.user.ShareUserManager;

/**
 * @Description 基础Presenter
 */
public abstract class BasePresenter implements ShareUserManager.Listener{
    public ShareUserManager helper;
    public void release(){
        if(this.helper!=null){
            this.helper.unregister();
        }
    }
}
