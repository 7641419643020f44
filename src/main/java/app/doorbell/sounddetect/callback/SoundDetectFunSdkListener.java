/*
 * Lets a sound-detection presenter receive FunSDK result messages through a single listener type.
 */
package app.doorbell.sounddetect.callback;

import com.lib.IFunSDKResult;

public interface SoundDetectFunSdkListener extends IFunSDKResult {
}
