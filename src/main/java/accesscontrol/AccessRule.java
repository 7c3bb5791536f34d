/*
 * Mutable rule record pairing an action with a package name, an int owner type code and an enabled
 * flag, each with a getter and a setter.
 */
package accesscontrol;

public final class AccessRule {
   private ActionType action;
   private String packageName;
   /**
    * Stored as a raw int; setOwnerType accepts any value without checking it.
    */
   private int ownerType;
   /**
    * Stays false until setEnabled(true) is called, since no constructor sets it.
    */
   private boolean enabled;

   public final ActionType getAction() {
      return this.action;
   }

   public final String getPackageName() {
      return this.packageName;
   }

   public final int getOwnerType() {
      return this.ownerType;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final void setAction(ActionType action) {
      this.action = action;
   }

   public final void setPackageName(String packageName) {
      this.packageName = packageName;
   }

   public final void setOwnerType(int ownerType) {
      this.ownerType = ownerType;
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }
}
