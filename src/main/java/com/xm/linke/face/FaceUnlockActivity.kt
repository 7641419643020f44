/*
 * Unlocks the app by face for the user of the current login type. On setup it registers with
 * FunSDK, and if that user's saved face state is 1 and a stored feature array exists, it becomes
 * the FaceDetectView's detect and compare callback. A detection result sends the stored features
 * into a comparison. A match schedules a FunSDK network init and device-list request one second
 * later, and OnFunSDKResult then parses the devices, restarts the alarm push service and opens
 * MainActivity. A failed comparison gets one silent re-detect through firstAttempt before the
 * retry button appears, and the SDK handle from onSetup is released in finish or else in
 * onDestroy.
 */
package com.xm.linke.face

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.elsys.app.elsys.pro.R
import com.lib.FunSDK
import com.lib.IFunSDKResult
import com.lib.MsgContent
import com.ui.controls.BtnColorBK
import com.ui.controls.XTitleBar
import com.xm.linke.face.detect.widget.FaceDetectView
import com.sydevia.MainActivity
import com.sydevia.service.AlarmPushService

import app.base.BaseActivity
import app.base.ErrorCodeManager
import app.device.AppDataManager
import app.util.SharedPrefs
import app.face.model.FaceFeature
import app.face.util.CameraUtil
import app.face.util.FeatureDatabase

class FaceUnlockActivity : BaseActivity(), FaceDetectView.DetectCallback, FaceDetectView.CompareCallback, IFunSDKResult {
    /**
     * Handle returned by FunSDK.RegUser and passed to SysGetDevList and UnRegUser; it stays 0
     * until onSetup runs.
     */
    private var regUserHandle = 0
    /**
     * Stored features for loginUsername; null or fewer than two elements means face unlock is
     * unavailable, as checked by hasFaceFeatures.
     */
    private var faceFeatures: FloatArray? = null
    private var windowManager: WindowManager? = null
    /**
     * True until the first failed comparison and set back to true after the second, so failures
     * alternate between a silent re-detect and showing the retry button.
     */
    private var firstAttempt = true
    /**
     * Set in initViews from the login type; used both as the FeatureDatabase key and as the
     * SharedPrefs key holding the saved face state.
     */
    private var loginUsername: String = ""

    // 布局资源ID
    fun getLayoutId(): Int {
        return R.layout.activity_face_unlock
    }

    private fun startDetectionPreview() {
        getAppHelper().show()
    }

    private fun stopDetectionPreview() {
        getAppHelper().dismiss()
    }

    // 关闭当前Activity
    protected fun closeActivity() {
        finish()
    }

    // 初始化网络并获取设备列表
    private fun initAndLoadDevices() {
        FunSDK.SysInitNet("203.0.113.1;203.0.113.2;203.0.113.3", 15010)
        var str: String = ""
        var str2: String = ""

        // 根据登录类型，获取用户名和密码
        val loginType = AppDataManager.getInstance().getLoginType(this)
        // Only login types 1 and 5 supply credentials; any other type sends empty username and
        // password strings to SysGetDevList.
        if (loginType == 1) {
            AppDataManager.getInstance().setLoginTypeValue(1)
            str = SharedPrefs.getInstance(this).get("user_username", "")
            str2 = SharedPrefs.getInstance(this).get("user_password", "")
        } else if (loginType == 5) {
            AppDataManager.getInstance().setLoginTypeValue(5)
            str = SharedPrefs.getInstance(this).get("user_username_wechat", "")
            str2 = SharedPrefs.getInstance(this).get("user_password_wechat", "")
        }

        // 获取设备列表
        FunSDK.SysGetDevList(this.regUserHandle, str, str2, 0)
    }

    // 加载当前界面
    override fun onSetup(bundle: Bundle?) {
        // Runs before the layout is set and stores the display size in viewWidth and viewHeight.
        this.initWindowManager()
        setContentView(this.getLayoutId())
        BaseActivity.translateViews(findViewById<FrameLayout>(R.id.unlock_face_detect))
        // The handle must exist before initAndLoadDevices runs, since the device-list request is
        // sent with it.
        this.regUserHandle = FunSDK.RegUser(this)
        this.setMaxScreenBrightness(this)
        this.initViews()
    }

    // 获取屏幕尺寸
    private fun initWindowManager() {
        this.windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        this.windowManager!!.defaultDisplay.getSize(point)
        if (this.windowManager != null) {
            viewWidth = point.x
            viewHeight = point.y
        }
    }

