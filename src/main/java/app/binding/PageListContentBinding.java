package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.assist.viewmodel.PlaceholderViewModel;

/**
 * Has no observed fields, and nothing reads the view model, so a pass only clears the flags.
 */
public class PageListContentBinding extends PageListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    // Dirty flags
    private  long mDirtyFlags = -1;

    static {
        // Slot 0 is the root ConstraintLayout. It needs no id because it is found through its tag.
        sViewsWithIds.put(com.lanrilor.rm.agent.R.id.title_text, 1);
        sViewsWithIds.put(com.lanrilor.rm.agent.R.id.page_list, 2);
        sViewsWithIds.put(com.lanrilor.rm.agent.R.id.action_button, 3);
    }

    public PageListContentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 view slots, indices 0 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PageListContentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[2], (Button) bindings[3]
            , (TextView) bindings[1]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only flag. It keeps hasPendingBindings true until the first pass
                // runs.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (com.lanrilor.rm.agent.BR.viewModel == variableId) {
            setViewModel((PlaceholderViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable PlaceholderViewModel ViewModel) {
        // This neither marks the binding dirty nor requests a rebind, so setting a model changes
        // no view.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so a change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
