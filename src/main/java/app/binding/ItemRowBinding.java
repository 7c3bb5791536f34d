/*
 * Declares a list row's container, title and icon views together with the PermissionRequest shown
 * in the row. The subclass implements setItem, and callers read the row back through getItem.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import permission.PermissionRequest;

public abstract class ItemRowBinding extends ViewDataBinding {
    public final ImageView iconView;
    public final LinearLayout container;
    public final TextView titleView;
    protected PermissionRequest item;

    protected ItemRowBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout container2, TextView titleView2, ImageView iconView2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container2;
        this.titleView = titleView2;
        this.iconView = iconView2;
    }

    /**
     * Implementations store the request in item, mark it dirty and ask for a rebind, so the views
     * update on the next bind pass.
     */
    public abstract void setItem(PermissionRequest item2);

    public PermissionRequest getItem() {
        return item;
    }
}
