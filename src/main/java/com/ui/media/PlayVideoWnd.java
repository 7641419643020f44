/*
 * A FrameLayout video window that inflates a fixed layout of overlay controls and adds one
 * rendering SurfaceView on demand, chosen by the FishEyeInfo type. Ordinary video gets a plain GL
 * view, while VR, fisheye and distortion modes get one of two dewarping views. The config,
 * listeners, tag and visibility are cached in fields, so a view created later by createView,
 * ensureSurface or ensureSurfaceFor picks them up. applyConfig pushes dewarp parameters into
 * whichever view exists, and updateConfig either builds the view or reapplies the config. Integer
 * codes passed to setState choose which overlay is visible (play button, state layout or none),
 * and decoder errors are forwarded to a PlayerErrorListener.
 */
package com.ui.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.decoder.DecoderManaer;
import com.lib.decoder.VideoDecoder;
import com.ui.controls.CircularProgressView;
import com.veldalio.dewarp.GL2JNIView;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

import app.media.FecParams;
import app.media.FishEyeInfo;
import app.media.FishEyeType;
import sdk.player.fisheye.listener.DecoderListenerImpl;
import com.elsys.app.elsys.pro.R;
import app.ui.listener.PlayViewTouchListener;

/**
 * Acts as the hard-decoder result listener so that onError can pass decoder error codes on to
 * playerErrorListener.
 */
public class PlayVideoWnd extends FrameLayout implements VideoDecoder.OnHardDecorderResultListener {
    public Context context;

    /**
     * SurfaceView以及与之绑定的播放库
     */
    public SurfaceView surfaceView;

    public View currentStateView;
    public View stateLayout;//状态布局
    public CircularProgressView progressView;
    public TextView streamTextView;//流类型布局
    /**
     * Last value passed to setVisibility; createView gives each newly created surface this same
     * visibility.
     */
    public int visibilityValue;
    /**
     * clickListener, touchListener and tag are kept so they can be attached to a surface that is
     * created after they were set.
     */
    public OnClickListener clickListener = null;
    public OnTouchListener touchListener = null;
    public Object tag = null;
    /**
     * Held as Object because it must be a PlayViewTouchListener for GLSurfaceView20 or a
     * VRSoftGLView.b for VRSoftGLView, depending on which view gets created.
     */
    public Object zoomListener;
    /**
     * Starts as GENERAL_VIDEO, so initViews in the one-argument constructors creates a
     * GLSurfaceView20 immediately.
     */
    public FishEyeInfo config = new FishEyeInfo(FishEyeType.GENERAL_VIDEO);
    /**
     * Static, so it is shared by every window; it is read only when a GENERAL_360VR or
     * GENERAL_180VR view is created, so a change affects views created afterwards only.
     */
    public static int vrSoftLibId = 1;

    public ImageView playButton;//带Play 的图片
    public TextView playTextView;

    public TextView chnNameView;
    public TextView chnTimeView;

    public LoadingViewCallback loadingViewCallback;
    public ImageView wifiSignalView;//WIFI信号图标
    public TextView chnStateView;

    /**
     * Last code passed to setState(int); it is -1 until the first call.
     */
    public int state = -1;

    public PlayerErrorListener playerErrorListener;

    public interface PlayerErrorListener {
        void onPlayerError(PlayVideoWnd playVideoWnd, int errorCode);
    }

    public interface OnMyClickListener {
        void onClick(View view, int wndId);
    }

    public interface LoadingViewCallback {
        void hide();

        void show();

        View getView();
    }

    public final void setOnMyClickListener(OnMyClickListener listener) {

    }

    public static int getVRSoftLibId() {
        return vrSoftLibId;
    }

    /**
     * @param id 1 使用 {@link VRSoftGLView}，其他值使用 {@link GL2JNIView}
     */
    public static void setVRSoftLib(int id) {
        vrSoftLibId = id;
    }

