/*
 * Holds a permission request, a description and a label for one row, and supplies static helpers,
 * through a shared BindingHelper, that put a description and permission icons onto a TextView.
 */
package app.assist.viewmodel;

import app.base.BaseViewModel;
import permission.PermissionRequest;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Application;
import android.widget.TextView;

import androidx.databinding.ObservableField;

public final class PermissionBindingViewModel extends BaseViewModel {
   private PermissionRequest permission;
   private String description;
   private ObservableField<String> label;
   public static final BindingHelper binder = new BindingHelper((DefaultConstructorMarker)null);

   protected PermissionBindingViewModel() {
      // Unlike the other view models in this package, no Application is passed up; the base class
      // receives null.
      super((Application)null);
   }

   public static final void bindDescription(TextView view, String desc) {
      binder.setDescription(view, desc);
   }

   public static final void bindPermission(TextView view, PermissionRequest permission) {
      binder.setPermissionIcons(view, permission);
   }

   public final PermissionRequest getPermission() {
      return this.permission;
   }

   public final String getDescription() {
      return this.description;
   }

   public final ObservableField<String> getLabel() {
      return this.label;
   }

   public static final class BindingHelper {
      private BindingHelper() {
      }

      public BindingHelper(DefaultConstructorMarker marker) {
         this();
      }

      public final void setDescription(TextView view, String description) {
         Intrinsics.checkNotNullParameter(view, "view");
         Intrinsics.checkNotNullParameter(description, "description");
         // Sets only the accessibility content description; the visible text of the view is left
         // unchanged.
         view.setContentDescription(description);
      }

      public final void setPermissionIcons(TextView view, PermissionRequest permissionData) {
         Intrinsics.checkNotNullParameter(view, "view");
         Intrinsics.checkNotNullParameter(permissionData, "permissionData");
         // Puts the required permission's drawable on the left and the status indicator on the
         // right at their intrinsic sizes; 0 for top and bottom means no drawable there, and any
         // compound drawables set earlier are replaced.
         view.setCompoundDrawablesWithIntrinsicBounds(permissionData.getRequiredPermission().getDrawableResId(), 0, permissionData.getStatus().getIndicatorResource(), 0);
      }
   }
}
