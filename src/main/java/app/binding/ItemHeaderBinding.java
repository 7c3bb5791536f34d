/*
 * Abstract base that stores five typed views of a header item for a generated subclass; it
 * declares no variables and no inflate helpers. The constructor sets up ViewDataBinding with the
 * root and observable slot count first. It then puts each view argument into the field at the same
 * position.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

public abstract class ItemHeaderBinding extends ViewDataBinding
{
    public final LinearLayoutCompat rootLayout;

    public final AppCompatTextView titleText;

    public final AppCompatTextView subtitleText;

    public final AppCompatImageButton closeButton;

    public final AppCompatImageView iconView;

    protected ItemHeaderBinding(Object dataBindingComponent, View root, int index,
                                LinearLayoutCompat mLlHeader, AppCompatTextView edTitle,
                                AppCompatTextView riShimmerEdSubtitle, AppCompatImageButton loadingView, AppCompatImageView cvContainer)
    {
        super(dataBindingComponent, root, index);
        this.rootLayout = mLlHeader;
        this.titleText = edTitle;
        this.subtitleText = riShimmerEdSubtitle;
        this.closeButton = loadingView;
        this.iconView = cvContainer;
    }
}
