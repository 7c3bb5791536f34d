/*
 * Holds the typed view references of one inflated card settings layout, plus the view model slot
 * that a concrete subclass fills in. The constructor receives views already looked up from the
 * root and stores each one in the public field at the same position, so the subclass must pass
 * them in this order. The two static factories inflate the layout through the data-binding
 * library. Callers then hand in a model through the abstract setter.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.assist.viewmodel.StubViewModel;

public abstract class CardSettingsBinding extends ViewDataBinding
{
    public final Button backButton;

    public final TextView titleText;

    public final CardView cardContainer;

    public final ScrollView scrollContainer;

    public final Button resetButton;

    public final TextView descriptionText;

    public final SwitchCompat enableSwitch;

    /**
     * Written only by the subclass setter, so it is null until a model is set.
     */
    protected StubViewModel viewModel;

    protected CardSettingsBinding(Object dataBindingComponent, View root, int index,
                                  Button btnClose, TextView edSubtitle,
                                  CardView riCvContainer, ScrollView riSvContainer,
                                  Button resetBinderName, TextView tvTitle, SwitchCompat tvSubtitle)
    {
        super(dataBindingComponent, root, index);
        this.backButton = btnClose;
        this.titleText = edSubtitle;
        this.cardContainer = riCvContainer;
        this.scrollContainer = riSvContainer;
        this.resetButton = resetBinderName;
        this.descriptionText = tvTitle;
        this.enableSwitch = tvSubtitle;
    }

    @Deprecated
    public static CardSettingsBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean measure, Object depend)
    {
        // Passes a fixed layout resource, and uses the boolean as inflateInternal's
        // attach-to-parent flag. The result is the generated subclass for that layout, returned as
        // this type.
        return ViewDataBinding.inflateInternal(inflater, 2131558494, root,
                                           measure, depend);
    }

    public static CardSettingsBinding inflate(LayoutInflater inflater,
                                              ViewGroup root, boolean isEnabled)
    {
        // Same as the deprecated overload, but with the process-wide default component from
        // DataBindingUtil.
        return inflateWithComponent(inflater, root, isEnabled, DataBindingUtil.getDefaultComponent());
    }

    public abstract void setViewModel(StubViewModel viewModel1);
}
