/*
 * Static binding that fills ToolbarActionsBinding's five view fields. mapBindings finds five keyed
 * views plus the root, and the constructor casts them into container, title, subtitle, close
 * button and icon. It binds no variables and observes no fields, so executeBindings only clears
 * the single dirty bit.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ToolbarCompactBindingImpl extends ToolbarActionsBinding {
    private static final ViewDataBinding.IncludedLayouts NO_INCLUDES = null;
    private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();
    private long dirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    static {
        // Each key is looked up by mapBindings, and the view found for it lands in the listed
        // slot; there are six slots, with slot 0 the root.
        VIEW_INDEXES.put(2131362180, 1);
        VIEW_INDEXES.put(2131362176, 2);
        VIEW_INDEXES.put(2131362178, 3);
        VIEW_INDEXES.put(2131362177, 4);
        VIEW_INDEXES.put(2131362179, 5);
    }

    public ToolbarCompactBindingImpl(DataBindingComponent bindingComponent, View root) {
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
            // Any nonzero value makes hasPendingBindings true, and the pass that follows just
            // clears it.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable is accepted, so every call reports false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    private ToolbarCompactBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 becomes the container, 4 the title, 3 the subtitle, 5 the close button and 1 the
        // icon.
        super(bindingComponent, root, 0, (LinearLayoutCompat) bindings[2], (AppCompatTextView) bindings[4], (AppCompatTextView) bindings[3], (AppCompatImageButton) bindings[5], (AppCompatImageView) bindings[1]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag used to locate the root before setRootTag stores this binding on it.
        this.rootLayout.setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }
}
