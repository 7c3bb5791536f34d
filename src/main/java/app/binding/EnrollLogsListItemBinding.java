package app.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lanrilor.rm.agent.R;

/**
 * Views of enroll_logs_list_item, one enrollment audit event: title, description and time. It
 * declares no variables, so there is nothing to bind.
 */
public class EnrollLogsListItemBinding extends ViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.log_title, 1);
        sViewsWithIds.put(R.id.log_description, 2);
        sViewsWithIds.put(R.id.log_time, 3);
    }

    public final TextView logTitle;
    public final TextView logDescription;
    public final TextView logTime;

    public EnrollLogsListItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private EnrollLogsListItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.logTitle = (TextView) bindings[1];
        this.logDescription = (TextView) bindings[2];
        this.logTime = (TextView) bindings[3];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
    }

    public static EnrollLogsListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<EnrollLogsListItemBinding>inflateInternal(inflater, R.layout.enroll_logs_list_item,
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
