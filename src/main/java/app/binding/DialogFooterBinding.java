/*
 * Declares the view fields for a dialog-style layout with two buttons, an icon, a title and a
 * message, plus a DialogViewModel slot. A subclass locates the views, passes them to the
 * constructor and pushes view model values into them during its bind pass.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import app.assist.viewmodel.DialogViewModel;

public abstract class DialogFooterBinding extends ViewDataBinding {
    public final Button negativeButton;
    public final Button positiveButton;
    public final AppCompatImageView iconView;
    public final AppCompatTextView titleView;
    public final TextView messageView;
    /**
     * Written by ScreenContentBindingImpl.setVariable when variable id 11 arrives; executeBindings
     * reads it on each pass.
     */
    protected DialogViewModel viewModel;

    protected DialogFooterBinding(Object _bindingComponent, View _root, int _localFieldCount, Button positiveButton2, Button negativeButton2, AppCompatTextView titleView2, AppCompatImageView iconView2, TextView messageView2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.positiveButton = positiveButton2;
        this.negativeButton = negativeButton2;
        this.titleView = titleView2;
        this.iconView = iconView2;
        this.messageView = messageView2;
    }
}
