/*
 * Exposes a single angle getter; holds no state of its own.
 */
package vr.touch;

public class Tracker {

  public double getAngle() {
    throw null;
  }
}