    /**
     * 移除SurfaceView等绑定播放库的资源
     */
    public void removeSurface() {
        // Detaches the surface from layoutPlayWnd and drops the reference so the next
        // ensureSurface builds a new one; it does not call releaseSurface, so the renderer is
        // released separately.
        if (surfaceView != null) {
            LinearLayout layoutPlayWnd = (LinearLayout) findViewById(R.id.layoutPlayWnd);
            if (layoutPlayWnd != null) {
                layoutPlayWnd.removeView(surfaceView);
            }
            surfaceView = null;
        }
    }

    public static void setEnableGPU(boolean enableGPU) {
        // Static switch forwarded to DecoderManaer, so it applies beyond this one window.
        DecoderManaer.SetEnableHDec(enableGPU);
    }

    public PlayVideoWnd(Context context) {
        // The AttributeSet constructor only calls super and sets context, so these two
        // constructors call initViews themselves to inflate the layout and look up the child
        // views.
        this(context, null);
        this.context = context;
        initViews();
    }

    public PlayVideoWnd(Context context, int value) {
        this(context, null);
        this.context = context;
        initViews();
    }

    /**
     * Used on its own it does not call initViews, so playButton, stateLayout and the text views
     * stay null until initViews runs; setOnClickListener and setTag dereference playButton.
     */
    public PlayVideoWnd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 更新布局
     *
     * @param config
     * @return true 布局正常
     */
    public boolean updateConfig(FishEyeInfo config) {
        // Relies on FishEyeInfo.equals; an equal config returns true without touching the view.
        if (!this.config.equals(config)) {
            this.config = config;
            if (surfaceView == null) {
                return initViewFromConfig();
            } else {
                // An existing surface is kept and only reconfigured through applyConfig, which
                // returns false when that surface is a GLSurfaceView20.
                return applyConfig(config);
            }
        } else {
            return true;
        }
    }


    /**
     * 根据配置创建播放View
     *
     * @param type
     * @return
     */
    public final synchronized boolean createView(FishEyeType type) {
        // The new surface is added to layoutPlayWnd from the inflated layout, so initViews must
        // have inflated it before this runs.
        LinearLayout layoutPlayWnd = (LinearLayout) findViewById(R.id.layoutPlayWnd);
        // 类型为空时按默认分支处理
        switch (type == null ? FishEyeType.UNSTEED : type) {
            case GENERAL_VIDEO:
                // Ordinary video uses GLSurfaceView20; a PlayViewTouchListener stored in
                // zoomListener is attached so zoom gestures reach it.
                surfaceView = new GLSurfaceView20(context);
                if (surfaceView instanceof GLSurfaceView20) {
                    if (zoomListener != null && zoomListener instanceof PlayViewTouchListener) {
                        ((GLSurfaceView20) surfaceView).setOnPlayViewTouchListener((PlayViewTouchListener) zoomListener);
                    }
                } else if (surfaceView instanceof VideoDecoder) {
                    ((VideoDecoder) surfaceView).setOnHardDecorderResultListener(this);
                }
                break;
            case GENERAL_360VR:
            case GENERAL_180VR:
                // With vrSoftLibId 1, VRSoftGLView gets type code 0 for 360VR and 1 for 180VR, the
                // same codes applyConfig uses; any other id falls back to GL2JNIView, which is
                // configured only through applyConfig.
                if (getVRSoftLibId() == 1) {
                    surfaceView = new VRSoftGLView(context);
                    if (zoomListener != null && zoomListener instanceof VRSoftGLView.b) {
                        ((VRSoftGLView) surfaceView).setOnZoomListener((VRSoftGLView.b) zoomListener);
                    }
                    ((VRSoftGLView) surfaceView).setType(type == FishEyeType.GENERAL_360VR ? 0 : 1);
                } else {
                    surfaceView = new GL2JNIView(context);
                }
                // Uses the config field rather than the type argument, so when ensureSurfaceFor
                // passes a type different from config.type, the dewarp mode still comes from
                // config.type.
                applyConfig(config);
                break;
            case FISHEYE_360VR:
            case FISHEYE_180VR:
                // Both fisheye types use GL2JNIView, and applyConfig maps either of them to the
                // FISHEYE_360VR dewarp type.
                surfaceView = new GL2JNIView(context);
                applyConfig(config);
                break;
            case GENERAL_DISTORTION:
                // Distortion correction always uses VRSoftGLView with type code 3, whatever
                // vrSoftLibId is, and gets no applyConfig call here.
                surfaceView = new VRSoftGLView(context);
                if (zoomListener != null && zoomListener instanceof VRSoftGLView.b) {
                    ((VRSoftGLView) surfaceView).setOnZoomListener((VRSoftGLView.b) zoomListener);
                }
                ((VRSoftGLView) surfaceView).setType(3);
                break;
            // Reached for UNSTEED and for a null type; initViewFromConfig never passes UNSTEED, so
            // this path comes from ensureSurfaceFor or a direct call.
            case UNSTEED:
            default:
                surfaceView = new GL2JNIView(context);
                applyConfig(config);
                break;
        }

        // 设置 SurfaceHolder 回调监听器
        surfaceView.getHolder().addCallback(DecoderListenerImpl.getInstance());
        // Cached window state is copied onto the new surface here, so listeners, tag and
        // visibility that were set before creation still apply.
        surfaceView.setVisibility(visibilityValue);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutPlayWnd.addView(surfaceView, layoutParams);
        if (null != touchListener) {
            surfaceView.setOnTouchListener(touchListener);
        }
        if (null != clickListener) {
            surfaceView.setOnClickListener(clickListener);
        }
        if (null != tag) {
            surfaceView.setTag(tag);
        }
        // createView does not look for or remove a previous surface; ensureSurface,
        // ensureSurfaceFor and updateConfig call it only while surfaceView is null.
        return true;
    }

