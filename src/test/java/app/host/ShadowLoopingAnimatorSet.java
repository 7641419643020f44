package app.host;

import android.animation.AnimatorSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric ends an animator at once, so LoadingDialog's animation, which starts its next step
 * when a step ends, would loop without letting the clock move. Under the tests animator sets
 * don't run; nothing but the picture depends on them.
 */
@Implements(AnimatorSet.class)
public class ShadowLoopingAnimatorSet {

    @Implementation
    protected void start() {
    }
}
