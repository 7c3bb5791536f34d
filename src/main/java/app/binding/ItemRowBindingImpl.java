/*
 * Binds one PermissionRequest to a row of two icons and two text views. setItem or setVariable
 * stores the request and sets dirty bit 0, while invalidateAll sets bit 1. executeBindings reads
 * and clears both bits under the lock, looks up the request's required PermissionType and writes
 * its title, summary and drawable resource ids into the views. The constructor maps six slots,
 * keeps two of the views privately, passes the rest to ItemRowBinding, then forces a first bind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import permission.PermissionRequest;
import permission.PermissionType;
import ui.PermissionViewModel;

public class ItemRowBindingImpl extends ItemRowBinding {
    private static final ViewDataBinding.IncludedLayouts NO_INCLUDES = null;
    private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();
    private long dirtyFlags = -1L;
    private final ImageView iconView2;
    private final TextView titleView2;
    private final ConstraintLayout rootLayout;

    static {
        // Only slot 5 is found by this key; slots 1 to 4 are found by their layout tags, and slot
        // 0 is the root.
        VIEW_INDEXES.put(2131362225, 5);
    }

    public ItemRowBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, NO_INCLUDES, VIEW_INDEXES));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the full-rebind bit and bit 0 marks a new item. executeBindings tests both
            // together with mask 3, so either one refreshes all four views.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags2;
        synchronized (this) {
            // Reading and clearing under the lock means a bit set by another thread after this
            // point waits for the next pass instead of being lost.
            dirtyFlags2 = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        PermissionRequest item = this.item;
        int itemStatusTitleResId = 0;
        int itemStatusDrawableResId = 0;
        PermissionType itemStatus = null;
        int itemStatusSummaryResId = 0;
        if ((dirtyFlags2 & 3) != 0) {
            // With a null item or a null required permission, all three resource ids stay 0 and
            // are passed on unchanged.
            if (item != null) {
                itemStatus = item.getRequiredPermission();
            }
            if (itemStatus != null) {
                itemStatusSummaryResId = itemStatus.getSummaryResId();
                itemStatusTitleResId = itemStatus.getTitleResId();
                itemStatusDrawableResId = itemStatus.getDrawableResId();
            }
        }
        if ((dirtyFlags2 & 3) != 0) {
            PermissionViewModel.bindIcon(this.iconView2, itemStatusDrawableResId);
            this.titleView2.setText(itemStatusSummaryResId);
            this.titleView.setText(itemStatusTitleResId);
            // This adapter receives the whole item rather than a looked-up resource id, so it is
            // also called when the item is null.
            PermissionType.bindIcon(this.iconView, item);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 3 is the only one accepted, and its value must be a PermissionRequest or the
        // cast throws.
        if (variableId != 3) {
            return false;
        }
        setItem((PermissionRequest) variable);
        return true;
    }

    @Override
    public void setItem(PermissionRequest Item) {
        // The item is stored before the dirty bit is set, so a pass that sees the bit also sees
        // the new item.
        this.item = Item;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        // Notifies listeners under property id 3, the same id setVariable accepts, before
        // scheduling the rebind.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    private ItemRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 5, 4 and 3 fill the inherited container, title and icon fields; slots 1 and 2 go
        // to the private iconView2 and titleView2.
        super(bindingComponent, root, 0, (LinearLayout) bindings[5], (TextView) bindings[4], (ImageView) bindings[3]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag((Object) null);
        this.iconView2 = (ImageView) bindings[1];
        this.iconView2.setTag((Object) null);
        this.titleView2 = (TextView) bindings[2];
        this.titleView2.setTag((Object) null);
        this.titleView.setTag((Object) null);
        this.iconView.setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }
}
