/*
 * Flag source whose check always reports disabled.
 */
package app.flags;

final class DefaultFlags {

  public static boolean isEnabled() {
    return false;
  }
}