    /**
     * 将配置的畸变校正参数应用到当前的播放View
     */
    public final boolean applyConfig(FishEyeInfo info) {
        // With no surface this returns false; updateConfig has still stored the config, and
        // createView uses it when the view is built later.
        if (surfaceView == null) {
            return false;
        }
        // fecParams stays null when info has no correction parameters (hasFecParams is false), and
        // that null is passed to the view as it is.
        FecParams fecParams = null;
        if (surfaceView instanceof GL2JNIView) {
            if (info.hasFecParams()) {
                fecParams = new FecParams(info.centerX, info.centerY, info.radius, info.imageWidth, info.imageHeight);
            }
            FishEyeType type = info.type;
            // Mapping example: GENERAL_180VR and GENERAL_360VR keep their own dewarp type,
            // FISHEYE_180VR and FISHEYE_360VR both become FISHEYE_360VR, and any other type, such
            // as GENERAL_VIDEO, becomes NO_DEWARP.
            if (type == FishEyeType.GENERAL_180VR) {
                ((GL2JNIView) surfaceView).setFecParams(GL2JNIView.DewarpType.GENERAL_180VR, fecParams);
            } else if (type == FishEyeType.GENERAL_360VR) {
                ((GL2JNIView) surfaceView).setFecParams(GL2JNIView.DewarpType.GENERAL_360VR, fecParams);
            } else if (type != FishEyeType.FISHEYE_360VR && type != FishEyeType.FISHEYE_180VR) {
                ((GL2JNIView) surfaceView).setFecParams(GL2JNIView.DewarpType.NO_DEWARP, fecParams);
            } else {
                ((GL2JNIView) surfaceView).setFecParams(GL2JNIView.DewarpType.FISHEYE_360VR, fecParams);
            }
            return true;
        }
        if (surfaceView instanceof VRSoftGLView) {
            if (info.hasFecParams()) {
                fecParams = new FecParams(info.centerX, info.centerY, info.radius, info.imageWidth, info.imageHeight);
            }
            FishEyeType type = info.type;
            // Type codes match createView: 1 for 180VR, 0 for 360VR and 3 for distortion; other
            // types leave the VRSoftGLView type unchanged and still return true.
            if (type == FishEyeType.GENERAL_180VR) {
                ((VRSoftGLView) surfaceView).setType(1);
                ((VRSoftGLView) surfaceView).setFecParams(GL2JNIView.DewarpType.GENERAL_180VR, fecParams);
            } else if (type == FishEyeType.GENERAL_360VR) {
                ((VRSoftGLView) surfaceView).setType(0);
                ((VRSoftGLView) surfaceView).setFecParams(GL2JNIView.DewarpType.GENERAL_360VR, fecParams);
            } else if (type == FishEyeType.GENERAL_DISTORTION) {
                ((VRSoftGLView) surfaceView).setType(3);
            }
            return true;
        }
        // A GLSurfaceView20 takes no dewarp parameters, so ordinary video always ends here with
        // false.
        return false;
    }

