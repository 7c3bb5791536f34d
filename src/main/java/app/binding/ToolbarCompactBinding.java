/*
 * Declares the views of a compact toolbar: container, title, action button and icon. A generated
 * subclass locates them and hands them to the constructor, and callers read them through the
 * public final fields.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarCompactBinding extends ViewDataBinding {
    public final AppCompatImageButton actionButton;
    public final LinearLayoutCompat container;
    public final AppCompatImageView iconView;
    public final AppCompatTextView titleView;

    /**
     * Parameters arrive as container, title, action button, icon, so a subclass must cast its
     * binding slots in that order.
     */
    protected ToolbarCompactBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayoutCompat container2, AppCompatTextView titleView2, AppCompatImageButton actionButton2, AppCompatImageView iconView2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container2;
        this.titleView = titleView2;
        this.actionButton = actionButton2;
        this.iconView = iconView2;
    }
}
