/*
 * Static toolbar binding that extends ItemToolbarBinding. mapBindings finds seven keyed views plus
 * the root, and the constructor casts the seven into that superclass's constructor. It binds no
 * variables and observes no fields, so its only state is one dirty bit: invalidateAll sets it and
 * executeBindings clears it.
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

public class ToolbarActionsBindingImpl extends ItemToolbarBinding {
    private static final ViewDataBinding.IncludedLayouts NO_INCLUDES = null;
    private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();
    /**
     * -1 sets every bit, so hasPendingBindings reports true until the first pass clears the flags.
     */
    private long dirtyFlags = -1L;
    private final ConstraintLayout rootLayout3;

    static {
        // Each key is looked up by mapBindings, and the view found for it lands in the listed
        // slot; there are eight slots in all, with slot 0 the root.
        VIEW_INDEXES.put(2131362173, 1);
        VIEW_INDEXES.put(2131362169, 2);
        VIEW_INDEXES.put(2131362171, 3);
        VIEW_INDEXES.put(2131362170, 4);
        VIEW_INDEXES.put(2131362175, 5);
        VIEW_INDEXES.put(2131362174, 6);
        VIEW_INDEXES.put(2131362172, 7);
    }

    public ToolbarActionsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, NO_INCLUDES, VIEW_INDEXES));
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

    private ToolbarActionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the order 2, 4, 3, 7, 1, 6, 5. The cast on each slot must match the
        // view found there, or construction fails with ClassCastException.
        super(bindingComponent, root, 0, (LinearLayoutCompat) bindings[2], (AppCompatTextView) bindings[4], (AppCompatTextView) bindings[3], (AppCompatImageButton) bindings[7], (AppCompatImageView) bindings[1], (AppCompatImageButton) bindings[6], (AppCompatImageButton) bindings[5]);
        this.rootLayout3 = (ConstraintLayout) bindings[0];
        // Clears the tag used to locate the root; setRootTag then stores this binding on the root
        // view.
        this.rootLayout3.setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }
}
