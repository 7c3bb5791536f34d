/*
 * Mutable request record carrying an action, an owner type code, a package name and a view name.
 * Only action and owner type have getters.
 */
package accesscontrol;

public final class AccessControlRequest {
   private ActionType action;
   /**
    * Raw int code with no range check on set. AccessOwner.Companion.fromValue can turn it into an
    * owner constant.
    */
   private int ownerType;
   private String packageName;
   private String viewName;

   public final ActionType getAction() {
      return this.action;
   }

   public final int getOwnerType() {
      return this.ownerType;
   }

   public final void setViewName(String viewName) {
      this.viewName = viewName;
   }

   public final void setAction(ActionType action) {
      this.action = action;
   }

   public final void setOwnerType(int ownerType) {
      this.ownerType = ownerType;
   }

   public final void setPackageName(String packageName) {
      this.packageName = packageName;
   }
}
