/*
 * Abstract holder of seven typed views of a toolbar item, filled once by a generated subclass's
 * constructor. The super call hands the root view, passed as recyclerView, and the observable slot
 * count to ViewDataBinding. Each view argument then goes into the public field at the same
 * position, so the subclass must pass them in this order.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

public abstract class ItemToolbarBinding extends ViewDataBinding
{
    public final LinearLayoutCompat rootLayout;

    public final AppCompatTextView titleText;

    public final AppCompatTextView subtitleText;

    public final AppCompatImageButton backButton;

    public final AppCompatImageView iconView;

    public final AppCompatImageButton menuButton;

    public final AppCompatImageButton closeButton;

    protected ItemToolbarBinding(Object dataBindingComponent, View recyclerView, int index,
                                 LinearLayoutCompat bgColor, AppCompatTextView riRc,
                                 AppCompatTextView ivIcon, AppCompatImageButton mBtnIdentToggle, AppCompatImageView btnExpand, AppCompatImageButton btnIdentToggle, AppCompatImageButton createButton)
    {
        super(dataBindingComponent, recyclerView, index);
        this.rootLayout = bgColor;
        this.titleText = riRc;
        this.subtitleText = ivIcon;
        this.backButton = mBtnIdentToggle;
        this.iconView = btnExpand;
        this.menuButton = btnIdentToggle;
        this.closeButton = createButton;
    }
}
