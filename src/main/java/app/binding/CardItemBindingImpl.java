package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.ux.UxDefaultViewModel;

import com.lanrilor.rm.agent.BR;
import com.lanrilor.rm.agent.R;

/**
 * Binds the home screen. The model variable has no expressions in the layout, so a pass only
 * clears the dirty bits.
 */
public class CardItemBindingImpl extends CardItemBinding
{
    private long dirtyFlags;

    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray idMap = new SparseIntArray();

    /**
     * Slot 0 is the root, found by its binding tag. Slots 1 to 7 are found by view id.
     */
    static
    {
        idMap.put(R.id.close_button, 1);
        idMap.put(R.id.subtitle, 2);
        idMap.put(R.id.secondary_action, 3);
        idMap.put(R.id.action, 4);
        idMap.put(R.id.action_row, 5);
        idMap.put(R.id.main_toaster_image, 6);
        idMap.put(R.id.count, 7);
    }

    public CardItemBindingImpl(androidx.databinding.DataBindingComponent bindingComp, View root)
    {
        this(bindingComp, root, ViewDataBinding.mapBindings(bindingComp, root, 8, includes, idMap));
    }

    private CardItemBindingImpl(androidx.databinding.DataBindingComponent bindingComp, View root,
                                Object[] bindings)
    {
        super(bindingComp, root, 0, (Button) bindings[4], (LinearLayout) bindings[5],
                (Button) bindings[1], (TextView) bindings[7], (ImageView) bindings[6],
                (Button) bindings[3], (TextView) bindings[2]);

        dirtyFlags = -1L;

        ((LinearLayout) bindings[0]).setTag(null);

        setRootTag(root);

        invalidateAll();// rebind
    }

    @Override
    public void setModel(UxDefaultViewModel model)
    {
        this.mModel = model;
        synchronized (this)
        {
            dirtyFlags |= 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)
    {
        if (BR.model == variableId)
        {
            setModel((UxDefaultViewModel) variable);
            return true;
        }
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
            // bit 0: model, bit 1: the whole layout
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int binding, Object model, int fieldId)
    {
        return false;
    }
}
