package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.assist.viewmodel.PermissionBindingViewModel;

/**
 * Views of the permission consent page (fragment_permission_consent) and its model.
 */
public abstract class ScreenBinding extends ViewDataBinding {
    public final TextView headerText;

    public final Button actionButton;

    public final LinearLayout buttonRow;

    public final Button cancelButton;

    public final ConstraintLayout rootLayout;

    public final LinearLayout contentLayout;

    public final TextView titleText;

    public final TextView summaryText;

    public final TextView riskLabel;

    public final TextView detailText;

    public final TextView labelText;

    protected PermissionBindingViewModel model;

    protected ScreenBinding(Object dataBindingComponent, View root, int index, TextView headerText,
                            Button actionButton, LinearLayout buttonRow, Button cancelButton,
                            ConstraintLayout rootLayout, LinearLayout contentLayout, TextView titleText,
                            TextView summaryText, TextView riskLabel, TextView detailText, TextView labelText) {
        super(dataBindingComponent, root, index);
        this.headerText = headerText;
        this.actionButton = actionButton;
        this.buttonRow = buttonRow;
        this.cancelButton = cancelButton;
        this.rootLayout = rootLayout;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.summaryText = summaryText;
        this.riskLabel = riskLabel;
        this.detailText = detailText;
        this.labelText = labelText;
    }

    public abstract void setModel(PermissionBindingViewModel model);

    public PermissionBindingViewModel getModel() {
        return model;
    }
}
