/*
 * Turns a stream of face detection results into an enrollment progress total and stores the
 * captured face feature once that total reaches 100. onFaceResult asks computeProgress for a step
 * size, then updateProgress either re-reports the current total (step zero) or animates the
 * progress bar by that step. The shared progress field only grows when an animation ends, and that
 * end callback triggers saveFeature. The first usable result sets the reference feature that later
 * results are compared against. saveFeature writes it under the logged-in user id and tells the
 * listener.
 */
package face.feature.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;

import app.device.AppDataManager;
import app.util.SharedPrefs;
import app.face.model.FaceFeature;
import app.face.util.FeatureDatabase;
import com.xm.linke.face.FaceDetector;
import com.xm.linke.face.detect.widget.FeatureExtractProgressBar;

public class FeatureProxy {

    /**
     * Running total, advanced only in the animation end callback; the last step is not capped,
     * e.g. 90 + 45 ends at 135.
     */
    public float  progress = 0.0f;
    /**
     * Reference feature from the first status-0 result; null until then. Later results are scored
     * against it, and saveFeature writes it.
     */
    public float [] feature;
    public Context context;
    public FeatureExtractProgressBar progressBar;
    public FeatureProxyListener listener;

    /**
     * Only decides whether onFaceMatched is called for a matching result; the step size is the
     * same either way.
     */
    public boolean enabled;

    public FeatureProxy(Context context, FeatureExtractProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    public final void onFaceLost(){
    }

    public final void onFaceMatched(){
    }

    public final void notifyListener(float progress) {
        if(listener != null){
            listener.onProgressChanged(progress);
        }
    }

    public void setListener(FeatureProxyListener listener){
        this.listener = listener;
    }

    /**
     * Returns the step to add, not a new total. For example, the first hit gives 50, then a later
     * hit scoring 0.8 gives 40 (total 90), and one scoring 0.9 gives 45 (total 135, which saves).
     */
    private float computeProgress(FaceFeature result){
        // The first captured feature counts as half of the progress
        float resultProgress = 50.0f;
        if(result != null){
            int status = result.detectResult;
            switch (status){
                //检测到人脸
                case 0:
                    if(feature == null){
                        feature = result.featureId;
                    }else{
                        float score = FaceDetector.faceSimilarityScore(feature, result.featureId);
                        // A score under 0.6 is treated as a different face: the step is zero and
                        // the stored reference stays as it was.
                        if(score <  0.6f){
                            onFaceLost();
                            resultProgress = 0.0f;
                            break;
                        }
                        if(enabled){
                            onFaceMatched();
                        }
                        resultProgress = score * 50;//50%
                    }
                    break;
                //人脸丢失
                case -4:
                    resultProgress = 0.0f;
                    onFaceLost();
                    break;
                // Any other detector status, and a null result below, also give a zero step.
                default:
                    resultProgress = 0.0f;
                    break;
            }
        }else{
            resultProgress = 0.0f;
        }
        return resultProgress;
    }

    public void onFaceResult(FaceFeature result) {
        float progress = computeProgress(result);
        updateProgress(progress);
    }

    /**
     * A zero step never resets the total; the listener just receives the unchanged value again,
     * with no animation.
     */
    public final void updateProgress(float targetProgress) {
        if(targetProgress == 0.0f){
            notifyListener(progress);
        }
        else{
            animateProgress(targetProgress);
        }
    }

    /**
     * The bar is drawn at progress plus the animated value on each frame, so it moves from the
     * current total toward total + max over 500 ms. If several animations overlap, each reads the
     * field as it is at that moment.
     */
    public final void animateProgress(final float max) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0, max);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                progressBar.setProgress(progress + value);
            }
        });
        animator.setDuration(500);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once 100 is reached, animations that end later neither add to the total nor save
                // again.
                if (progress >= 100){
                    return;
                }
                progress += max;
                notifyListener(progress);
                if (progress >= 100){
                    saveFeature();
                }
            }
        });
    }

    /**
     * The user id comes from preferences for login types 1 and 5; any other type leaves it null. A
     * failing save is caught and only logged, and the listener is told either way.
     */
    public final void saveFeature() {
        int loginType = AppDataManager.getInstance().getLoginType(context);
        String uid = null;
        if(loginType == 1){
            uid = SharedPrefs.getInstance(context).getString("user_username","");
        }else if(loginType == 5){
            uid = SharedPrefs.getInstance(context).getString("user_sys_username_wechat","");
        }

        boolean ret = false;
        try {
            ret = FeatureDatabase.saveFeature(uid, feature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("feature proxy", "write feature " + ret);
        if(listener != null){
            listener.onFeatureSaved(feature);
        }
    }

    public interface  FeatureProxyListener{
        void onProgressChanged(float progress);
        void onFeatureSaved(float[] feature);
    }
}
