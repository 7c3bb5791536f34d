/*
 * Holds typed references to a header layout's title, subtitle and icon views on top of the
 * data-binding base class. A generated subclass locates the views and passes them to the
 * constructor, and callers reach them through the public final fields.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class CardHeaderBinding extends ViewDataBinding {
    public final AppCompatImageView iconView;
    public final AppCompatTextView subtitleView;
    public final AppCompatTextView titleView;

    protected CardHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatTextView titleView2, AppCompatImageView iconView2, AppCompatTextView subtitleView2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView2;
        this.iconView = iconView2;
        this.subtitleView = subtitleView2;
    }
}
