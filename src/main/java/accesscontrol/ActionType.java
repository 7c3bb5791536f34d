package accesscontrol;

/**
 * What the security policy says of an app or a screen: listed white, grey or black (for this app's
 * own screens MY_APP_WHITE / MY_APP_BLACK), or not listed.
 */
public enum ActionType {
   WHITE_LIST,
   GREY_LIST,
   BLACK_LIST,
   MY_APP_WHITE,
   MY_APP_BLACK,
   ACTION_NONE;

   /** A listed action is weighed again before a paused stream resumes. */
   public final boolean needsAccessCheck() {
      return this != ACTION_NONE;
   }
}
