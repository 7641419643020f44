/*
 * Shows video frames that native code draws into an OpenGL ES 2.0 surface, and places the GL
 * viewport so the picture is centred, letterboxed, stretched or zoomed and panned. The view is its
 * own renderer and draws only when asked. A native handle is registered from outside. The GL
 * thread then creates native GL state in onSurfaceChanged, or on the first frame after
 * registration, and draws through DrawNative on each requested frame. renderLock guards
 * nativeHandle, nativeBound and nativeCreated between the caller's thread and the GL thread. The
 * inner touch listener turns drags and pinches into offsetX/offsetY and currentScale, which the
 * next frame reads to place the viewport.
 */
package com.video.opengl;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import app.ui.listener.PlayViewTouchListener;

public class  GLSurfaceView20 extends android.opengl.GLSurfaceView implements android.opengl.GLSurfaceView.Renderer{
	public static String TAG = "GLSurfaceView20";

	/**
	 * Opaque setup with an RGB565 surface and no depth or stencil. It also installs the pinch and
	 * drag listener, which the overridden setOnTouchListener passes on to the platform. The cast
	 * to Activity throws for other contexts, and the catch lets construction finish anyway.
	 */
	public  GLSurfaceView20(Context context) {
		super(context);
		init(false, 0, 0);
		selfView = this;
		this.getHolder();
		setOnTouchListener(new ZoomTouchListener());

		try {
			DisplayMetrics  dm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Video show "+"GLSurfaceView20(软解码显示)"+"1");
	}

	/**
	 * Unlike the one-argument constructor, this one installs no zoom listener and leaves selfView
	 * unset.
	 */
	public  GLSurfaceView20(Context context, boolean translucent, int depth, int stencil) {
		super(context);
		init(translucent, depth, stencil);
		System.out.println("Video show "+"GLSurfaceView20(软解码显示)"+"2");
	}

	/**
	 * The holder format, context factory and config chooser are set before setRenderer, and the
	 * render mode after it, because GLSurfaceView only accepts them in that order. Translucent
	 * surfaces ask for exactly 8 bits per channel with alpha; opaque ones ask for 5/6/5 with no
	 * alpha.
	 */
	private void init(boolean translucent, int depth, int stencil) {
		if (translucent) {
			this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		setEGLContextFactory(new EglContextFactory());
		setEGLConfigChooser(translucent ? new EglConfigChooser(8, 8, 8, 8, depth,stencil) : new EglConfigChooser(5, 6, 5, 0, depth, stencil));
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * The Java side treats a return of 0 as successful creation; any other value leaves
	 * nativeCreated false so the next frame tries again.
	 */
	private native int CreateOpenGLNative(long playerHandle, int width, int height);
	private native void DrawNative(long nativeHandle);
	private native void SetReverse(long nativeHandle, int v, int h, int r90);

	/**
	 * Set on the GL thread once the surface has a size; drawing waits for both this flag and
	 * nativeBound.
	 */
	public boolean surfaceReady = false;
	public boolean nativeCreated = false;
	public boolean nativeBound = false;
	public ReentrantLock renderLock = new ReentrantLock();

	/**
	 * 原生对象指针，用于原生方法接口的调用
	 */
	public long nativeHandle = 0;

	/**
	 * Setting the handle and flag under the lock means the GL thread never sees one without the
	 * other. No GL work happens here; native GL state is created on the next onSurfaceChanged or
	 * requested frame.
	 */
	public void RegisterNativeObject(long nativeHandle) {
		renderLock.lock();
		this.nativeHandle = nativeHandle;
		nativeBound = true;
		renderLock.unlock();
	}

	/**
	 * Clearing nativeCreated as well forces a fresh CreateOpenGLNative call after the next
	 * registration.
	 */
	public void DeRegisterNativeObject() {
		renderLock.lock();
		nativeBound = false;
		nativeCreated = false;
		nativeHandle = 0;
		renderLock.unlock();
	}

	public int viewWidth = 0;
	public int viewHeight = 0;

	public void cleanUp() {
		DeRegisterNativeObject();
	}

	/**
	 * The view renders only when dirty, so nothing new appears until this or another requestRender
	 * call.
	 */
	public void ReDraw() {
		requestRender();
	}

	/**
	 * Returns null when ES 2.0 is not requested or the device lacks it, so callers must handle a
	 * missing renderer.
	 */
	public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
		if (useOpenGLES2) {
			if (IsSupported(context))
				return new GLSurfaceView20(context);
			else
				return null;
		} else
			return null;
	}

	/**
	 * reqGlEsVersion keeps the major version in its high 16 bits, so 0x20000 means 2.0, and a 3.0
	 * device (0x30000) also passes.
	 */
	public static boolean IsSupported(Context context) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
		return supportsEs2;
	}

	public static boolean UseOpenGL2(Object view) {
		return view instanceof GLSurfaceView20;
	}

	/**
	 * If the rounded scaleFactor equals minScale, the margins go to zero. If it is above maxScale,
	 * scaleFactor is clamped and the layout is left as it was. Otherwise negative margins shift
	 * the view by the source size divided by baseScale and multiplied by scaleFactor. Example:
	 * viewWidth 900 and a computed left of 700 leave 200 < 300, so left becomes 300.
	 */
	@Deprecated
	public void Change_RawPicture_Size(SurfaceView view, int width, int height) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		if (Math.round(scaleFactor) == minScale) {
			params.leftMargin = 0;
			params.topMargin = 0;
			view.setLayoutParams(params);
		} else {
			if (Math.round(scaleFactor) > maxScale) {
				scaleFactor = maxScale;
				return;
			}
			if (sourceWidth > 0 && sourceHeight > 0) {
				int left = (int) (sourceWidth / baseScale * scaleFactor);
				int top = (int) (sourceHeight / baseScale * scaleFactor);
				if (viewWidth - left < viewWidth / 3) {
					left = viewWidth / 3;
				}
				if (viewHeight - top < viewHeight / 3) {
					top = viewHeight / 3;
				}
				params.leftMargin = -left;
				params.topMargin = -top;
				view.setLayoutParams(params);
			}
		}
	}

