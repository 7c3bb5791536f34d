package app.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lanrilor.rm.agent.R;

/**
 * Views of current_session_logs_list_item, one session audit event: icon, title, description
 * and time. It declares no variables, so there is nothing to bind.
 */
public class CurrentSessionLogsListItemBinding extends ViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.log_title, 1);
        sViewsWithIds.put(R.id.log_description, 2);
        sViewsWithIds.put(R.id.log_time, 3);
        sViewsWithIds.put(R.id.log_icon, 4);
    }

    public final TextView logTitle;
    public final TextView logDescription;
    public final TextView logTime;
    public final ImageView logIcon;

    public CurrentSessionLogsListItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private CurrentSessionLogsListItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.logTitle = (TextView) bindings[1];
        this.logDescription = (TextView) bindings[2];
        this.logTime = (TextView) bindings[3];
        this.logIcon = (ImageView) bindings[4];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
    }

    public static CurrentSessionLogsListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<CurrentSessionLogsListItemBinding>inflateInternal(inflater, R.layout.current_session_logs_list_item,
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
