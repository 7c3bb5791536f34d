package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.rm.agent.R;

/**
 * Binds the in-session home tab with no variables. Each pass only clears the dirty bit.
 */
public class FragmentInSessionHomeBinding extends SessionToolsBinding
{
    private long dirtyFlags;

    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray idMap = new SparseIntArray();

    static
    {
        idMap.put(R.id.consent_view, 1);
        idMap.put(R.id.stop_button, 2);
        idMap.put(R.id.tools_list, 3);
    }

    public FragmentInSessionHomeBinding(androidx.databinding.DataBindingComponent bindingComp, View root)
    {
        this(bindingComp, root, ViewDataBinding.mapBindings(bindingComp, root, 4, includes, idMap));
    }

    private FragmentInSessionHomeBinding(androidx.databinding.DataBindingComponent bindingComp, View root,
                                         Object[] bindings)
    {
        super(bindingComp, root, 0, (TextView) bindings[1], (Button) bindings[2], (RecyclerView) bindings[3]);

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
