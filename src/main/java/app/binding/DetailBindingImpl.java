/*
 * Binds a PermissionBindingViewModel to the detail screen. The model and two
 * ObservableField<String> values it exposes are registered as observable slots 0 to 2, and a
 * change in a slot sets one dirty bit. executeBindings reads and clears the bits under the lock,
 * reloads only the values whose bits are set, and pushes them to the action button and the two
 * text views. setModel and invalidateAll reach the same path through requestRebind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import app.assist.viewmodel.PermissionBindingViewModel;
import com.lanrilor.rm.agent.BR;

import permission.PermissionRequest;
import permission.PermissionType;
import textbinding.TextViewBinding;

public class DetailBindingImpl extends ScreenBinding
{
    /**
     * Bit 0x1 is slot 0 (title field), 0x2 is slot 1 (subtitle field), 0x4 is the model, and 0x10
     * is a full rebind from invalidateAll. The masks in executeBindings are unions of these; for
     * example, 0x15 = 0x10 | 0x4 | 0x1.
     */
    private long dirtyFlags;

    // Includes
    private static final ViewDataBinding.IncludedLayouts includes = null;

    // Ids
    private static final SparseIntArray viewIdToIndex =
            new SparseIntArray();

    /**
     * The map covers slots 4 to 10. Slots 0 to 3 are the bound views that mapBindings finds
     * through their binding tags, which is why the array size is 11.
     */
    static
    {
        viewIdToIndex.put(2131362420, 4);
        viewIdToIndex.put(2131362590, 5);
        viewIdToIndex.put(2131362589, 6);
        viewIdToIndex.put(2131362395, 7);
        viewIdToIndex.put(2131361935, 8);
        viewIdToIndex.put(2131361946, 9);
        viewIdToIndex.put(2131361950, 10);
    }

    public DetailBindingImpl(androidx.databinding.DataBindingComponent bindingComp, View root)
    {
        this(bindingComp, root, ViewDataBinding.mapBindings(bindingComp, root, 11, includes, viewIdToIndex));
    }

    private DetailBindingImpl(androidx.databinding.DataBindingComponent bindingComp, View root,
                                     Object[] bindings)
    {
        // The 3 is the number of observable slots this binding registers (0 to 2). The views
        // follow in the base constructor's parameter order.
        super(bindingComp, root, 3, (TextView) bindings[8], (Button) bindings[3],
                (LinearLayout) bindings[9], (Button) bindings[10], (ConstraintLayout) bindings[0],
                (LinearLayout) bindings[7], (TextView) bindings[2], (TextView) bindings[1], (TextView) bindings[4],
                (TextView) bindings[6], (TextView) bindings[5]);

        dirtyFlags = -1;

        // Clears the binding tags that mapBindings used on the four bound views, before setRootTag
        // stores this binding on the root.
        actionButton.setTag(null);

        rootLayout.setTag(null);

        titleText.setTag(null);

        summaryText.setTag(null);

        setRootTag(root);

        // Replaces the -1 set above with 0x10 and schedules the first full bind.
        invalidateAll();// rebind
    }

    @Override
    protected void executeBindings()
    {
        long localVar;
        // Copies and clears the flags in one locked step. A change arriving during the bind then
        // sets fresh bits and schedules another pass instead of being lost.
        synchronized (this)
        {
            localVar = dirtyFlags;

            // clear dirty flag
            this.dirtyFlags = 0;
        }

        // These locals keep their defaults (null, 0, false) when the model or any link in the
        // chain is null, and those defaults are what the views then receive.
        ObservableField<String> dataModelSubitle = null;
        int dataModelDataSourceTypeTitleResId = 0;
        boolean condition = false;
        String dataModelRiskLabelStringNull = null;
        String dataModelSubitleStringNull = null;
        ObservableField<String> dataModelTitle = null;

        PermissionBindingViewModel dataModel = model;

        String stringDataModelPermissionDescriptionToString = null;

        int dataModelDataSourceTypeSummaryResId = 0;

        String dataModelDataSourceTypeStringName = null;

        PermissionRequest dataModelPermission = null;

        PermissionType dataModelPermissionType = null;

        // Worked case: an update of the title field sets only 0x1. 0x17 passes, 0x14 and 0x16
        // fail, and 0x15 passes, so only the label is reread and only the final bindDescription on
        // actionButton runs.
        if ((localVar & 0x17L) != 0L)
        {
            // The permission, description, enabled flag, and the type's name and resource ids are
            // read only on a model change or a full rebind, since none of them is observed on its
            // own.
            if ((localVar & 0x14L) != 0L)
            {
                if (dataModel != null)
                {
                    dataModelPermission = dataModel.getPermission();
                    stringDataModelPermissionDescriptionToString = dataModel.getDescription();
                }
                if (dataModelPermission != null)
                {
                    condition = dataModelPermission.isEnabled();
                    dataModelPermissionType = dataModelPermission.getRequiredPermission();
                }
                if (dataModelPermissionType != null)
                {
                    dataModelDataSourceTypeStringName = dataModelPermissionType.name();
                    dataModelDataSourceTypeSummaryResId =
                            dataModelPermissionType.getSummaryResId();
                    dataModelDataSourceTypeTitleResId = dataModelPermissionType.getTitleResId();
                }
            }
            if ((localVar & 0x15L) != 0L)
            {
                if (dataModel != null)
                {
                    dataModelTitle = dataModel.getLabel();
                }
                // Registers the current field as slot 0, replacing any earlier registration.
                // Passing null drops the old listener, so a replaced model's field stops
                // triggering rebinds.
                updateRegistration(0, dataModelTitle);
                // label
                if (dataModelTitle != null)
                {
                    dataModelRiskLabelStringNull = dataModelTitle.get();
                }
                else dataModelRiskLabelStringNull = null;
            }

            if ((localVar & 0x16L) != 0L)
            {
                if (dataModel != null)
                {
                    dataModelSubitle = dataModel.getLabel();
                }
                else dataModelSubitle = null;
                // Slot 1 is registered the same way, and its changes set 0x2.
                updateRegistration(1, dataModelSubitle);
                if (dataModelSubitle != null)
                {
                    dataModelSubitleStringNull = dataModelSubitle.get();
                }
                else dataModelSubitleStringNull = null;
            }
        }

        if ((localVar & 0x14L) != 0L)
        {
            // The enabled state is stored as a Boolean tag on the button rather than applied to
            // the button's enabled property.
            actionButton.setTag(Boolean.valueOf(condition));

            // Each text view first gets the permission type's string resource, and then the static
            // binding helpers are applied to it.
            titleText.setText(dataModelDataSourceTypeTitleResId);
            PermissionBindingViewModel.bindDescription(titleText, stringDataModelPermissionDescriptionToString);
            summaryText.setText(dataModelDataSourceTypeSummaryResId);
            PermissionBindingViewModel.bindDescription(summaryText, dataModelDataSourceTypeStringName);
            PermissionBindingViewModel.bindPermission(summaryText, dataModelPermission);
        }
        if ((localVar & 0x16L) != 0L)
        {
            TextViewBinding.setTextIfChanged(actionButton, dataModelSubitleStringNull);
        }
        if ((localVar & 0x15L) != 0L)
        {
            PermissionBindingViewModel.bindDescription(actionButton, dataModelRiskLabelStringNull);
        }
    }

    @Override
    public void setModel(PermissionBindingViewModel model)
    {
        // Slot 2 follows the model, so a change notified for the whole model marks 0x4.
        updateRegistration(2, model);
        this.model = model;
        synchronized (this)
        {
            dirtyFlags |= 0x4L;
        }
        // Observers of this binding learn of the new model. requestRebind then schedules
        // executeBindings, where 0x4 passes every inner mask and reloads all derived values.
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)
    {
        // Only BR.model is accepted; false tells the caller this layout has no such variable.
        if (BR.model != variableId)
        {
            return false;
        }
        setModel((PermissionBindingViewModel) variable);
        return true;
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
            // Assigns instead of ORing, because 0x10 alone already passes every mask in
            // executeBindings.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int binding, Object viewModel, int fieldId)
    {
        // The binding argument is the slot number given to updateRegistration: slot 0 goes to the
        // title handler, 1 to the subtitle handler and 2 to the model handler.
        switch (binding)
        {
            case 0:
                return onChangeTitle(
                        (ObservableField<String>) viewModel, fieldId);
            case 1:
                return onChangeSubtitle(
                        (ObservableField<String>) viewModel, fieldId);
            case 2:
                return onChangeDetailModel(
                        (PermissionBindingViewModel) viewModel, fieldId);
        }
        return false;
    }

    private boolean onChangeTitle(ObservableField<String> dataController,
                                  int dataModel)
    {
        // Field id 0 is the whole-object change that ObservableField.set sends. Any other id is
        // ignored and returns false.
        switch (dataModel)
        {
            case 0:
            {
                synchronized (this)
                {
                    // Returning true tells the library the binding is dirty, so it schedules a
                    // rebind.
                    dirtyFlags |= 0x1L;
                }
                return true;

            }
        }

        return false;
    }

    private boolean onChangeSubtitle(ObservableField<String> dataSource,
                                     int resId)
    {
        switch (resId)
        {
            case 0:
            {
                synchronized (this)
                {
                    dirtyFlags |= 0x2L;
                }
                return true;

            }
        }

        return false;
    }

    // Detail Data Model
    private boolean onChangeDetailModel(PermissionBindingViewModel dataSource,
                                        int n)
    {
        // For the model, only the whole-object id 0 marks it dirty; notifications for single
        // properties (non-zero ids) are ignored.
        switch (n)
        {
            case 0:
            {
                synchronized (this)
                {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
}
