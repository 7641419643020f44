/*
 * Turns drag and pinch gestures on a video view into PTZ commands sent through FunSDK to the
 * current device. The SDK user id is registered in surfaceCreated and released in
 * surfaceDestroyed, and every command uses it. A touch runs recordTouchStart on down,
 * handleGesture on each move and handleTouchUp on up. These share the start point, the direction
 * code and isCommandSent, so in accurate mode a drag sends one start call, another only when the
 * direction changes, and a release call at the end. In the other mode a whole drag becomes one
 * JSON command on release. Pinches send zoom calls chosen from recent scale factors.
 */
package com.sydevia.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.OPElecPTZControl;

import app.device.AppDataManager;
import app.util.SharedPrefs;
import app.ui.listener.ArrowListener;

import java.util.Queue;

public class MyDirection extends SurfaceView implements SurfaceHolder.Callback, IFunSDKResult, ScaleGestureDetector.OnScaleGestureListener {


    public int loginId;
    public int ptzDirection;

    /**
     * Static accessors let other classes read the SDK user id and the direction code and set the
     * sent flag. setCommandSent returns the value it stored.
     */
    public static int getUserId (MyDirection m) {
        return m.loginId;
    }
    public static int getPtzDirection (MyDirection m) {
        return m.ptzDirection;
    }
    public static boolean setCommandSent (MyDirection m, boolean sent) {
        m.isCommandSent = sent;
        return sent;
    }
    public boolean ptzDisabled;
    /**
     * Must be assigned before pinches reach onScale, which dereferences it. When the queue has a
     * capacity, setScaleQueue drops the oldest factor once offer fails.
     */
    public Queue<Float> scaleQueue;
    public int viewHeight;
    public int viewWidth;

    /**
     * The touch-down point that handleGesture measures from. The volume and brightness branches
     * move downY forward after a clamped step.
     */
    public float downX, downY;
    /**
     * The base that adjustBrightness adds drag fractions to, kept within [0, maxBrightness].
     */
    public float brightnessLevel = 0.5f;
    public float maxBrightness;
    public AudioManager audioManager;
    public int volume;
    public int maxVolume;
    public ArrowListener ptzListener;
    public WindowManager.LayoutParams windowParams;
    public Window window;
    /**
     * Stores the accurate flag of the most recent move. handleTouchUp reads it to choose the JSON
     * command path.
     */
    public boolean fromGesture = true;
    /**
     * The last direction code sent during a drag. A move in a different direction resends while
     * the first call is still active.
     */
    public int lastDirection = -1;

    /**
     * True from the first PTZ call of a gesture until the release call runs.
     */
    public boolean isCommandSent = false;
    public long lastTouchTime;

    /**
     * The Handler is bound to the looper of the thread that builds the view. pendingStop is the
     * queued release call, and the next touch-down cancels it.
     */
    private final Handler stopHandler = new Handler();
    private Runnable pendingStop;

    /**
     * The down point used by sendPtzCommand. Only recordTouchStart sets it.
     */
    public float lastX;
    public float lastY;

    /**
     * Created lazily and reused. ptzJson holds ptzControl itself, so setters called on ptzControl
     * show up in the next toJSONString.
     */
    public OPElecPTZControl ptzControl;
    public JSONObject ptzJson;

    /**
     * About 2.747 for 70 degrees and 0.364 for 20 degrees. A ratio |dy|/|dx| below MIN_RADIO
     * counts as horizontal, above MAX_RADIO as vertical, and in between as diagonal.
     */
    public final double MAX_RADIO = Math.tan(Math.toRadians(70)); //角度阈值
    public final double MIN_RADIO = Math.tan(Math.toRadians(20)); //角度阈值