    // 初始化界面元素
    protected fun initViews() {
        // 密码登录按钮：关闭当前界面
        this.findViewById<BtnColorBK>(R.id.text_activity_face_unlock_login_password).setOnClickListener({ v -> this.onCloseClick(v) })

        // 标题栏返回
        this.findViewById<XTitleBar<*>>(R.id.face_unlock_page_title).setLeftClick {
            this.closeActivity()
        }

        // 重试按钮
        this.findViewById<BtnColorBK>(R.id.face_detect_retry).text = FunSDK.TS("face_detect_retry")
        this.findViewById<BtnColorBK>(R.id.face_detect_retry).setOnClickListener({ v -> this.onRetryClick(v) })

        // 根据登录类型获取当前用户名
        when (AppDataManager.getInstance().getLoginType(this@FaceUnlockActivity)) {
            1 -> loginUsername =
                SharedPrefs.getInstance(this).get("user_username", "")
            5 -> loginUsername =
                SharedPrefs.getInstance(this).get("user_sys_username_wechat", "")
        }
        // A value of 1 under the username key enables the face flow; the default 0 falls to the
        // else branch, which hides the camera view and result text and shows the close prompt.
        val save_face_state = SharedPrefs.getInstance(this).get(loginUsername, 0)
        if(save_face_state == 1){
            // 加载人脸特征
            logFaceFeatures()

            // 添加人脸检测回调
            this.setupFaceDetectCallbacks()

            // 检查人脸数据是否存在并提示录入
            if (!hasFaceFeatures()) {
                this.findViewById<FaceDetectView>(R.id.face_detect_view_unlock)
                    .setVisibility(View.GONE)
                this.findViewById<TextView>(R.id.result).setVisibility(View.GONE)
                this.findViewById<ImageView>(R.id.collect_face_close_prompt_iv)
                    .setVisibility(View.VISIBLE)
            }
        }else{
            this.findViewById<FaceDetectView>(R.id.face_detect_view_unlock)
                .setVisibility(View.GONE)
            this.findViewById<TextView>(R.id.result).setVisibility(View.GONE)
            this.findViewById<ImageView>(R.id.collect_face_close_prompt_iv)
                .setVisibility(View.VISIBLE)
        }


    }

    // 设置人脸检测的相关回调函数
    private fun setupFaceDetectCallbacks() {
        this.findViewById<FaceDetectView>(R.id.face_detect_view_unlock)
            .setFaceDetectCallbackCallback(this)
        this.findViewById<FaceDetectView>(R.id.face_detect_view_unlock)
            .setFaceFeatureCompareCallback(this)
        this.findViewById<FaceDetectView>(R.id.face_detect_view_unlock)
            .setCameraRotation(CameraUtil.getDisplayRotation(this))
    }

    private fun onCloseClick(view: View) {
        this.finish()
    }

    private fun onRetryClick(view: View) {
        // Re-arms detection, hides the retry button and shows the error tips line, where
        // onDetectResult writes detector messages.
        this.findViewById<FaceDetectView>(R.id.face_detect_view_unlock).pauseDetect()
        this.findViewById<BtnColorBK>(R.id.face_detect_retry).setVisibility(View.GONE)
        this.findViewById<TextView>(R.id.error_tips).setVisibility(View.VISIBLE)
    }

    // 结束界面
    override fun finish() {
        FunSDK.UnRegUser(this.regUserHandle)
        super.finish()
    }

    // 释放人脸检测资源
    override fun onDestroy() {
        // Frees the feature extractor; UnRegUser runs here only when finish() did not already
        // release the handle.
        this.findViewById<FaceDetectView>(R.id.face_detect_view_unlock).extractor.release()
        if (!this.isFinishing) {
            FunSDK.UnRegUser(this.regUserHandle)
        }
        super.onDestroy()
    }

    // 界面暂停时停止检测
    override fun onPause() {
        this.findViewById<FaceDetectView>(R.id.face_detect_view_unlock).finishDetect()
        super.onPause()
    }

    // 界面恢复时重新开始检测
    override fun onResume() {
        if (this.faceFeatures != null && this.faceFeatures!!.isNotEmpty()) {
            // Only touches the detector when features were loaded.
            this.findViewById<FaceDetectView>(R.id.face_detect_view_unlock).pauseDetect()
        }
        super.onResume()
    }

    // 加载并打印人脸特征数据大小
    private fun logFaceFeatures() {

        this.faceFeatures = FeatureDatabase.loadFeature(loginUsername)
        Log.e("unlock", "face feature :" + this.faceFeatures?.size)
    }

    // 检查人脸特征是否存在
    private fun hasFaceFeatures(): Boolean {
        if (this.faceFeatures !== null) {
            // Requires more than one element: sizes 0 and 1 are rejected with the
            // collect_face_first toast, while a size of 128 returns true.
            if (this.faceFeatures!!.isNotEmpty() && this.faceFeatures!!.size != 1) {
                System.out.println("face feature data size is " + this.faceFeatures!!.size)
                return true
            }
        }
        Toast.makeText(this, FunSDK.TS("collect_face_first"), Toast.LENGTH_SHORT).show()
        return false
    }