	/**
	 * The GL10 is kept for onSurfaceChanged, onDrawFrame and onDrawByVideoMode, which does nothing
	 * while this field is still null.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.gl = gl;
	}

	/**
	 * The scaled size is reset to the surface size only when not zoomed, so a zoom survives
	 * resizes. A failed native creation here leaves nativeCreated false, and onDrawFrame retries
	 * it.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		viewWidth = width;
		viewHeight = height;
		if (currentScale == 1) {
			scaledHeight = height;
			scaledWidth = width;
		}
		this.gl.glViewport(offsetX, offsetY, viewWidth,
				viewHeight);
		surfaceReady = true;
		renderLock.lock();
		if (nativeBound) {
			if (0 == CreateOpenGLNative(nativeHandle, width, height))
				nativeCreated = true;
		}  
		renderLock.unlock();
	}

	/**
	 * The lock is held for the whole frame so the handle cannot change mid-draw. Every exit path
	 * unlocks explicitly, so any new return must unlock too.
	 */
	@Override
	public void onDrawFrame(GL10 arg0) {
		renderLock.lock(); 
		if (nativeBound && surfaceReady) {
			if (!nativeCreated) {
				if (0 == CreateOpenGLNative(nativeHandle, viewWidth, viewHeight))
					nativeCreated = true; 
				else {
					renderLock.unlock();
					return;
				}
			}

			if (nativeCreated) { 
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				// In mode 4, or before a video size is known, the view size stands in as the video
				// size. With those sizes, mode 4 computes a ratio of 1, and the zoom comes only
				// from scaledWidth and scaledHeight.
				if (videoMode != 4 && videoSourceWidth > 0 && videoSourceHeight > 0) {
					onDrawByVideoMode(viewWidth, viewHeight, videoSourceWidth, videoSourceHeight, videoMode, gl);
				} else {
					onDrawByVideoMode(viewWidth, viewHeight, viewWidth, viewHeight, videoMode, gl);
				}
				// Flip flags are sent every frame just before drawing, so a setter change shows on
				// the next requested frame.
				SetReverse(nativeHandle, verticalFlip?1:0, horizontalFlip?1:0, flip90Degree?1:0);
				DrawNative(nativeHandle);
			}
			renderLock.unlock();
		} else {
			renderLock.unlock();
		}
	}

	public void onDrawVideo(int x, int y, int width, int height) {
	}

