package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.ux.UxDefaultViewModel;

import com.lanrilor.rm.agent.R;

/**
 * Views of the home screen (fragment_main): settings button, version label, session button,
 * capture test button and the status row with its image and text.
 */
public abstract class CardItemBinding extends ViewDataBinding {
    public final Button action;

    public final LinearLayout actionRow;

    public final Button closeButton;

    public final TextView count;

    public final ImageView mainToasterImage;

    public final Button secondaryAction;

    public final TextView subtitle;

    protected UxDefaultViewModel mModel;

    protected CardItemBinding(Object dataBindingComponent, View root, int index, Button action,
                              LinearLayout actionRow, Button closeButton, TextView count,
                              ImageView mainToasterImage, Button secondaryAction, TextView subtitle) {
        super(dataBindingComponent, root, index);
        this.action = action;
        this.actionRow = actionRow;
        this.closeButton = closeButton;
        this.count = count;
        this.mainToasterImage = mainToasterImage;
        this.secondaryAction = secondaryAction;
        this.subtitle = subtitle;
    }

    public abstract void setModel(UxDefaultViewModel model);

    public UxDefaultViewModel getModel() {
        return mModel;
    }

    public static CardItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_main, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}