    /**
     * 释放SurfaceView等绑定的播放库
     */
    public void releaseSurface() {
        // Tells the renderer to release its resources but keeps surfaceView attached and
        // referenced; removeSurface is what detaches it. A surface of any type other than the
        // three listed is left untouched.
        if (surfaceView != null) {
            if (surfaceView instanceof GL2JNIView) {
                ((GL2JNIView) surfaceView).destroy();
            } else if (surfaceView instanceof VRSoftGLView) {
                ((VRSoftGLView) surfaceView).a();
            } else if (surfaceView instanceof GLSurfaceView20) {
                ((GLSurfaceView20) surfaceView).cleanUp();
            }
        }
    }

    public boolean initViewFromConfig() {
        FishEyeType type;
        // A null config or an UNSTEED type means no view can be chosen yet, so ensureSurface
        // returns null and updateConfig returns false.
        if (config == null || (type = config.type) == FishEyeType.UNSTEED) {
            return false;
        }
        return createView(type);
    }

    public void setLoadingViewCompactCallBack(LoadingViewCallback loadingViewCallback) {
        this.loadingViewCallback = loadingViewCallback;
        attachLoadingView();
    }

    public final void attachLoadingView() {
        // Replaces every child of stateLayout with the callback's view, centred, and shows it;
        // nothing happens until the callback and stateLayout (set by initViews) both exist and the
        // callback returns a view.
        View loadingView = loadingViewCallback != null ? loadingViewCallback.getView() : null;
        if (stateLayout != null && loadingViewCallback != null && loadingView != null) {
            ((RelativeLayout) stateLayout).removeAllViews();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ((RelativeLayout) stateLayout).addView(loadingView, layoutParams);
            loadingViewCallback.show();
        }
    }


    public void setWiFiSignalIco(Drawable drawable) {
        if (wifiSignalView != null) {
            // A null drawable hides the icon and a non-null one is set and shown; nothing happens
            // when the layout has no icon view.
            if (drawable == null) {
                wifiSignalView.setVisibility(GONE);
            } else {
                wifiSignalView.setImageDrawable(drawable);
                wifiSignalView.setVisibility(VISIBLE);
            }
        }
    }