	/**
	 * Only the viewport is set here; the native draw fills whatever viewport is active. A mode
	 * outside 0 to 4 leaves the viewport from onSurfaceChanged or the previous frame.
	 */
	public void onDrawByVideoMode(int viewWidth, int viewHeight, int videoWidth, int videoHeight, int videoMode, GL10 gl10) {
		int mLeft = 0;
		int mTop = 0;
		if(gl == null) {
			return;
		}
		switch (videoMode) {
			// 原始尺寸居中
			case 0:
			// The video is centred at its own size. Example: a 1280x720 view and 640x480 video
			// give origin (320,120) and size 640x480. On an axis where the video is larger, the
			// origin is 0 and the size is the view's. The right and bottom names hold the width
			// and height that glViewport expects.
			case 2: {
				mLeft = ((viewWidth > videoWidth ? Math.abs(viewWidth - videoWidth):0) / 2);
				mTop = ((viewHeight > videoHeight ? Math.abs(viewHeight - videoHeight):0) / 2);
				int right = videoWidth + mLeft <= viewWidth ? videoWidth:viewWidth;
				int bottom = videoHeight + mTop <= viewHeight ? videoHeight:viewHeight;
				gl10.glViewport(mLeft, mTop, right, bottom);
			}
			break;
			// 铺满整个视图
			case 3: {
				gl10.glViewport(0, 0, viewWidth, viewHeight);
			}
			break;
			// 等比适配视图
			case 1: {
				// Example: a 1280x720 view and 640x480 video give scale min(2, 1.5) = 1.5, so
				// 960x720. factorX 1.33 > factorY 1 puts left at 160. The final viewport is
				// (161,1,958,718), one pixel inside on each side.
				float scale = (float) viewWidth / videoWidth;
				float yScale = (float) viewHeight / videoHeight;
				scale = (scale < yScale ? scale : yScale);
				float scaledW = (float) videoWidth * scale;
				float scaledH = (float) videoHeight * scale;
				float factorX = (float) viewWidth / scaledW;
				float factorY = (float) viewHeight / scaledH;
				float left = 0;
				float top = 0;
				if (factorX > factorY) {
					left = (viewWidth - scaledW) / 2;
				} else {
					top = (viewHeight - scaledH) / 2;
				}
				/**
				 * 切图片的边，取消黑边
				 */
				gl10.glViewport((int) (left + 1), (int) (top + 1), (int) (scaledW - 2),
						(int) (scaledH - 2));
			}
			break;
			// 可缩放、可拖动的等比显示
			case 4: {
				// This is integer division before the float store. With the view size passed as
				// the video size, both ratios are 1 and both offsets stay 0.
				float scaleX = viewWidth / videoWidth;
				float scaleY = viewHeight / videoHeight;
				/**************** 等比缩放 ****************/
				if (scaleX < scaleY) {
					scaleY = scaleX;
				}
				float scaledW = videoWidth * scaleY;
				float scaledH = videoHeight * scaleY;
				float factorX = (float) viewWidth / scaledW;
				float factorY = (float) viewHeight / scaledH;
				float offSetX = 0;
				float offSetY = 0;
				if (factorX > factorY) {
					offSetX = (viewWidth - scaledW) / 2;
				} else {
					offSetY = (viewHeight - scaledH) / 2;
				}

				// A pan offset is applied as is while it stays within half the zoom slack;
				// otherwise it is clamped to that half in its own sign. Example: scaledWidth 2560
				// and scaledW 1280 give slack 640, so 100 stays 100 and -900 becomes -640. With no
				// slack, the offset is ignored.
				if (scaleOffsetX != 0) {
					if (((scaledWidth - scaledW) / 2) > Math.abs(scaleOffsetX)) {
						offSetX += scaleOffsetX;
					} else {
						if (scaledWidth - scaledW > 0) {
							if (!(scaleOffsetX > 0)) {
								offSetX = offSetX - ((scaledWidth - scaledW) / 2);
							} else {
								offSetX = offSetX
										+ ((scaledWidth - scaledW) / 2);
							}
						}
					}
				}
				if (scaleOffsetY != 0) {
					if (((scaledHeight - scaledH) / 2) > Math
							.abs(scaleOffsetY)) {
						offSetY += scaleOffsetY;
					} else {
						if (scaledHeight - scaledH > 0) {
							if (!(scaleOffsetY > 0)) {
								offSetY = offSetY - ((scaledHeight - scaledH) / 2);
							} else {
								offSetY = offSetY
										+ ((scaledHeight - scaledH) / 2);
							}
						}
					}
				}
				// The drag bounds in ZoomTouchListener read mTargetX/Y, and applyScale reads
				// videoWidth/videoHeight.
				mTargetX = offSetX;
				mTargetY = offSetY;
				this.videoWidth = videoWidth;
				this.videoHeight = videoHeight;
				// The viewport can be larger than the view, so only part of the zoomed picture is
				// visible; offsetX/offsetY from dragging move its origin.
				gl10.glViewport((int) (offSetX + 1 + offsetX), (int) (offSetY + 1 + offsetY),
						scaledWidth, scaledHeight);
			}
			break;
		}
	}