    public MyDirection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDirection(Context context) {
        super(context);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Registers this view as the SDK result receiver. The returned id is passed to every
        // DevPTZControl and DevCmdGeneral call.
        loginId = FunSDK.RegUser(this);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // adjustVolume and adjustBrightness scale drag distance by this height and do nothing
        // while it is 0.
        viewHeight = getHeight();
        viewWidth = getWidth();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        FunSDK.UnRegUser(loginId);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // SDK results are received but ignored.
        return 0;
    }


    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        //return false 结束事件
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        Log.d("QQ","EEEEEQ");
        // While the queue holds five or fewer factors, each pinch step sends a call from the
        // current factor alone: 9 when it is at least 1, otherwise 8, with speed argument 80. Once
        // the queue holds more, setScaleQueue decides by majority.
        if(scaleQueue.size()<=5){
            scaleQueue.offer(detector.getScaleFactor());
            if(detector.getScaleFactor()>=1.0f){
                ptzDirection = 9;
            }else{
                ptzDirection = 8;
            }
            FunSDK.DevPTZControl(loginId, AppDataManager.getInstance().currentDevId, 0, ptzDirection, 0, 80, 0);
            isCommandSent = true;
            Log.e("View","onScale");
        }else{
            setScaleQueue(detector.getScaleFactor());
        }

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }




    /**
     * Sends the majority direction of the queued factors. With 1.1, 1.2, 1.05, 0.9, 1.3, 0.95,
     * zoomBig is 4, which is more than 6 / 2 = 3, so 9 is chosen. A 3-3 tie changes neither
     * branch, so the previous ptzDirection is sent again.
     */
    private void setScaleQueue(float value){

        // For a full bounded queue, offer fails. The head is then removed so the new factor fits.
        if(!scaleQueue.offer(value)){
            scaleQueue.poll();
            scaleQueue.offer(value);
        }
        int zoomBig=0;
        int zoomSmall=0;
        for(Float f : scaleQueue){
            if(f>=1.0f){
                zoomBig++;
            }else{
                zoomSmall++;
            }
        }

        if(zoomBig>scaleQueue.size()/2){
            ptzDirection = 9;
        }else if(zoomSmall>scaleQueue.size()/2){
            ptzDirection = 8;
        }
        FunSDK.DevPTZControl(loginId, AppDataManager.getInstance().currentDevId, 0, ptzDirection, 0, 80, 0);
        isCommandSent = true;
        Log.e("View","setScaleQueue");
    }




    public void setVideoScale(int fScale) {
    }

    public void setDisablePTZ(boolean isDisabledPTZ) {
        ptzDisabled = isDisabledPTZ;
    }


    /**
     * handleGesture sets this to 1 before its switch, and handleTouchUp resets it to 0.
     */
    public int touchMode = 0;// 控制模式，0表示默认状态,1表示云台控制,2表示为调节音量，3表示为调节亮度

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ptzDisabled) {
            return super.onTouchEvent(event);
        }
        if (event.getPointerCount() >= 2) {
            return super.onTouchEvent(event);
        }
        Log.i("MyDirection", "Mydirection---->" + event.getPointerCount() + "event-->" + event.getAction());
        return super.onTouchEvent(event);
    }

    /**
     * Cancels a release call still queued from the previous touch. isCommandSent then stays true,
     * so the next move sends only if its direction differs from lastDirection. The point and time
     * recorded here feed handleGesture, sendPtzCommand and isRecentTouch.
     */
    public void recordTouchStart(boolean fromGesture, float x, float y) {
        if (pendingStop != null) {
            stopHandler.removeCallbacks(pendingStop);
            pendingStop = null;
        }
        downX = x;
        downY = y;

        lastX = x;
        lastY = y;
        lastTouchTime = System.currentTimeMillis();
    }

    /**
     * Moves under 50 px on both axes from the down point are ignored. Larger ones are classed by
     * quadrant and by steepness radio = dy/dx.
     */
    public void handleGesture(boolean fromGesture, float x, float y, boolean accurate) {
        this.fromGesture = accurate;

        float diffX = Math.abs(x - downX);
        float diffY = Math.abs(y - downY);
        float radio = diffY / diffX;
        if (diffY < 50 && diffX < 50)
            return;

        // Steep moves (radio > 1.5) give code 0 going down and 1 going up. Flatter moves give 3
        // going right and 2 going left. From (100,100) to (160,130), dx is 60 and dy 30, so radio
        // is 0.5 and the code is 3 with listener offset 1. When x equals downX no branch matches
        // and ptzDirection keeps its earlier value.
        if (y > downY && x > downX) {
            if (radio > 1.5) {
                ptzDirection = 0;
                if (ptzListener != null)
                    ptzListener.setOffset(0);
            } else {
                ptzDirection = 3;
                if (ptzListener != null)
                    ptzListener.setOffset(1);
            }

        } else if (y > downY && x < downX) {
            if (radio > 1.5) {
                ptzDirection = 0;
                if (ptzListener != null)
                    ptzListener.setOffset(0);
            } else {
                ptzDirection = 2;
                if (ptzListener != null)
                    ptzListener.setOffset(3);
            }

        } else if (y < downY && x < downX) {
            if (radio > 1.5) {
                ptzDirection = 1;
                if (ptzListener != null)
                    ptzListener.setOffset(2);
            } else {
                ptzDirection = 2;
                if (ptzListener != null)
                    ptzListener.setOffset(3);
            }

        } else if (y < downY && x > downX) {
            if (radio > 1.5) {
                ptzDirection = 1;
                if (ptzListener != null)
                    ptzListener.setOffset(2);
            } else {
                ptzDirection = 3;
                if (ptzListener != null)
                    ptzListener.setOffset(1);
            }
        }
        System.out.println("mPTZDirection:" + ptzDirection);


        touchMode = 1;
        switch (touchMode) {
            case 1:
                if (accurate) {
                    // The per-device speed setting defaults to 1 and maps 0, 1, 2 to multipliers
                    // 0.5, 1, 2. Any other value leaves s at 0.
                    int speed = SharedPrefs.getInstance(getContext().getApplicationContext()).getInt("turn_around_speed" + AppDataManager.getInstance().currentDevId, 1);
                    double s = 0;
                    if (speed == 0) {
                        s = 0.5;// 慢
                    } else if (speed == 1) {
                        s = 1;// 中
                    } else if (speed == 2) {
                        s = 2;// 快
                    }

                    // fromGesture here is the parameter, which shadows the field assigned above.
                    // The first qualifying move sends and marks the call as sent, and later moves
                    // send only on a change of direction.
                    if (fromGesture && !isCommandSent) {
                        setDirection(ptzDirection);
                        // Codes 2 and 3 use s*4 and the others s*2. At the middle setting that
                        // gives 4 and 2, and at the slow setting 2 and 1.
                        if( ptzDirection  == 3 ||  ptzDirection  == 2 ) {
                            FunSDK.DevPTZControl(loginId, AppDataManager.getInstance().currentDevId, 0, ptzDirection, 0, (int)(s*4), 0);
                        }else {
                            FunSDK.DevPTZControl(loginId, AppDataManager.getInstance().currentDevId, 0, ptzDirection, 0, (int)(s*2), 0);

                        }
                        isCommandSent = true;
                        lastDirection = ptzDirection;
                    } else if (fromGesture && ptzDirection != lastDirection) {
                        if( ptzDirection  == 3 ||  ptzDirection  == 2 ) {
                            FunSDK.DevPTZControl(loginId, AppDataManager.getInstance().currentDevId, 0, ptzDirection, 0, (int)(s*4), 0);
                        }else {
                            FunSDK.DevPTZControl(loginId, AppDataManager.getInstance().currentDevId, 0, ptzDirection, 0, (int)(s*2), 0);

                        }
                        lastDirection = ptzDirection;
                    }
                }
                break;
            case 2:
                if (adjustVolume(downY - y)) {
                    downY = y;
                }
                break;
            case 3:
                if (adjustBrightness(downY - y)) {
                    downY = y;
                }
                break;
            default:
                if (ptzDirection == 1 || ptzDirection == 0) {
                    if (x <= viewWidth / 6) {// 亮度调节
                        touchMode = 3;
                        return;
                    } else if (x >= viewWidth * 5 / 6) {// 声音调节
                        touchMode = 2;
                        return;
                    }
                }
                touchMode = 1;
                break;
        }


    }

    /**
     * If a call is active, sends the same direction with fifth argument 1 and speed 4, then clears
     * the direction and the sent flag. This happens 800 ms later when the down was under 500 ms
     * ago, and at once otherwise.
     */
    public void handleTouchUp(boolean fromGesture, float x, float y) {

        float diffX = Math.abs(x - downX);
        float diffY = Math.abs(y - downY);

        if (fromGesture && isCommandSent) {
            if (ptzDirection != 0) {
            }

            if (isRecentTouch()) {
                // The runnable reads ptzDirection when it runs, not when it is queued. A
                // touch-down inside the 800 ms cancels it.
                stopHandler.postDelayed(pendingStop = new Runnable() {
                    @Override
                    public void run() {
                        FunSDK.DevPTZControl(loginId, AppDataManager.getInstance().currentDevId, 0,
                                ptzDirection, 1, 4, 0);
                        setDirection(-1);
                        isCommandSent = false;
                        pendingStop = null;
                    }
                }, 800);
            } else {
                FunSDK.DevPTZControl(loginId, AppDataManager.getInstance().currentDevId, 0,
                        ptzDirection, 1, 4, 0);
                setDirection(-1);
                isCommandSent = false;
            }
        }
        touchMode = 0;

        // Uses the field, the accurate flag from the last move. When that flag is false, the whole
        // drag is sent as one JSON command.
        if (!this.fromGesture) {
            sendPtzCommand(x, y, this.fromGesture);
        }
    }

    /**
     * True when the last down was under 500 ms ago. For example, down at 1000 and up at 1400 gives
     * 1500 > 1400, so true.
     */
    public final boolean isRecentTouch() {
        long now = System.currentTimeMillis();
        long touchTime = this.lastTouchTime;
        return 500L + touchTime > now;
    }


    /**
     * 声音大小控制
     */
    public final boolean adjustVolume(float orientationY) {
        boolean ret = false;
        if (viewHeight <= 0)
            return ret;

        // Converts the drag into volume steps by fraction of view height, truncated toward zero.
        // maxVolume 15, height 1000 and a 200 px drag give 3. volume itself is updated only when
        // the result is clamped, and only then does the method return true.
        int mul = (int) (maxVolume * (orientationY / viewHeight));
        int tmp = volume + mul;
        if (tmp > maxVolume) {
            volume = maxVolume;
            ret = true;
            tmp = maxVolume;
        } else if (tmp < 0) {
            ret = true;
            volume = 0;
            tmp = 0;
        } else {
            tmp = volume + mul;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, tmp, 0);
        return ret;
    }

    /**
     * 调节亮度
     */
    public final boolean adjustBrightness(float orientationY) {
        boolean ret = false;
        if (viewHeight <= 0)
            return ret;
        float tmp = 0.0f;
        // Adds the drag as a fraction of view height. A 250 px drag over 1000 px raises 0.5 to
        // 0.75, and the result is clamped to [0, maxBrightness]. brightnessLevel changes and true
        // is returned only when clamping happened.
        float mul = (orientationY / viewHeight);
        tmp = brightnessLevel + mul;
        if (tmp > maxBrightness) {
            brightnessLevel = maxBrightness;
            ret = true;
            tmp = maxBrightness;
        } else if (tmp < 0) {
            ret = true;
            brightnessLevel = 0;
            tmp = 0;
        } else {
            tmp = brightnessLevel + mul;
        }
        windowParams.screenBrightness = tmp;
        window.setAttributes(windowParams);

        return ret;
    }


    public final void sendPtzCommand(float x, float y, boolean fromGesture) {
        // Built on first use. The control object is stored by reference in the JSON map.
        if (ptzControl == null || ptzJson == null) {
            ptzControl = new OPElecPTZControl();
            ptzJson = new JSONObject();
            ptzJson.put("Name", "OPElecPTZControl");
            ptzJson.put("SessionID", "0x0000000001");
            ptzJson.put("OPElecPTZControl", ptzControl);
        }
        // Measures the whole drag from the down point. When x equals lastX the ratio is infinite,
        // or NaN if y is equal too, so the vertical branch is taken. If y is also unchanged,
        // neither vertical case runs and ptzControl keeps its earlier values.
        float radio = Math.abs((y - lastY)) / Math.abs((x - lastX));
        Log.i("ptz------","  radio : " + radio + "   MAX_RADIO : " + MAX_RADIO + "  MIN_RADIO  : " + MIN_RADIO);
        // Offsets are stored as positive pixel magnitudes, and the command name carries the
        // direction. From (100,100) to (200,150), radio is 0.5, which lies between 0.364 and
        // 2.747, so this gives DirectionRightDown with pixels 100 and 50.
        if (x > lastX && radio < MAX_RADIO) {
            if (y > lastY && radio < MAX_RADIO && radio > MIN_RADIO) {
                //右下
                ptzControl.setCommand(ArrowView.Direction.DirectionRightDown.name());
                ptzControl.getParameter().getPOINT().setPixelsX((int) (x - lastX));
                ptzControl.getParameter().getPOINT().setPixelsY((int) (y - lastY));
                ptzControl.getParameter().setStep(4);
                if (ptzListener != null) {
                    ptzListener.setOnArrowClick(ArrowView.Direction.DirectionRightDown);
                }
            } else if (y < lastY && radio < MAX_RADIO && radio > MIN_RADIO) {
                //右上
                ptzControl.setCommand(ArrowView.Direction.DirectionRightUp.name());
                ptzControl.getParameter().getPOINT().setPixelsX((int) (x - lastX));
                ptzControl.getParameter().getPOINT().setPixelsY((int) (lastY - y));
                ptzControl.getParameter().setStep(4);
                if (ptzListener != null) {
                    ptzListener.setOnArrowClick(ArrowView.Direction.DirectionRightUp);
                }
            } else {
                //右
                ptzControl.setCommand(ArrowView.Direction.DirectionRight.name());
                ptzControl.getParameter().getPOINT().setPixelsX((int) (x - lastX));
                ptzControl.getParameter().getPOINT().setPixelsY(0);
                ptzControl.getParameter().setStep(4);
                if (ptzListener != null) {
                    ptzListener.setOnArrowClick(ArrowView.Direction.DirectionRight);
                }
            }
        } else if (x < lastX && radio < MAX_RADIO) {
            if (y > lastY && radio < MAX_RADIO && radio > MIN_RADIO) {
                //左下
                ptzControl.setCommand(ArrowView.Direction.DirectionLeftDown.name());
                ptzControl.getParameter().getPOINT().setPixelsX((int) (lastX - x));
                ptzControl.getParameter().getPOINT().setPixelsY((int) (y - lastY));
                ptzControl.getParameter().setStep(4);
                if (ptzListener != null) {
                    ptzListener.setOnArrowClick(ArrowView.Direction.DirectionLeftDown);
                }
            } else if (y < lastY && radio < MAX_RADIO && radio > MIN_RADIO) {
                //左上
                ptzControl.setCommand(ArrowView.Direction.DirectionLeftUp.name());
                ptzControl.getParameter().getPOINT().setPixelsX((int) (lastX - x));
                ptzControl.getParameter().getPOINT().setPixelsY((int) (lastY - y));
                ptzControl.getParameter().setStep(4);
                if (ptzListener != null) {
                    ptzListener.setOnArrowClick(ArrowView.Direction.DirectionLeftUp);
                }
            } else {
                //左
                ptzControl.setCommand(ArrowView.Direction.DirectionLeft.name());
                ptzControl.getParameter().getPOINT().setPixelsX((int) (lastX - x));
                ptzControl.getParameter().getPOINT().setPixelsY(0);
                ptzControl.getParameter().setStep(4);
                if (ptzListener != null) {
                    ptzListener.setOnArrowClick(ArrowView.Direction.DirectionLeft);
                }
            }
        } else {
            if (y > lastY) {
                //下
                ptzControl.setCommand(ArrowView.Direction.DirectionDown.name());
                ptzControl.getParameter().getPOINT().setPixelsX(0);
                ptzControl.getParameter().getPOINT().setPixelsY((int) (y - lastY));
                ptzControl.getParameter().setStep(4);
                if (ptzListener != null) {
                    ptzListener.setOnArrowClick(ArrowView.Direction.DirectionDown);
                }
            } else if (y < lastY) {
                //上
                ptzControl.setCommand(ArrowView.Direction.DirectionUp.name());
                ptzControl.getParameter().getPOINT().setPixelsX(0);
                ptzControl.getParameter().getPOINT().setPixelsY((int) (lastY - y));
                ptzControl.getParameter().setStep(4);
                if (ptzListener != null) {
                    ptzListener.setOnArrowClick(ArrowView.Direction.DirectionUp);
                }
            }
        }

        String json = ptzJson.toJSONString();
        Log.i("ptz------", "json  :  " + json);
        // The serialized request is sent as raw bytes under the OPElecPTZControl name.
        FunSDK.DevCmdGeneral(loginId, AppDataManager.getInstance().currentDevId,
                1402, "OPElecPTZControl", 0, 5000, json.getBytes(), -1, 0);

    }

    /**
     * Called with a direction code when a drag starts and with -1 after the release call. It does
     * nothing in this class.
     */
    public void setDirection(int direction) {

    }

    /**
     * The listener gets numeric offsets from handleGesture and arrow directions from
     * sendPtzCommand.
     */
    public void setPtzControlListener(ArrowListener listener) {
        this.ptzListener = listener;
    }


}
