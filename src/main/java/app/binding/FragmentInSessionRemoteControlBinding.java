package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.rm.agent.R;

/**
 * Binds the in-session remote-control tab with no variables. Each pass only clears the dirty bit.
 */
public class FragmentInSessionRemoteControlBinding extends FragmentMainBinding
{
    private long dirtyFlags;

    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray idMap = new SparseIntArray();

    static
    {
        idMap.put(R.id.tool_list, 1);
        idMap.put(R.id.remote_key_button, 2);
    }

    public FragmentInSessionRemoteControlBinding(androidx.databinding.DataBindingComponent bindingComp, View root)
    {
        this(bindingComp, root, ViewDataBinding.mapBindings(bindingComp, root, 3, includes, idMap));
    }

    private FragmentInSessionRemoteControlBinding(androidx.databinding.DataBindingComponent bindingComp, View root,
                                                  Object[] bindings)
    {
        super(bindingComp, root, 0, (Button) bindings[2], (RecyclerView) bindings[1]);

        dirtyFlags = -1L;

        ((LinearLayout) bindings[0]).setTag(null);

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
