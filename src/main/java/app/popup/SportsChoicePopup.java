/*
 * Builds a full-width popup anchored to the screen bottom with entries whose ids are record,
 * album, cloud and cancel, and manages it for one Activity. Showing it halves the host window's
 * alpha and the dismiss listener restores 1.0, so the dim ends with any dismissal. show and
 * dismiss pass through checkPopupReady, which halts them without an Activity and lazily rebuilds a
 * missing popup; setCloudVisible can hide the cloud entry.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.base.BaseActivity;
import com.elsys.app.elsys.pro.R;

/**
 * 底部选择popup
 */
public class SportsChoicePopup {
    public Activity activity;

    /**
     * Attached in initPopup, so it fires on every dismissal of the popup window.
     */
    public PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if(activity == null) {
                System.err.println("FragmentSportsFilChoicePopup-->> Activity is NULL!!");
                return;
            }
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.alpha = 1.0f;
            layoutParams.dimAmount = 1.0f;
            activity.getWindow().setAttributes(layoutParams);
        }
    };

    /**
     * 整个弹窗
     */
    public PopupWindow popupWindow;

    /**
     * view内容
     */
    public View contentView;

    /**
     * 用户传入依赖activity
     */
    public SportsChoicePopup(Activity activity){
        // Without an Activity nothing is inflated, so setClickListeners and setCloudVisible would
        // throw on the null contentView.
        this.activity = activity;
        if(this.activity == null)
            return;
        initPopup();
    }

    /**
     * 监听处理
     */
    public void setClickListeners(View.OnClickListener listener){
        // One listener handles all four entries; it must branch on the clicked view's id.
        contentView.findViewById(R.id.popup_record).setOnClickListener(listener);
        contentView.findViewById(R.id.popup_album).setOnClickListener(listener);
        contentView.findViewById(R.id.popup_cancel).setOnClickListener(listener);
        contentView.findViewById(R.id.popup_cloud).setOnClickListener(listener);
    }

    /**
     * 初始化内容
     */
    public final void initPopup(){
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_bottom_sports_choice_file, null);
        // Runs on the inflated content before it is wrapped in the PopupWindow.
        BaseActivity.translateViews(findRootLayout(contentView));
        //参数2,3：指明弹窗的宽度和高度，可以在代码中动态，也可以在style中指定
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置点击后获取焦点
        popupWindow.setFocusable(true);
        //设置可以触摸
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        //设置弹出的窗口背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        //在dismiss中恢复透明度
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOnDismissListener(dismissListener);
    }

    /**
     * 弹窗不可见
     */
    public void dismiss(){
        if(checkPopupReady())
            return;

        if(popupWindow.isShowing())
            popupWindow.dismiss();
    }

    /**
     * 弹窗可见
     */
    public void show(){
        if(checkPopupReady())
            return;

        // A visible popup is left as is, so the window is not dimmed twice.
        if(popupWindow.isShowing())
            return;

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        lp.dimAmount = 0.5f;
        activity.getWindow().setAttributes(lp);

        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 设置是否显示网络数据
     */
    public void setCloudVisible(boolean visibility){
        // GONE rather than INVISIBLE removes the entry from layout, so the wrap-content popup
        // shrinks.
        contentView.findViewById(R.id.popup_cloud).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * 没有activity时返回true；弹窗为空时重新初始化
     */
    public final boolean checkPopupReady(){
        // True means stop: show and dismiss return immediately on it.
        if(activity == null) {
            System.err.println("FragmentSportsFilChoicePopup-->> Activity is NULL!!");
            return true;
        }
        if(popupWindow == null){
            System.err.println("FragmentSportsFilChoicePopup-->> Popup is NULL!!");
            initPopup();
            System.err.println("FragmentSportsFilChoicePopup-->> Popup init!!");
        }
        return false;
    }

    public ViewGroup findRootLayout(View layout){
        // Prefers layoutRoot in the inflated view; failing that, walks up from the Activity's
        // focused view, and yields null when no view has focus.
        ViewGroup rootLayout = layout.findViewById(R.id.layoutRoot);
        if(rootLayout == null){
            View currentFocusView = activity.getCurrentFocus();
            if(currentFocusView != null){
                ViewParent parentLayout = currentFocusView.getParent();
                if(parentLayout != null){
                    rootLayout = (ViewGroup)parentLayout;
                    while(true){
                        parentLayout = parentLayout.getParent();
                        // Climbs only while the parent is a ViewGroup, so the walk ends at the top
                        // ViewGroup before a non-view parent.
                        if(!(parentLayout instanceof ViewGroup))
                            break;
                        rootLayout = (ViewGroup)parentLayout;
                    }
                } else {
                    // A focused view without a parent is cast and used directly.
                    rootLayout = (ViewGroup)currentFocusView;
                }
            }
        }
        return rootLayout;
    }
}
