package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import overlay.BindingViewModel;

/**
 * Views of the session control bar (layout floatella_layout) and the view model that drives them.
 */
public abstract class AbstractControlBarBinding extends ViewDataBinding {
    public final View divider;
    public final AppCompatImageButton nextButton;
    public final AppCompatImageButton repeatButton;
    public final LinearLayoutCompat controlContainer;
    public final AppCompatImageButton infoButton;
    public final AppCompatImageButton shuffleButton;
    public final AppCompatImageButton forwardButton;

    protected BindingViewModel mViewModel;

    protected AbstractControlBarBinding(Object _bindingComponent, View _root, int _localFieldCount, View divider, AppCompatImageButton nextButton, AppCompatImageButton repeatButton, LinearLayoutCompat controlContainer, AppCompatImageButton infoButton, AppCompatImageButton shuffleButton, AppCompatImageButton forwardButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.divider = divider;
        this.nextButton = nextButton;
        this.repeatButton = repeatButton;
        this.controlContainer = controlContainer;
        this.infoButton = infoButton;
        this.shuffleButton = shuffleButton;
        this.forwardButton = forwardButton;
    }

    public abstract void setViewModel(BindingViewModel viewModel);

    public BindingViewModel getViewModel() {
        return mViewModel;
    }
}
