/*
 * Abstract base for the PIN layout. It stores fourteen typed views and the current
 * PinAuthViewModel for a generated subclass such as LoginBindingImpl. Static factories inflate the
 * layout through the data-binding library. Callers then pass a model to the abstract setViewModel,
 * and getViewModel reads it back.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.assist.viewmodel.PinAuthViewModel;

public abstract class SettingsBinding extends ViewDataBinding
{
    public final Button saveButton;

    public final Button cancelButton;

    public final LinearLayout linearLayout;

    public final EditText pinInput;

    public final WebView webView;

    public final LinearLayout settingsRow;

    public final ConstraintLayout constraintLayout;

    public final TextView titleLabel;

    public final ImageView icon;

    public final TextView riskLabel;

    public final ImageButton toggleModeButton;

    public final TextView label;

    public final TextView permissionDescription;

    public final TextView divider;

    /**
     * Set only through the subclass's setViewModel, so it is null before that.
     */
    protected PinAuthViewModel viewModel;

    /**
     * Argument order matters: each view goes into the field at the same position, so the
     * subclass's slot casts must follow this list.
     */
    protected SettingsBinding(Object dataBindingComponent, View root, int index,
                              Button fieldHolder, Button keyHolder, LinearLayout itemRoot,
                              EditText entryTitle, WebView entrySubtitle,
                              LinearLayout contentTop, ConstraintLayout contentRoot,
                              TextView focusClearRoot, ImageView clearFocusRoot,
                              TextView edTitle, ImageButton edSubtitle,
                              TextView tvTitle, TextView tvSubtitle, final TextView tvSummary)
    {
        super(dataBindingComponent, root, index);
        this.saveButton = fieldHolder;
        this.cancelButton = keyHolder;
        this.linearLayout = itemRoot;
        this.pinInput = entryTitle;
        this.webView = entrySubtitle;
        this.settingsRow = contentTop;
        this.constraintLayout = contentRoot;
        this.titleLabel = focusClearRoot;
        this.icon = clearFocusRoot;
        this.riskLabel = edTitle;
        this.toggleModeButton = edSubtitle;
        this.label = tvTitle;
        this.permissionDescription = tvSubtitle;
        this.divider = tvSummary;
    }

    @Deprecated
    public static SettingsBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root,
                                                       boolean measure, Object depend)
    {
        // Passes a fixed layout resource, and uses the boolean as inflateInternal's
        // attach-to-parent flag.
        return ViewDataBinding.inflateInternal(inflater, 2131558491, root, measure,
                                           depend);
    }

    public static SettingsBinding inflate(LayoutInflater inflater, ViewGroup root,
                                          boolean isEnabled)
    {
        // Delegates with DataBindingUtil's default component.
        return inflateWithComponent(inflater, root, isEnabled, DataBindingUtil.getDefaultComponent());
    }

    /**
     * In LoginBindingImpl this registers the model as an observable slot, stores it, marks it
     * dirty and schedules a rebind.
     */
    public abstract void setViewModel(PinAuthViewModel viewModel1);

    public PinAuthViewModel getViewModel()
    {
        // Returns the last model stored, or null if none was set.
        return viewModel;
    }
}