    public final void initViews() {
        // Inflates into this window with attachToRoot true before initViewFromConfig runs, because
        // createView adds the surface to layoutPlayWnd from this layout.
        LayoutInflater.from(context).inflate(R.layout.media_play_video_wnd, this, true);
        initViewFromConfig();
        LinearLayout llPlay = (LinearLayout) findViewById(R.id.llPlay0);
        playButton = (ImageView) findViewById(R.id.btnPlay0);
        playTextView = (TextView) findViewById(R.id.tvPlay0);
        chnStateView = (TextView) findViewById(R.id.tvChnState);
        ImageView defaultBg = (ImageView) findViewById(R.id.default_bg);
        progressView = (CircularProgressView) findViewById(R.id.pb);
        stateLayout = findViewById(R.id.layoutState);
        streamTextView = (TextView) findViewById(R.id.playStream);
        chnNameView = (TextView) findViewById(R.id.wnd_chn_name_tv);
        chnTimeView = (TextView) findViewById(R.id.wnd_chn_time_tv);
        LinearLayout thumbnailMask = (LinearLayout) findViewById(R.id.wnd_media_file_thumbnail_ll);
        wifiSignalView = (ImageView) findViewById(R.id.device_wifi_signal);

        // With this cleared, the first showStateView call hides nothing, and every overlay keeps
        // the visibility the layout gave it.
        currentStateView = null;
    }

    /**
     * 设置开始和暂停的状态
     */
    public void setResume(boolean isResume) {

    }

