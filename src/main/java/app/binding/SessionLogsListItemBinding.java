package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lanrilor.rm.agent.R;

/**
 * The root of session_logs_list_item, a session's group row showing its handle. It declares no
 * variables, so there is nothing to bind.
 */
public class SessionLogsListItemBinding extends ViewDataBinding {
    public final TextView sessionHandle;

    public SessionLogsListItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private SessionLogsListItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.sessionHandle = (TextView) bindings[0];
        this.sessionHandle.setTag(null);
        setRootTag(root);
    }

    public static SessionLogsListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<SessionLogsListItemBinding>inflateInternal(inflater, R.layout.session_logs_list_item,
                root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
