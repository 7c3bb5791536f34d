package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.lanrilor.rm.agent.R;
import ui.PermissionViewModel;

/**
 * Binding of rc_permission_consent: the permission walkthrough screen with the current permission
 * row included as itemContent; its buttons send the view model's action tags (1 request,
 * 2 retry-or-cancel dialog).
 */
public class RcPermissionConsentBinding extends ScreenContentBinding {
    private static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(13);
    private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();

    static {
        INCLUDES.setIncludes(1, new String[] {"permission_list_item"}, new int[] {2}, new int[] {R.layout.permission_list_item});
        VIEW_INDEXES.put(R.id.title_view, 3);
        VIEW_INDEXES.put(R.id.cancel_button, 4);
        VIEW_INDEXES.put(R.id.button_row, 5);
        VIEW_INDEXES.put(R.id.confirm_button, 6);
        VIEW_INDEXES.put(R.id.action_row, 7);
        VIEW_INDEXES.put(R.id.scroll_view, 8);
        VIEW_INDEXES.put(R.id.image_view, 9);
        VIEW_INDEXES.put(R.id.subtitle_view, 10);
        VIEW_INDEXES.put(R.id.detail_view, 11);
        VIEW_INDEXES.put(R.id.footer_view, 12);
    }

    public RcPermissionConsentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, INCLUDES, VIEW_INDEXES));
    }

    private RcPermissionConsentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[3], (Button) bindings[4], (LinearLayout) bindings[5],
                (Button) bindings[6], (LinearLayout) bindings[7], (ConstraintLayout) root, (ItemRowBinding) bindings[2],
                (ScrollView) bindings[8], (ImageView) bindings[9], (TextView) bindings[10], (TextView) bindings[11],
                (TextView) bindings[12]);
        setContainedBinding(this.itemContent);
        setRootTag(root);
        confirmButton.setOnClickListener(v -> viewModel.sendAction(1));
        cancelButton.setOnClickListener(v -> viewModel.sendAction(2));
    }

    @Override
    public void setViewModel(PermissionViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId != 12) {
            return false;
        }
        setViewModel((PermissionViewModel) variable);
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        return itemContent.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        itemContent.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        executeBindingsOn(itemContent);
    }
}
