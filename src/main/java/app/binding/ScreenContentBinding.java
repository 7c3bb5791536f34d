/*
 * Declares the views of a permission screen: title, subtitle, detail and footer text, an image,
 * two buttons inside their rows, a scroll view and an included item row. It also holds the
 * PermissionViewModel that an implementing subclass stores through setViewModel. The constructor
 * only assigns the views it is given, and callers reach them through the public final fields.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import ui.PermissionViewModel;

public abstract class ScreenContentBinding extends ViewDataBinding {
    public final LinearLayout actionRow;
    public final LinearLayout buttonRow;
    public final Button cancelButton;
    public final ConstraintLayout contentLayout;
    public final TextView footerView;
    public final ImageView imageView;
    /**
     * The included row layout has its own ItemRowBinding, so its views are reached through this
     * object rather than as direct fields.
     */
    public final ItemRowBinding itemContent;
    public final Button confirmButton;
    public final ScrollView scrollView;
    public final TextView detailView;
    public final TextView subtitleView;
    public final TextView titleView;
    protected PermissionViewModel viewModel;

    protected ScreenContentBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView titleView2, Button cancelButton2, LinearLayout buttonRow2, Button confirmButton2, LinearLayout actionRow2, ConstraintLayout contentLayout2, ItemRowBinding itemContent2, ScrollView scrollView2, ImageView imageView2, TextView subtitleView2, TextView detailView2, TextView footerView2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView2;
        this.cancelButton = cancelButton2;
        this.buttonRow = buttonRow2;
        this.confirmButton = confirmButton2;
        this.actionRow = actionRow2;
        this.contentLayout = contentLayout2;
        this.itemContent = itemContent2;
        this.scrollView = scrollView2;
        this.imageView = imageView2;
        this.subtitleView = subtitleView2;
        this.detailView = detailView2;
        this.footerView = footerView2;
    }

    /**
     * Implementations receive the screen's view model here; getViewModel returns whatever was last
     * stored in the protected field.
     */
    public abstract void setViewModel(PermissionViewModel viewModel2);

    public PermissionViewModel getViewModel() {
        return viewModel;
    }
}
