package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.remote.ui.TextViewModel;

import com.lanrilor.rm.agent.BR;
import com.lanrilor.rm.agent.R;

/**
 * Binds the in-session chat tab. The viewModel variable has no expressions in the layout, so a
 * pass only clears the dirty bits.
 */
public class FragmentInSessionChatBinding extends EditorBinding
{
    private long dirtyFlags;

    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray idMap = new SparseIntArray();

    static
    {
        idMap.put(R.id.list, 1);
        idMap.put(R.id.avatar, 2);
        idMap.put(R.id.title, 3);
        idMap.put(R.id.subtitle, 4);
        idMap.put(R.id.section, 5);
        idMap.put(R.id.close_button, 6);
        idMap.put(R.id.spinner, 7);
        idMap.put(R.id.panel, 8);
        idMap.put(R.id.footer, 9);
        idMap.put(R.id.caption, 10);
        idMap.put(R.id.action_button, 11);
        idMap.put(R.id.input, 12);
        idMap.put(R.id.hint, 13);
    }

    public FragmentInSessionChatBinding(androidx.databinding.DataBindingComponent bindingComp, View root)
    {
        this(bindingComp, root, ViewDataBinding.mapBindings(bindingComp, root, 14, includes, idMap));
    }

    private FragmentInSessionChatBinding(androidx.databinding.DataBindingComponent bindingComp, View root,
                                         Object[] bindings)
    {
        super(bindingComp, root, 0, (RecyclerView) bindings[1], (ConstraintLayout) bindings[0],
                (AppCompatImageView) bindings[2], (AppCompatTextView) bindings[3],
                (AppCompatTextView) bindings[4], (ConstraintLayout) bindings[5],
                (AppCompatImageButton) bindings[6], (AppCompatSpinner) bindings[7],
                (ConstraintLayout) bindings[8], (ConstraintLayout) bindings[9],
                (AppCompatTextView) bindings[10], (AppCompatImageButton) bindings[11],
                (AppCompatEditText) bindings[12], (TextView) bindings[13]);

        dirtyFlags = -1L;

        this.root.setTag(null);

        setRootTag(root);

        invalidateAll();// rebind
    }

    public void setViewModel(TextViewModel viewModel)
    {
        this.mViewModel = viewModel;
        synchronized (this)
        {
            dirtyFlags |= 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)
    {
        if (BR.viewModel == variableId)
        {
            setViewModel((TextViewModel) variable);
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
