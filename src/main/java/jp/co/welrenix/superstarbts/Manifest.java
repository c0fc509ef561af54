/*
 * Exposes the app's C2D_MESSAGE permission name as Manifest.permission.C2D_MESSAGE.
 */
package jp.co.welrenix.superstarbts;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "jp.co.welrenix.superstarbts.permission.C2D_MESSAGE";
  }
}