	/**
	 * Creates the context with EGL_CONTEXT_CLIENT_VERSION set to 2, so shaders in the native code
	 * have an ES 2.0 context.
	 */
	public static class EglContextFactory implements
			GLSurfaceView.EGLContextFactory {
		public static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		public EGLContext createContext(EGL10 egl, EGLDisplay display,
				EGLConfig eglConfig) {
			Log.w(TAG, "creating OpenGL ES 2.0 context");
			checkEglError("Before eglCreateContext", egl);
			int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			EGLContext context = egl.eglCreateContext(display, eglConfig,EGL10.EGL_NO_CONTEXT, attrib_list);
			checkEglError("After eglCreateContext", egl);
			return context;
		}

		public void destroyContext(EGL10 egl, EGLDisplay display,
				EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}

	/**
	 * eglGetError returns the pending error and resets it, so the loop logs what is pending and
	 * stops once EGL_SUCCESS comes back.
	 */
	public static void checkEglError(String prompt, EGL10 egl) {
		int error;
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}

	public static class EglConfigChooser implements
			GLSurfaceView.EGLConfigChooser {
		public EglConfigChooser(int r, int g, int b, int a, int depth,
				int stencil) {
			mRedSize = r;
			mGreenSize = g;
			mBlueSize = b;
			mAlphaSize = a;
			mDepthSize = depth;
			mStencilSize = stencil;
		}

		private static final int EGL_OPENGL_ES2_BIT = 4;
		/**
		 * These attributes ask for at least 4 bits per colour and ES 2.0 rendering; the instance
		 * sizes then filter the results exactly.
		 */
		public static int[] s_configAttribs2 = {EGL10.EGL_RED_SIZE, 4,
				EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };

		/**
		 * The first eglChooseConfig call only counts matches so the array can be sized; the second
		 * fills it. No match at all throws.
		 */
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			int[] num_config = new int[1];
			egl.eglChooseConfig(display, s_configAttribs2, null, 0, num_config);
			int numConfigs = num_config[0];
			if (numConfigs <= 0) {
				throw new IllegalArgumentException("No configs match configSpec");
			}
			EGLConfig[] configs = new EGLConfig[numConfigs];
			egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs,
					num_config);
			return chooseConfig(egl, display, configs);
		}

