/*
 * Mutable holder for one access-control decision: an action, the package, view and app names, and
 * a flag for whether the action is for a view. Callers fill it field by field through the setters.
 * equals, hashCode and toString all use the same five fields, so two holders filled alike compare
 * equal and print alike.
 */
package accesscontrol;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class AccessControlData {
   private ActionType action;
   private String packageName;
   private String viewName;
   private String appName;
   /**
    * Flag for whether the action is for a view. It is read and written through getActionForView
    * and setActionForView, not through an is-prefixed accessor.
    */
   private boolean isActionForView;

   public final ActionType getAction() {
      return this.action;
   }

   public final String getAppName() {
      return this.appName;
   }

   public final String getPackageName() {
      return this.packageName;
   }

   public final String getViewName() {
      return this.viewName;
   }

   public final boolean getActionForView() {
      return this.isActionForView;
   }

   /**
    * Equality needs all five fields to match: the flag, the action and the three names.
    */
   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         boolean result;
         AccessControlData that;
         check: {
            // Requires exactly the same runtime class, so null and objects of any other type give
            // false.
            if (other != null && Intrinsics.areEqual(AccessControlData.class, other.getClass())) {
               that = (AccessControlData)other;
               // The three names are compared with Intrinsics.areEqual, which treats two nulls as
               // equal. action is compared by reference with ==.
               if (this.isActionForView == that.isActionForView && this.action == that.action && Intrinsics.areEqual(this.packageName, that.packageName) && Intrinsics.areEqual(this.viewName, that.viewName) && Intrinsics.areEqual(this.appName, that.appName)) {
                  result = true;
                  break check;
               }
            }

            result = false;
         }

         return result;
      }
   }

   public final void setAction(ActionType action) {
      this.action = action;
   }

   public final void setActionForView(boolean actionForView) {
      this.isActionForView = actionForView;
   }

   public final void setAppName(String appName) {
      this.appName = appName;
   }

   @Override
   public int hashCode() {
      // Hashes the same five fields that equals compares, so equal instances get equal hash codes.
      // Objects.hash accepts null fields.
      return Objects.hash(new Object[]{this.action, this.packageName, this.viewName, this.appName, this.isActionForView});
   }

   public final void setPackageName(String packageName) {
      this.packageName = packageName;
   }

   public final void setViewName(String viewName) {
      this.viewName = viewName;
   }

   @Override
   public String toString() {
      return "AccessControlData [action=" + this.action + ", packageName=" + this.packageName + ", viewName=" + this.viewName + ", appName=" + this.appName + ", isActionForView=" + this.isActionForView + ']';
   }
}
