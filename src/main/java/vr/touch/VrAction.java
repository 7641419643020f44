/*
 * One deferred step, run by PtzController on the next accepted touch.
 */
package vr.touch;

public abstract class VrAction {

    public abstract void run();

}
