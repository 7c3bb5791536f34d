/*
 * Static binding that fills ToolbarCompactBinding's four view fields. mapBindings finds four keyed
 * views plus the root, and the constructor casts them into container, title, action button and
 * icon. It binds no variables and observes no fields, so its only state is one dirty bit:
 * invalidateAll sets it and executeBindings clears it.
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

public class ToolbarMiniBindingImpl extends ToolbarCompactBinding {
    private static final ViewDataBinding.IncludedLayouts NO_INCLUDES = null;
    private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();
    /**
     * -1 sets every bit, so hasPendingBindings reports true until the first pass clears the flags.
     */
    private long dirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    static {
        // These keys match those in ToolbarCompactBindingImpl's table, except that 2131362179 maps
        // to slot 4 here rather than 5, and 2131362177 is absent. mapBindings fills five slots,
        // with slot 0 the root.
        VIEW_INDEXES.put(2131362180, 1);
        VIEW_INDEXES.put(2131362176, 2);
        VIEW_INDEXES.put(2131362178, 3);
        VIEW_INDEXES.put(2131362179, 4);
    }

    public ToolbarMiniBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, NO_INCLUDES, VIEW_INDEXES));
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
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable is accepted, so any setVariable call reports false and changes nothing.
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

    private ToolbarMiniBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 becomes the container, 3 the title, 4 the action button and 1 the icon; each cast
        // must match the view found in its slot.
        super(bindingComponent, root, 0, (LinearLayoutCompat) bindings[2], (AppCompatTextView) bindings[3], (AppCompatImageButton) bindings[4], (AppCompatImageView) bindings[1]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag used to locate the root; setRootTag then stores this binding on the root
        // view.
        this.rootLayout.setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }
}
