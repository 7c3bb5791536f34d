/*
 * Abstract base for a page with a button, a message text, a root layout and a WebView. It stores
 * the views that a generated subclass such as HelpBinding passes in, and offers static inflate
 * helpers. It declares no view model setter.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class WebPageBinding extends ViewDataBinding
{
    public final Button okbutton;

    public final TextView messageText;

    public final ConstraintLayout rootLayout;

    public final WebView webView;

    /**
     * Each view goes to the field at the same position; the parameter named recyclerView is the
     * root passed to ViewDataBinding.
     */
    protected WebPageBinding(Object dcProvider, View recyclerView, int index,
                             Button okbutton, TextView messageText,
                             ConstraintLayout mContentContainer, WebView context)
    {
        super(dcProvider, recyclerView, index);
        this.okbutton = okbutton;
        this.messageText = messageText;
        this.rootLayout = mContentContainer;
        this.webView = context;
    }

    @Deprecated
    public static WebPageBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean measure, Object depend)
    {
        // Passes a fixed layout resource, and uses the boolean as inflateInternal's
        // attach-to-parent flag.
        return ViewDataBinding.inflateInternal(inflater, 2131558492, root, measure, depend);
    }

    public static WebPageBinding inflate(LayoutInflater inflater, ViewGroup root,
                                         boolean isEnabled)
    {
        // Delegates with DataBindingUtil's default component.
        return inflateWithComponent(inflater, root, isEnabled, DataBindingUtil.getDefaultComponent());
    }
}
