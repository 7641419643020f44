/*
 * Base activity that requests runtime permissions through RxPermissions and reacts to each result.
 * checkPermissions subscribes a PermissionResultConsumer. For a granted permission it calls
 * onPermissionGranted; for a denied one it shows a single shared PermissionDialog whose confirm
 * button opens a settings screen. Subclasses receive the outcomes through the three abstract
 * callbacks. A one-element boolean array is shared by the consumer and the dialog listeners so
 * that each can record the latest granted state.
 */
package app.base;

import android.Manifest;
import android.os.Bundle;

import app.util.PermissionUtils;

import com.sydevia.dialog.PermissionDialog;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public abstract class PermissionActivity extends BaseActivity {

    public RxPermissions permissionRequester;
    public PermissionDialog permissionDialog;

    /**
     * The requester is created before super.onCreate, so it is already set when anything run from
     * the base onCreate requests permissions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        permissionRequester = new RxPermissions(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * requestEach emits one Permission per requested name. The method returns whatever granted[0]
     * holds when subscribe returns; later emissions or dialog clicks change the array but not a
     * value already returned. Any exception is logged and reported as false.
     */
    public boolean checkPermissions(String info, String ... mPermissions){
        try {

            // 记录权限是否申请成功
            final boolean[] granted = {false};
            //请求权限，进行回调处理
            permissionRequester.requestEach(mPermissions)
                    .subscribe(new PermissionResultConsumer(this, granted, info));
            // 返回是否通过标志
            return granted[0];
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 权限请求结果回调信息
     */
    public abstract void onResult(Permission result);

    /**
     * Called for each granted permission, one call per emission.
     */
    public abstract void onPermissionGranted(Permission result);

    /**
     * canAgree is true when the user confirmed the dialog and was sent to a settings screen, and
     * false on cancel. It does not mean the permission is now granted.
     */
    public abstract void onPermissionResult(boolean canAgree, Permission result);

    /**
     * Non-static, so it can also reach the outer activity, but it works through mAct.
     */
    private class PermissionResultConsumer implements Consumer<Permission> {
        /**
         * 申请权限上下文
         */
        final PermissionActivity mAct;
        final boolean[] granted;
        final String message;

        PermissionResultConsumer(PermissionActivity act, boolean[] granted, String info) {
            this.mAct = act;
            this.granted = granted;
            this.message = info;
        }



        @Override
        public void accept(final Permission result) throws Exception {
            if (result.granted) {
                granted[0] = true;
                // 权限都已被允许
                mAct.onPermissionGranted(result);
            } else {
                // Denied but still eligible for a rationale: the dialog confirm leads to app
                // settings, and onResult is also called.
                if (result.shouldShowRequestPermissionRationale) {
                    granted[0] = false;
                    //显示权限弹窗
                    if(mAct.permissionDialog==null) {
                        mAct.permissionDialog = new PermissionDialog();
                    }

                    // Only one dialog shows at a time. While it is attached, a further denial
                    // neither shows it again nor replaces its message or listener, so its buttons
                    // keep answering for the first denied permission.
                    if(!mAct.permissionDialog.isAdded()) {
                        mAct.permissionDialog.setMessage(message);
                        mAct.permissionDialog.setListener(new PermissionGrantListener(result));
                        mAct.permissionDialog.show(mAct.getSupportFragmentManager(),"mPermissionDialog");
                    }
                    // 有无权限被禁止
                    mAct.onResult(result);
                } else {
                    //显示权限弹窗
                    if(mAct.permissionDialog==null) {
                        mAct.permissionDialog = new PermissionDialog();
                    }

                    // Reached for a denial without a rationale. Here onResult is not called, and
                    // the listener chooses the settings screen by permission name.
                    if(!mAct.permissionDialog.isAdded()) {
                        mAct.permissionDialog.setMessage(message);
                        mAct.permissionDialog.setListener(new InstallPermissionGrantListener(result));
                        mAct.permissionDialog.show(mAct.getSupportFragmentManager(),"mPermissionDialog");
                    }
                }
            }
        }

        /**
         * Confirm sends the user to app settings and reports true; cancel reports false.
         */
        private class PermissionGrantListener implements PermissionDialog.OnPermissionActionListener {

            final Permission result;

            private PermissionGrantListener(Permission result) {
                this.result = result;
            }

            @Override
            public void onConfirm() {
                PermissionUtils.openAppSettings(mAct.getApplicationContext());
                mAct.onPermissionResult(true, result);
                granted[0] = true;
            }

            @Override
            public void onCancel() {
                granted[0] = false;
                mAct.onPermissionResult(false, result);
            }
        }

        private class InstallPermissionGrantListener implements PermissionDialog.OnPermissionActionListener{
            final Permission result;

            private InstallPermissionGrantListener(Permission result) {
                this.result = result;
            }

            @Override
            public void onConfirm() {
                // A result whose name equals REQUEST_INSTALL_PACKAGES opens the install settings. Any
                // other value opens the app settings.
                if(Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(result.name)) {
                    PermissionUtils.openInstallSettings(mAct.getApplicationContext());
                } else {
                    PermissionUtils.openAppSettings(mAct.getApplicationContext());
                }
                mAct.onPermissionResult(true, result);
                granted[0] = true;
            }

            @Override
            public void onCancel() {
                granted[0] = false;
                mAct.onPermissionResult(false, result);
            }
        }
    }
}