    /**
     * 设置半圆进度条的进度为隐藏和显示
     */
    public void setProgressHide(boolean hide) {
        // A callback that returns a view takes over the loading indicator; with no callback, or
        // when getView returns null, the built-in progressView is toggled instead.
        if (null != loadingViewCallback) {
            // 通知UI层显示/隐藏loading
            if (loadingViewCallback.getView() != null) {
                if (hide) {
                    loadingViewCallback.hide();
                } else {
                    loadingViewCallback.show();
                }
            } else
                progressView.setVisibility(hide ? GONE : VISIBLE);
        } else
            progressView.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * 当播放中的设备设置了缩放之后。则返回true
     */
    public boolean isScaled() {
        if (surfaceView == null) {
            return false;
        } else if (surfaceView instanceof GLSurfaceView20) {
            // isScaled reads a zoom factor only from GLSurfaceView20, where 1.0 means unzoomed;
            // every other view type reports false.
            return ((GLSurfaceView20) surfaceView).currentScale != 1.0f;
        }
        return false;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Needs initViews to have run, because playButton is dereferenced; the listener is also
        // cached for surfaces created later.
        playButton.setOnClickListener(listener);
        clickListener = listener;
        if (surfaceView != null) {
            surfaceView.setOnClickListener(listener);
        }
        super.setOnClickListener(listener);
    }


    @Override
    public void setTag(Object tag) {
        // As in setOnClickListener, the tag goes on the play button, the current surface, the
        // window and the cache used for future surfaces.
        playButton.setTag(tag);
        this.tag = tag;
        if (surfaceView != null) {
            surfaceView.setTag(tag);
        }
        super.setTag(tag);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Cached so that createView can give a later surface the same visibility.
        this.visibilityValue = visibility;
        if (surfaceView != null)
            surfaceView.setVisibility(visibility);
    }

    public void setStreamText(final String value) {
        this.streamTextView.setText(value);
    }

    /**
     * 设置按钮播放器状态
     */
    public void setState(final int state) {
        // Hidden first so that only codes 13 and 14, which set their own text, leave it visible.
        playTextView.setVisibility(INVISIBLE);
        this.state = state;
        // Codes: 0 hides the overlay, 1 shows the play button, 2 and 5 show the state layout (5
        // also hides the progress), 6, 7 and 11 show a message in the state layout, 13 and 14 show
        // the play button with text, and 4 releases the renderer; any other code is only stored in
        // state.
        switch (state) {
            case 0:
                showStateView(null);
                break;
            case 1:
                showStateView(playButton);
                break;
            case 2:
                showStateView(stateLayout);
                break;
            case 4:
                // Releases without detaching the surface or changing overlays, so surfaceView
                // stays non-null and ensureSurface does not rebuild it.
                releaseSurface();
                break;
            case 5:
                showStateView(stateLayout);
                setProgressHide(true);
                break;
            case 6:
                setProgressHide(true);
                // Calls the String overload, which sets the chnStateView text and shows
                // stateLayout.
                setState(context.getString(R.string.State_Cannot_Play));
                break;
            case 7:
                setState(context.getString(R.string.Play_Opening));
                break;
            case 11:
                setState(context.getString(R.string.Play_Failed_Reconnet));
                break;
            case 13://链接失败
                showStateView(playButton);
                playTextView.setVisibility(View.VISIBLE);
                playTextView.setText(context.getString(R.string.Connect_Failed));
                break;
            case 14://没有录像文件
                showStateView(playButton);
                playTextView.setVisibility(View.VISIBLE);
                playTextView.setText(context.getString(R.string.No_Video));
                break;
            default:
                break;
        }
    }

    /**
     * 设置显示播放器状态加载布局
     */
    public void showStateView(View view) {
        // Example: showing stateLayout twice in a row returns early the second time, while passing
        // null hides the current overlay and leaves none shown.
        if (view != null && view.equals(this.currentStateView)) {
            return;
        }
        if (null != this.currentStateView) {
            this.currentStateView.setVisibility(View.INVISIBLE);
        }

        this.currentStateView = view;
        if (null != this.currentStateView) {
            this.currentStateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置摄像头连接状态
     */
    public void setState(final String state) {
        this.chnStateView.setText(state);
        showStateView(stateLayout);
    }

    /**
     * 设置图片自动调节大小
     *
     * @param adjust_width  调节后的宽
     * @param adjust_height 调节后的高
     */
    public void changeRawPictureSize(int adjust_width, int adjust_height) {
        // Each renderer has its own resize entry point; with no surface nothing matches and no
        // layout is requested.
        if (surfaceView instanceof GLSurfaceView20) {
            ((GLSurfaceView20) surfaceView).Change_RawPicture_Size(surfaceView, adjust_width, adjust_height);
        } else if (surfaceView instanceof VideoDecoder) {
            ((VideoDecoder) surfaceView).change_RawPicture_Size(surfaceView, adjust_width, adjust_height);
        } else if (surfaceView instanceof VRSoftGLView) {
            ((VRSoftGLView) surfaceView).a(surfaceView, adjust_width, adjust_height);
        } else if (surfaceView instanceof GL2JNIView) {
            ((GL2JNIView) surfaceView).setSurfaceLayout(surfaceView, adjust_width, adjust_height);
        }
        if (surfaceView != null) {
            surfaceView.requestLayout();
        }
    }

    /**
     * 设置设备对应的通道的名字
     */
    public void setChnName(final Object chnName) {
        // A null value hides the label, and any non-null value makes it visible first.
        if (chnName == null) {
            this.chnNameView.setVisibility(View.GONE);
            return;
        }
        if (this.chnNameView.getVisibility() != View.VISIBLE) {
            this.chnNameView.setVisibility(View.VISIBLE);
        }
        if (chnName instanceof CharSequence) {
            this.chnNameView.setText((CharSequence) chnName);
        } else {
            // A value that is not text must be an Integer, which TextView.setText(int) treats as a
            // string resource id; any other type throws ClassCastException.
            this.chnNameView.setText(((Integer) chnName));
        }
    }

    /**
     * 直播界面的动态时间设置
     */
    public void setChnTime(final Object chnTime) {
        if (chnTime == null) {
            this.chnTimeView.setVisibility(View.GONE);
            return;
        }
        if (this.chnTimeView.getVisibility() != View.VISIBLE) {
            this.chnTimeView.setVisibility(View.VISIBLE);
        }
        if (chnTime instanceof CharSequence) {
            this.chnTimeView.setText((CharSequence) chnTime);
        } else {
            // Same rule as setChnName: an Integer is a string resource id, and other non-text
            // types throw ClassCastException.
            this.chnTimeView.setText(((Integer) chnTime));
        }
    }

    /**
     * 监听播放库错误回调
     *
     * @param errorCode 错误码
     */
    @Override
    public void onError(int errorCode) {
        // Called by the decoder; with no listener set, the error is dropped.
        if (playerErrorListener != null) {
            playerErrorListener.onPlayerError(this, errorCode);
        }
    }

    public void setOnPlayerErrorListener(PlayerErrorListener errorListener) {
        playerErrorListener = errorListener;
    }

    /**
     * 设置响应缩放监听
     */
    public void setOnZoomListener(Object listener) {
        // Stored even with no surface so createView can attach it later; with a surface, the
        // listener is cast without a check, so it must be a PlayViewTouchListener for
        // GLSurfaceView20 or a VRSoftGLView.b for VRSoftGLView.
        this.zoomListener = listener;
        if (null != surfaceView) {
            if (surfaceView instanceof GLSurfaceView20) {
                ((GLSurfaceView20) surfaceView).setOnPlayViewTouchListener((PlayViewTouchListener) listener);
            } else if (surfaceView instanceof VRSoftGLView) {
                ((VRSoftGLView) surfaceView).setOnZoomListener((VRSoftGLView.b) listener);
            }
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // Cached for future surfaces and set on both the current surface and the window.
        this.touchListener = onTouchListener;
        if (surfaceView != null) {
            surfaceView.setOnTouchListener(onTouchListener);
        }
        super.setOnTouchListener(onTouchListener);
    }

    /**
     * 按需创建SurfaceView
     *
     * @return
     */
    public SurfaceView ensureSurface() {
        // Builds a surface from the stored config only when none exists; returns null when config
        // is null or UNSTEED, and otherwise the existing or new surface.
        if (null == surfaceView) {
            boolean ret = initViewFromConfig();
            if (!ret) {
                return null;
            }
            if (null != touchListener) {
                surfaceView.setOnTouchListener(touchListener);
            }
            if (null != clickListener) {
                surfaceView.setOnClickListener(clickListener);
            }
            if (null != tag) {
                surfaceView.setTag(tag);
            }
        }
        return surfaceView;
    }

    /**
     * 按需创建SurfaceView
     *
     * @return
     */
    public SurfaceView ensureSurfaceFor(FishEyeType type) {
        // Like ensureSurface, except the view class comes from the type argument, while
        // applyConfig inside createView still uses the stored config.
        if (null == surfaceView) {
            boolean ret = createView(type);
            if (!ret) {
                return null;
            }
            if (null != touchListener) {
                surfaceView.setOnTouchListener(touchListener);
            }
            if (null != clickListener) {
                surfaceView.setOnClickListener(clickListener);
            }
            if (null != tag) {
                surfaceView.setTag(tag);
            }
        }
        return surfaceView;
    }

    public void setCameraMount(int mount) {
        // Mount, shape and doorbell-wall settings exist only on VRSoftGLView; with any other
        // surface the setters do nothing and the getters return 0.
        if (surfaceView instanceof VRSoftGLView) {
            ((VRSoftGLView) surfaceView).setCameraMount(mount);
        }
    }

    public int getCameraMount() {
        if (surfaceView == null) {
            return 0;
        }
        if (surfaceView instanceof VRSoftGLView) {
            return ((VRSoftGLView) surfaceView).getCameraMount();
        }
        return 0;
    }

    public void setShape(int shape) {
        if (surfaceView instanceof VRSoftGLView) {
            ((VRSoftGLView) surfaceView).setShape(shape);
        }
    }

    public int getShape() {
        if (surfaceView == null) {
            return 0;
        }
        if (surfaceView instanceof VRSoftGLView) {
            return ((VRSoftGLView) surfaceView).getShape();
        }
        return 0;
    }

    public void setDoorBellWallMode(boolean dw) {
        if (surfaceView instanceof VRSoftGLView) {
            ((VRSoftGLView) surfaceView).setDoorBellWallMode(dw);
        }
    }

    public ImageView getPlaybtn() {
        return this.playButton;
    }

    public int getState() {
        return this.state;
    }

}
