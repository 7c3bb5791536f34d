package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binds the in-session participants tab, a layout with no variables and no views looked up, so a
 * pass only clears the dirty bit.
 */
public class FragmentInSessionParticipantsBinding extends ViewDataBinding
{
    private long dirtyFlags;

    public FragmentInSessionParticipantsBinding(androidx.databinding.DataBindingComponent bindingComp, View root)
    {
        super(bindingComp, root, 0);

        dirtyFlags = -1L;

        root.setTag(null);

        setRootTag(root);

        invalidateAll();// rebind
    }

    @Override
    public boolean setVariable(int variableId, Object variable)
    {
        return false;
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
    protected boolean onFieldChange(int binding, Object model, int fieldId)
    {
        return false;
    }
}