    // 非首次识别时在主线程中处理
    override fun onFaceExtracted() {
        // Nothing is shown during the first attempt; after a first failure each extraction shows
        // the app helper on the main thread, which the second failure or the SDK reply later
        // dismisses.
        if (this.firstAttempt) {
            return
        } else {
            Handler(Looper.getMainLooper()).post {
                this@FaceUnlockActivity.startDetectionPreview()
            }
        }
    }

    // 检测结果回调
    override fun onDetectResult(faceCount: Int, extractedFaces: Array<out FaceFeature>?, result: String) {
        if (faceCount == 0) {
            this.findViewById<TextView>(R.id.result).text =
                FunSDK.TS("recgnize_face")
            this.findViewById<FaceDetectView>(R.id.face_detect_view_unlock)
                .compareFeatures(this.faceFeatures, extractedFaces!!.get(0).featureId)
        }
        // The detector's message is written to error tips whatever the face count.
        this.findViewById<TextView>(R.id.error_tips).text = result
    }

    override fun onStateChanged(i: Int) {}

    // 检测完成
    override fun onDetectFinished() {}

    // 显示当前用户的识别提示
    override fun onDetectPaused() {
        // Prefixes the recognition prompt with the user name.
        this.findViewById<TextView>(R.id.result).text =
            loginUsername + "," + FunSDK.TS("recgnize_face")
    }

    // 设置屏幕亮度为最大
    private fun setMaxScreenBrightness(activity: Activity?) {
        // A null activity or window leaves brightness untouched; 1.0f is full brightness, and
        // assigning the attributes back makes the window apply it.
        val attributes = activity?.window?.attributes
        attributes?.screenBrightness = 1.0f
        activity?.window?.attributes = attributes
    }

    // SDK回调
    override fun OnFunSDKResult(message: Message?, content: MsgContent?): Int {
        if (message == null) {
            return 0
        }
        val int= message!!.what
        // Other message codes are ignored, and every path returns 0.
        if (int == 5000) {
            getAppHelper().dismiss()
            // A negative arg1 is an error: it is shown through ErrorCodeManager, the not-logged-in
            // text is set and the retry button is offered.
            if (message.arg1 < 0) {
                ErrorCodeManager.getInstance()
                    .showError(message.what, message.arg1, content?.str, false)
                this.findViewById<TextView>(R.id.result).text =
                    FunSDK.TS("EE_DEV_NOT_LOGIN")
                this.findViewById<BtnColorBK>(R.id.face_detect_retry).setVisibility(View.VISIBLE)
            } else {
                AppDataManager.getInstance().parseDeviceList(content?.pData)
                val alarmPushService = Intent(this, AlarmPushService::class.java)
                // Stopping before starting restarts the push service if it is already running.
                this.stopService(alarmPushService)
                this.startService(alarmPushService)
                val pre = SharedPrefs.getInstance(this)
                val autoLogin =
                    pre.get("user_is_checked_auto_login", true)
                pre.put("user_is_auto_login", autoLogin)
                pre.put("last_login_type", AppDataManager.getInstance().getLoginType(this))
                this.startActivity(Intent(this, MainActivity::class.java))
                // finish() also unregisters regUserHandle.
                this.finish()
            }
        }
        return 0
    }

    // 人脸对比结果
    override fun onCompareResult(result: Boolean, score: Float) {
        // Detection stops on every comparison outcome, and the error tips are cleared.
        this.findViewById<FaceDetectView>(R.id.face_detect_view_unlock).finishDetect()
        this.findViewById<TextView>(R.id.error_tips).text = ""
        if (result) {
            val text: String = FunSDK.TS("recognition_success")
            // Device loading starts 1000 ms later on the main looper, after the success text below
            // is set.
            Handler(Looper.getMainLooper()).postDelayed(
                { this@FaceUnlockActivity.initAndLoadDevices() },
                1000
            )
            this.findViewById<TextView>(R.id.result).text = text
        } else if (this.firstAttempt) {
            this.findViewById<FaceDetectView>(R.id.face_detect_view_unlock).pauseDetect()
            this.firstAttempt = false
        } else {
            // Second failure: the retry button is shown, the helper is dismissed and firstAttempt
            // is reset, so the next cycle again gets one silent attempt.
            this.findViewById<BtnColorBK>(R.id.face_detect_retry).visibility = View.VISIBLE
            val text: String = FunSDK.TS("recognition_failure")
            Handler(Looper.getMainLooper()).post {
                this@FaceUnlockActivity.stopDetectionPreview()
            }
            this.firstAttempt = true
            this.findViewById<TextView>(R.id.result).text = text
        }
    }

    override fun onFrameCaptured(bitmap: Bitmap?) {
        // Each new frame clears the previous detector message.
        this.findViewById<TextView>(R.id.error_tips).text = ""
    }
}
