/*
 * Concrete binding for the web page layout, with no variables or expressions. The constructor maps
 * the views by id and hands them to WebPageBinding, and a rebind only clears the dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public class HelpBinding extends WebPageBinding
{
    private long dirtyFlags;

    // Includes
    private static final ViewDataBinding.IncludedLayouts includes = null;

    // IDs
    private static final SparseIntArray viewIdToIndex =
            new SparseIntArray();

    /**
     * Slots 1 to 3 come from view ids and slot 0 is the root, giving an array of size 4.
     */
    static
    {
        viewIdToIndex.put(2131361997, 1);
        viewIdToIndex.put(2131362414, 2);
        viewIdToIndex.put(2131361985, 3);
    }

    public HelpBinding(androidx.databinding.DataBindingComponent bindComp, View root)
    {
        this(bindComp, root, ViewDataBinding.mapBindings(bindComp, root, 4, includes, viewIdToIndex));
    }

    private HelpBinding(androidx.databinding.DataBindingComponent bindComp, View root,
                               Object[] bindings)
    {
        // Slot 3 becomes okbutton, 1 messageText, 0 rootLayout and 2 webView. The 0 passed first
        // means there are no observable slots.
        super(bindComp, root, 0, (Button) bindings[3],
                (TextView) bindings[1], (ConstraintLayout) bindings[0], (WebView) bindings[2]);

        // Replaced by invalidateAll's value of 1 at the end of the constructor.
        dirtyFlags = -1L;

        rootLayout.setTag(null);

        setRootTag(root);

        invalidateAll();// rebind
    }

    @Override
    protected void executeBindings()
    {
        synchronized (this)
        {
            // There are no values to push, so clearing the flag is the whole bind.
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
        return true;
    }

    @Override
    protected boolean onFieldChange(int binding, Object nativeResult, int fieldId)
    {
        // Nothing is registered, so there is no field change to act on.
        return false;
    }

}
