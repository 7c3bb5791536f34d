package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import app.assist.viewmodel.DialogViewModel;

/**
 * Holds the views of the detail bar. getViewModel returns the last model given to setViewModel,
 * which may be null.
 */
public abstract class DetailBarBinding extends ViewDataBinding {
@NonNull
public final Button firstButton;
    @NonNull
    public final Button secondButton;
    @NonNull
    public final AppCompatTextView titleText;
    @NonNull
    public final AppCompatImageView icon;
    @NonNull
    public final TextView subtitleText;
    /**
     * Written only by setViewModel in subclasses.
     */
    @Nullable
    protected DialogViewModel mViewModel;

protected DetailBarBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button firstButton, Button secondButton, AppCompatTextView titleText, AppCompatImageView icon
        , TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.titleText = titleText;
        this.icon = icon;
        this.subtitleText = subtitleText;
}
    public abstract void setViewModel(@Nullable DialogViewModel ViewModel);
    @Nullable
    public DialogViewModel getViewModel() {
        return mViewModel;
    }
}
