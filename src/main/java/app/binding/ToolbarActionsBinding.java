/*
 * Declares the views of a toolbar with a container, title, subtitle, close button and icon. A
 * generated subclass locates them and passes them to the constructor, and callers read them
 * through the public final fields.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarActionsBinding extends ViewDataBinding {
    public final AppCompatImageButton closeButton;
    public final LinearLayoutCompat container;
    public final AppCompatImageView iconView;
    public final AppCompatTextView subtitleView;
    public final AppCompatTextView titleView;

    /**
     * Parameters arrive as container, title, subtitle, close button, icon, so a subclass must cast
     * its binding slots in that order.
     */
    protected ToolbarActionsBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayoutCompat container2, AppCompatTextView titleView2, AppCompatTextView subtitleView2, AppCompatImageButton closeButton2, AppCompatImageView iconView2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container2;
        this.titleView = titleView2;
        this.subtitleView = subtitleView2;
        this.closeButton = closeButton2;
        this.iconView = iconView2;
    }
}
