/*
 * Concrete header binding. It maps the view tree by id into six slots, passes slots 1 to 5 to
 * ItemHeaderBinding, and keeps slot 0, the root ConstraintLayout, itself. Nothing is bound, so
 * setVariable rejects every id and a rebind only clears the dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public class ItemHeaderBindingImpl extends ItemHeaderBinding
{
    // Views
    private final ConstraintLayout rootLayout2;

    /**
     * Non-zero means a bind is pending. invalidateAll sets it to 1 and executeBindings clears it,
     * both under the lock.
     */
    private long dirtyFlags;

    // Includes and ids
    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray idMap = new SparseIntArray();

    /**
     * The ids fill slots 1 to 5, and slot 0 is the root.
     */
    static
    {
        idMap.put(2131362167, 1);
        idMap.put(2131362163, 2);
        idMap.put(2131362165, 3);
        idMap.put(2131362164, 4);
        idMap.put(2131362166, 5);
    }

    public ItemHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComp, View root)
    {
        this(bindingComp, root, ViewDataBinding.mapBindings(bindingComp, root, 6, includes, idMap));
    }

    private ItemHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComp, View root,
                                         Object[] bindings)
    {
        // Slot 2 becomes rootLayout, 4 titleText, 3 subtitleText, 5 closeButton and 1 iconView.
        // The inherited rootLayout is therefore a different view from rootLayout2.
        super(bindingComp, root, 0, (LinearLayoutCompat) bindings[2],
                (AppCompatTextView) bindings[4], (AppCompatTextView) bindings[3], (AppCompatImageButton) bindings[5],
                (AppCompatImageView) bindings[1]);

        dirtyFlags = -1L;

        rootLayout2 = (ConstraintLayout) bindings[0];

        // Clears the root's layout tag before setRootTag stores this binding there.
        rootLayout2.setTag(null);

        setRootTag(root);

        invalidateAll();// rebind
    }

    @Override
    protected void executeBindings()
    {
        synchronized (this)
        {
            // clear Flags
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings()
    {
        synchronized (this)
        {
            if (dirtyFlags != 0)
                return true;
        }
        return false;
    }

    @Override
    public void invalidateAll()
    {
        synchronized (this)
        {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)
    {
        // false tells callers this layout declares no such variable.
        return false;
    }

    @Override
    protected boolean onFieldChange(int binding, Object model, int fieldId)
    {
        return false;
    }
}
