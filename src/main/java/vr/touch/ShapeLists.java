/*
 * Static shape-id lists that ShapeTouchController steps through on double tap. The static block
 * fills them once, when the class loads, based on useFullList; changing that flag later does not
 * rebuild them.
 */
package vr.touch;

import java.util.ArrayList;

public class ShapeLists {

  public static boolean useFullList = true;

  /**
   * Filled only when useFullList is true at load. Otherwise it stays empty, and the locked cycle
   * then leaves the shape unchanged.
   */
  public static final ArrayList<Integer> lockedShapes = new ArrayList<Integer>(5);

  public static ArrayList<Integer> primaryShapes;
  public static ArrayList<Integer> secondaryShapes;

  static {
    if(useFullList) {
      lockedShapes.add(0);
      lockedShapes.add(5);
      lockedShapes.add(8);
      lockedShapes.add(2);
      lockedShapes.add(6);

      primaryShapes = new ArrayList<Integer>(7);
      primaryShapes.add(0);
      primaryShapes.add(8);
      primaryShapes.add(9);
      primaryShapes.add(2);
      primaryShapes.add(3);
      primaryShapes.add(7);
      primaryShapes.add(6);

      secondaryShapes = new ArrayList<Integer>(5);
      secondaryShapes.add(0);
      secondaryShapes.add(5);
      secondaryShapes.add(8);
      secondaryShapes.add(2);
      secondaryShapes.add(6);
    }
    else {
      primaryShapes = new ArrayList<Integer>(7);
      primaryShapes.add(0);
      primaryShapes.add(5);
      primaryShapes.add(1);
      primaryShapes.add(2);
      primaryShapes.add(3);
      primaryShapes.add(7);
      primaryShapes.add(6);

      secondaryShapes = new ArrayList<Integer>(2);
      secondaryShapes.add(0);
      secondaryShapes.add(5);
    }
  }


}