		/**
		 * Returns the first config whose depth and stencil are at least those requested and whose
		 * RGBA sizes match exactly. Example: the opaque 5/6/5/0 chooser skips an 8/8/8/8 config.
		 * Returns null if none matches.
		 */
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,EGLConfig[] configs) {
			for (EGLConfig config : configs) {
				int d = findConfigAttrib(egl, display, config,EGL10.EGL_DEPTH_SIZE, 0);
				int s = findConfigAttrib(egl, display, config,EGL10.EGL_STENCIL_SIZE, 0);
				if ((d >= mDepthSize) && (s >= mStencilSize)) {
					int r = findConfigAttrib(egl, display, config,EGL10.EGL_RED_SIZE, 0);
					int g = findConfigAttrib(egl, display, config,EGL10.EGL_GREEN_SIZE, 0);
					int b = findConfigAttrib(egl, display, config,EGL10.EGL_BLUE_SIZE, 0);
					int a = findConfigAttrib(egl, display, config,EGL10.EGL_ALPHA_SIZE, 0);
					if ((r == mRedSize) && (g == mGreenSize) && (b == mBlueSize)
							&& (a == mAlphaSize)) {
						return config;
					}
				}
			}
			return null;
		}

		/**
		 * Reads through the shared mValue array and returns defaultValue when the query fails.
		 */
		public final int findConfigAttrib(EGL10 egl, EGLDisplay display,
				EGLConfig config, int attribute, int defaultValue) {
			if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
				return mValue[0];
			}
			return defaultValue;
		}

		public int[] mValue = new int[1];

		public int mRedSize;
		public int mGreenSize;
		public int mBlueSize;
		public int mAlphaSize;
		public int mDepthSize;
		public int mStencilSize;
	}

	/**
	 * offsetX/offsetY are pixel pan offsets added to the viewport origin. scaledWidth/scaledHeight
	 * are the view size multiplied by currentScale.
	 */
	public int offsetX;
	public int offsetY;
	public int scaledWidth;
	public int scaledHeight;
	public GL10 gl;
	public PlayViewTouchListener playViewListener;
	public float maxScale = 4;
	public float minScale = 1;
	public float baseScale = 1;
	public float scaleFactor = 1;
	public float translateX = 0;
	public float translateY = 0;
	public float scaleOffsetX = 0;
	public float scaleOffsetY = 0;
	/**
	 * 1 means not zoomed; applyScale keeps it within minScale..maxScale, and several branches
	 * compare it with exactly 1.
	 */
	public float currentScale = 1;
	public int scaleLevel = 0;
	public OnTouchListener gestureListener;
	public View selfView;
	public boolean boundTop = false;
	public boolean boundLeft = true;
	public boolean boundRight = true;
	public boolean boundBottom;
	public int videoWidth;
	public int videoHeight;
	public int videoSourceWidth = 0;
	public int videoSourceHeight = 0;
	public int videoMode = 4;
	public float sourceWidth;
	public float sourceHeight;
	public float mTargetX;
	public float mTargetY;
	public int touchMode = 0;
	public boolean horizontalFlip = false;
	public boolean verticalFlip = false;
	public boolean flip90Degree = false;
	public boolean stopZoom = false;

	/**
	 * Rotation drops any zoom and pan before the platform handles the change.
	 */
	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) {
		resetScaleInfo();
		if (paramConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		}
		super.onConfigurationChanged(paramConfiguration);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * touchMode is 1 while one finger drags and 2 while two fingers pinch; ACTION_UP and
	 * ACTION_POINTER_UP set it back to 0. Its own currentScale holds the pinch result and is
	 * separate from the view's.
	 */
	public class ZoomTouchListener implements OnTouchListener {
		PointF startPoint = new PointF();
		Matrix currentMatrix = new Matrix();
		Matrix matrix = new Matrix();
		public float preScale;
		public float currentScale = 0;
		public int scaleLevelAtDown = 0;
		public float startDistance = 1f;
		public PointF dragPoint = new PointF();
		public PointF pinchCenter = new PointF();

		@Override
		public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
			// The external listener sees every event first, but its return value is ignored; this
			// listener always consumes the event.
			if (gestureListener != null)
				gestureListener.onTouch(paramView, paramMotionEvent);
			// Masking with 255 removes the pointer index so secondary pointer actions match the
			// constants.
			switch (paramMotionEvent.getAction() & 255) {
				case MotionEvent.ACTION_DOWN:
					System.out.println(TAG + "--->ACTION_DOWN");
					touchMode = 1;
					// While stopZoom is set, a new touch waits 300 ms on the UI thread before
					// reading scale state.
					synchronized (this) {
						if (stopZoom) {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					preScale = GLSurfaceView20.this.currentScale;
					this.currentScale = 0;
					scaleLevelAtDown = scaleLevel;
					System.out.println("onTouch:" + preScale + " "
							+ scaleLevelAtDown);
					if (GLSurfaceView20.this.currentScale == 1) {
						boundTop = false;
						boundLeft = false;
					}
					dragPoint.set(paramMotionEvent.getX(),
							paramMotionEvent.getY());
					// Offsets at gesture start become the origin that applyScale shifts from.
					startPoint.set(offsetX, offsetY);
					if (playViewListener != null)
						playViewListener.onPlayViewTouch(this.currentScale,
								GLSurfaceView20.this.currentScale,
								paramView, paramMotionEvent);
					break;
				case MotionEvent.ACTION_MOVE:
					if (touchMode == 1) {
						System.out.println(TAG + "--->ACTION_DRAG-->"
								+ GLSurfaceView20.this.currentScale);
						if (GLSurfaceView20.this.currentScale > 1.0D) {
							float dtX = paramMotionEvent.getX() - dragPoint.x;
							float dtY = paramMotionEvent.getY() - dragPoint.y;
							dragPoint.set(paramMotionEvent.getX(),
									paramMotionEvent.getY());
							offsetX = (int) (offsetX + dtX);
							// offsetY subtracts dtY because GL viewport y grows upward while touch
							// y grows downward.
							offsetY = (int) (offsetY - dtY);
							// For a picture wider than the view, the offset is held within
							// [-(mTargetX+slack), room left on the right]. Example: view 1000,
							// scaledWidth 2000, mTargetX 0 give slack 1000, so offsetX stays in
							// [-1000, 0]. Hitting either end sets boundRight or boundLeft.
							if (dtX > 0) {
								if (scaledWidth < viewWidth) {
									if ((viewWidth
											- (mTargetX + offsetX + scaledWidth) < 0)) {
										offsetX = (viewWidth - (int) (mTargetX + scaledWidth)) - 0;
									}
								} else {
									int mScaleBitmapW = scaledWidth
											- viewWidth + 0;
									if ((viewWidth + mScaleBitmapW
											- (mTargetX + offsetX + scaledWidth) < 0)) {
										offsetX = (viewWidth + mScaleBitmapW)
												- (int) (mTargetX + scaledWidth);
										boundRight = true;
									} else {
										boundRight = false;
									}
								}
							} else {
								if (scaledWidth < viewWidth) {
									if ((mTargetX - Math.abs(offsetX) < 0)) {
										offsetX = (int) -((mTargetX) - 0);
									}
								} else {
									int mScaleBitmapW = scaledWidth - viewWidth;
									if ((mTargetX + (mScaleBitmapW) - Math
											.abs(offsetX)) < 0) {
										boundLeft = true;
										offsetX = (int) -((mTargetX + mScaleBitmapW));
									} else {
										boundLeft = false;
									}
									System.out.println(TAG
											+ "--->ACTION_LEFT-->"
											+ "mStartX==" + offsetX
											+ "mTargetX-->" + mTargetX
											+ "viewWidth-->" + viewWidth
											+ "mScaleBitmapW - viewWidth->"

											+ mScaleBitmapW);
								}
							}
							// The vertical clamp mirrors the horizontal one: moving down is
							// limited by -(mTargetY+slack), which sets boundTop; moving up is
							// limited so the top edge stays at the view's height plus slack.
							if (dtY > 0) {
								System.out.println(TAG + "--->ACTION_DRAG-->"
										+ "dtY" + dtY);
								if (scaledHeight < viewHeight) {
									if ((mTargetY - Math.abs(offsetY) < 0)) {
										offsetY = (int) -((mTargetY) - 0);
									}
								} else {
									int mScaleBitmapH = scaledHeight
											- viewHeight + 0;
									if ((mTargetY + (mScaleBitmapH)
											- Math.abs(offsetY)) < 0) {
										boundTop = true;
									} else {
										boundTop = false;
									}
									if ((mTargetY + (mScaleBitmapH) - Math
											.abs(offsetY)) < 0) {
										offsetY = (int) -(mTargetY + (mScaleBitmapH));
										System.out.println(TAG
												+ "--->ACTION_DRAG-->"
												+ "mStartY==" + offsetY);
									}
								}
							} else {
								if (scaledHeight < viewHeight) {
									if ((viewHeight
											- (mTargetY + offsetY + scaledHeight) < 0)) {
										offsetY = (viewHeight - (int) (mTargetY + scaledHeight)) - 0;
									}
								} else {
									int mScaleBitmapH = scaledHeight
											- viewHeight + 0;
									Log.i("Drag-->Up", "mTargetY="
											+ mTargetY);
									if ((viewHeight + mScaleBitmapH
											- (mTargetY + offsetY + scaledHeight) < 0)) {
										offsetY = (viewHeight + mScaleBitmapH)
												- (int) (mTargetY + scaledHeight);
									}
									if (viewHeight
											+ mScaleBitmapH
											- (mTargetY + offsetY
													+ scaledHeight) < 0) {
										boundBottom = true;
									} else {
										boundBottom = false;
									}
								}
							}
							// Only the left and right bounds are reported to the listener.
							if (playViewListener != null) {
								playViewListener.onBoundsChanged(
										boundRight, boundLeft);
							}
						}
						if (playViewListener != null) {
							// -1 as the first argument tells the listener this is a drag rather
							// than a pinch.
							playViewListener.onPlayViewTouch(-1,
									GLSurfaceView20.this.currentScale,
									paramView, paramMotionEvent);
						}
					} else if (touchMode == 2 && !stopZoom) {
						// The new scale is the spacing ratio multiplied by preScale, plus
						// scaleLevelAtDown times (maxScale-1). Example: spacing from 200 to 300 px
						// with preScale 1 and level 0 gives 1.5. At level 1 with maxScale 4 it
						// gives 4.5, which applyScale clamps to 4. Spacings of 10 px or less are
						// ignored.
						float fingerScale = getFingerSpacing(paramMotionEvent);
						if (fingerScale > 10f) {
							this.currentScale = (fingerScale / startDistance)
									* preScale
									+ scaleLevelAtDown
									* (maxScale - 1);
							System.out.println("fingerScale:" + this.currentScale
									+ "scaleLevel:" + scaleLevelAtDown + " dist:"
									+ (fingerScale / startDistance)
									+ " preScale:" + preScale);
							this.currentScale = Math.max(this.currentScale,
									GLSurfaceView20.this.minScale);
							applyScale(this.currentScale);
						}
						if (playViewListener != null)
							playViewListener.onPlayViewTouch(this.currentScale,
									GLSurfaceView20.this.currentScale,
									paramView, paramMotionEvent);
					}
					break;
				// Lifting either finger ends the gesture, so a finger still down does not drag
				// until a new ACTION_DOWN.
				case MotionEvent.ACTION_POINTER_UP:
					touchMode = 0;
					if (GLSurfaceView20.this.currentScale <= 1.0) {
						resetScaleInfo();
					}
					break;
				case MotionEvent.ACTION_UP:
					if (playViewListener != null)
						playViewListener.onPlayViewTouch(this.currentScale,
								GLSurfaceView20.this.currentScale, paramView,
								paramMotionEvent);
					touchMode = 0;
					if (GLSurfaceView20.this.currentScale <= 1.0) {
						resetScaleInfo();
					}
					break;

				// Pinch starts only above 10 px spacing, which also keeps startDistance away from
				// a near-zero divisor.
				case MotionEvent.ACTION_POINTER_DOWN:
					startDistance = getFingerSpacing(paramMotionEvent);
					if (startDistance > 10) {
						setMidPoint(pinchCenter, paramMotionEvent);
						touchMode = 2;
					}
					break;
			}
			return true;
		}

		/**
		 * Uses pointers 0 and 1, so callers reach it only on pointer-down or while touchMode is 2,
		 * when two pointers exist.
		 */
		public float getFingerSpacing(MotionEvent paramMotionEvent) {
			float x = paramMotionEvent.getX(0) - paramMotionEvent.getX(1);
			float y = paramMotionEvent.getY(0) - paramMotionEvent.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		public void setMidPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

		/**
		 * The scale is clamped and the scaled size set. The offset then moves by half the video's
		 * growth from preScale to keep the centre steady. Example: preScale 1, scale 1.2,
		 * videoWidth and viewWidth 1280, startPoint.x 0 give a shift of 128 and slack 256, 256-128
		 * is not negative, so offsetX becomes -128. Offsets are only rewritten while they are 0 or
		 * below, unless a bound pins them to the slack.
		 */
		public final void applyScale(float paramFloat) {
			paramFloat = Math.max(Math.min(paramFloat, maxScale), minScale);
			System.out.println("scale:" + paramFloat + "preScale:" + preScale);
			GLSurfaceView20.this.currentScale = paramFloat;
			GLSurfaceView20.this.scaledWidth = (int) (viewWidth
					* GLSurfaceView20.this.currentScale);
			GLSurfaceView20.this.scaledHeight = (int) (viewHeight
					* GLSurfaceView20.this.currentScale);
			float offsetXtmp = (paramFloat - preScale) * videoWidth / 2;
			float offsetYtmp = (paramFloat - preScale) * videoHeight / 2;
			if (GLSurfaceView20.this.currentScale == 1) {
				boundLeft = true;
				boundRight = true;
			} else {
				boundLeft = false;
				boundRight = false;
			}
			if ((GLSurfaceView20.this.currentScale != 1 && (scaledHeight - viewHeight - Math
					.abs(startPoint.y - offsetYtmp)) < 0)) {
				boundTop = true;
			}
			if (GLSurfaceView20.this.currentScale != 1
					&& (scaledWidth - viewWidth - Math.abs(startPoint.x
					- offsetXtmp)) < 0) {
				boundLeft = true;
			}
			if (boundTop) {
				GLSurfaceView20.this.offsetY = -(scaledHeight - viewHeight);
			} else {
				if (GLSurfaceView20.this.offsetY <= 0) {
					GLSurfaceView20.this.offsetY = (int) (startPoint.y - offsetYtmp);
				}
			}
			if (boundLeft) {
				GLSurfaceView20.this.offsetX = -(scaledWidth - viewWidth);
			} else {
				if (GLSurfaceView20.this.offsetX <= 0) {
					GLSurfaceView20.this.offsetX = (int) (startPoint.x - offsetXtmp);
				}
			}
		}
	}

	private float between(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Keeps each translation between -(size*(scaleFactor-1)) and 0. Example: width 1000 at
	 * scaleFactor 2 allows -1000..0.
	 */
	private void adjustPosition() {
		translateX = between(translateX,
				-(selfView.getWidth()) * (scaleFactor - 1), 0);
		translateY = between(translateY,
				-(selfView.getHeight()) * (scaleFactor - 1), 0);
	}

	public float getMaxScale() {
		return maxScale;
	}

	public float getMinScale() {
		return minScale;
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	/**
	 * A positive scaleLevel divides the scale by maxScale*scaleLevel, and the result is centred.
	 * Example: 8 at level 1 with maxScale 4 gives 2, so a 1000 px view gets scaledWidth 2000 and
	 * offsetX -500. It locks the view, as setStopZoom does.
	 */
	public void setScale(float newScale) {
		synchronized (this) {
			System.out.println("setScale:" + newScale);
			if (scaleLevel > 0) {
				newScale = newScale / (maxScale * scaleLevel);
			}
			currentScale = newScale;
			scaledWidth = (int) (newScale * viewWidth);
			scaledHeight = (int) (newScale * viewHeight);
			offsetX = (int) ((viewWidth - scaledWidth) / 2);
			offsetY = (int) ((viewHeight - scaledHeight) / 2);
		}
	}

	public void setScaleOffsetX(float scaleOffsetX) {
		this.scaleOffsetX = scaleOffsetX;
	}

	public void setScaleOffsetY(float scaleOffsetY) {
		this.scaleOffsetY = scaleOffsetY;
	}

	/**
	 * scaledWidth/scaledHeight keep their last values until applyScale, setScale or
	 * onSurfaceChanged sets them again.
	 */
	public void resetScaleInfo() {
		currentScale = 1;
		offsetX = offsetY = 0;
	}

	public void setOnPlayViewTouchListener(
			PlayViewTouchListener paramPlayViewTouchListener) {
		playViewListener = paramPlayViewTouchListener;
	}

	/**
	 * The pinch reads the level again at each ACTION_DOWN; the redraw applies it to the picture
	 * now.
	 */
	public void setScaleLevel(int scaleLevel) {
		this.scaleLevel = scaleLevel;  
		ReDraw();
	}

	public void setGestureListener(OnTouchListener l) {
		this.gestureListener = l;
	}

	/**
	 * The zoom listener set by the constructor stays; a listener set from outside hears every
	 * touch first, through gestureListener.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		if (l instanceof ZoomTouchListener) {
			super.setOnTouchListener(l);
		} else {
			setGestureListener(l);
		}
	}

	/**
	 * The modes are the cases of onDrawByVideoMode; no redraw is requested, so the change shows on
	 * the next requested frame.
	 */
	public void setVideoMode(int paramInt) {
		videoMode = paramInt;
	}

	/**
	 * These sizes are used only outside mode 4, and only when both are positive.
	 */
	public void setVideoSize(int paramInt1, int paramInt2) {
		this.videoSourceWidth = paramInt1;
		this.videoSourceHeight = paramInt2;
	}

	/**
	 * The flips reach native code through SetReverse on each drawn frame.
	 */
	public void setVerticalFlip(boolean paramBoolean) {
		verticalFlip = paramBoolean;
	}

	public void setHorizontalFlip(boolean paramBoolean) {
		horizontalFlip = paramBoolean;
	}

	public void set90DegreeFlip(boolean paramBoolean) {
		flip90Degree = paramBoolean;
	}

	/**
	 * Besides delaying ACTION_DOWN, this also blocks pinch scaling in ACTION_MOVE.
	 */
	public void setStopZoom(boolean stopZoom) {
		synchronized (this) {
			this.stopZoom = stopZoom;
		}
	}
}
