package app.host;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * Process.killProcess on the app's own process, which under the tests is the test's JVM: the end of
 * the process is thrown as Ended, so the caller's next lines (System.exit) are not reached.
 */
@Implements(Process.class)
public class ShadowEndedProcess extends ShadowProcess {
    public static class Ended extends RuntimeException {
    }

    @Implementation
    protected static void killProcess(int pid) {
        throw new Ended();
    }
}
