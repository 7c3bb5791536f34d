/*
 * A RecyclerView list adapter for audit session events. ListAdapter diffs each submitted list
 * against the current one on a background thread using the shared callback below, then dispatches
 * only the changes. Every row is inflated from one layout into an AuditEventViewHolder that
 * carries the click listener given at construction, and binding hands the event at that position
 * to the holder.
 */
package app.remote.ui;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lannotia.core.dao.AuditSessionEventData;

import org.jetbrains.annotations.NotNull;

public final class ToolAdapter2 extends ListAdapter<AuditSessionEventData, RecyclerView.ViewHolder> {
   @NotNull
   public static final ToolAdapter2.Companion Companion = new ToolAdapter2.Companion((DefaultConstructorMarker)null);
   @NotNull
   private final AuditEventClickListener listener;
   /**
    * Shared by all instances. Item identity is decided by status alone, while contents are compared
    * with equals, so an event replaced by a different or changed one with the same status is
    * rebound.
    */
   @NotNull
   private static final DiffUtil.ItemCallback<AuditSessionEventData> diffCallback = new DiffUtil.ItemCallback<AuditSessionEventData>() {
      // For example, an old event and a new event that both have status 1 count as the same item,
      // so the row is updated in place instead of being removed and inserted.
      public boolean areItemsTheSame(@NotNull AuditSessionEventData oldItem, @NotNull AuditSessionEventData newItem) {
         Intrinsics.checkNotNullParameter(oldItem, "oldItem");
         Intrinsics.checkNotNullParameter(newItem, "newItem");
         return oldItem.getStatus() == newItem.getStatus();
      }

      public boolean areContentsTheSame(@NotNull AuditSessionEventData oldItem, @NotNull AuditSessionEventData newItem) {
         Intrinsics.checkNotNullParameter(oldItem, "oldItem");
         Intrinsics.checkNotNullParameter(newItem, "newItem");
         // areEqual compares with a null-safe equals, so content changes are detected only as far
         // as the equals method of AuditSessionEventData allows.
         return Intrinsics.areEqual(oldItem, newItem);
      }
   };

   public ToolAdapter2(@NotNull AuditEventClickListener listener) {
      // Java requires the super call to come first, so the listener null check runs only after the
      // diff callback is installed.
      super(diffCallback);
      Intrinsics.checkNotNullParameter(listener, "listener");
      this.listener = listener;
   }

   public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      // The cast holds because onCreateViewHolder builds only AuditEventViewHolder and ignores the
      // view type.
      AuditEventViewHolder auditHolder = (AuditEventViewHolder)holder;
      Object item = this.getItem(position);
      Intrinsics.checkNotNullExpressionValue(item, "getItem(...)");
      auditHolder.bind((AuditSessionEventData)item);
   }

   @NotNull
   public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int ViewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      // attachToRoot is false so RecyclerView attaches the row itself. The parent is still passed
      // so the layout's params are resolved against it.
      View view = LayoutInflater.from(parent.getContext()).inflate(2131558455, parent, false);
      Intrinsics.checkNotNull(view);
      return (RecyclerView.ViewHolder)(new AuditEventViewHolder(view, this.listener));
   }

   /**
    * This companion has no members, and every instance shares the single one created above.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
