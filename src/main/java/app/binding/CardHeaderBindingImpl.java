/*
 * Concrete binding for the card header layout. It finds the root ConstraintLayout and three child
 * views through mapBindings and hands the children to CardHeaderBinding. It binds no variables and
 * observes no fields, so its only state is one dirty bit: invalidateAll sets it and
 * executeBindings clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class CardHeaderBindingImpl extends CardHeaderBinding {
    private static final ViewDataBinding.IncludedLayouts NO_INCLUDES = null;
    /**
     * Each key is looked up by mapBindings, and the view found for it goes into the listed slot of
     * the bindings array; slot 0 is the root, and the constructor casts slots 1 to 3.
     */
    private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();
    /**
     * -1 sets every bit, so hasPendingBindings reports true from construction until the first bind
     * pass clears the flags.
     */
    private long dirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    static {
        VIEW_INDEXES.put(2131362194, 1);
        VIEW_INDEXES.put(2131362193, 2);
        VIEW_INDEXES.put(2131362195, 3);
    }

    public CardHeaderBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, NO_INCLUDES, VIEW_INDEXES));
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
        // No variable is accepted, so every setVariable call reports false and changes nothing.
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

    private CardHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order: slot 2 becomes the title, slot 1 the icon and
        // slot 3 the subtitle.
        super(bindingComponent, root, 0, (AppCompatTextView) bindings[2], (AppCompatImageView) bindings[1], (AppCompatTextView) bindings[3]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag mapBindings used to locate the root; setRootTag then stores this binding
        // on the root view.
        this.rootLayout.setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }
}
