package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lanrilor.rm.agent.R;

import app.assist.viewmodel.InputViewModel;

/**
 * Holds the views of fragment_osl: the subtitle that shows the model's text, and the back button.
 */
public abstract class TitleBinding extends ViewDataBinding {
    @NonNull
    public final TextView subtitle;
    @NonNull
    public final Button button;
    @Nullable
    protected InputViewModel mModel;

    protected TitleBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView subtitle, Button button) {
        super(_bindingComponent, _root, _localFieldCount);
        this.subtitle = subtitle;
        this.button = button;
    }

    public abstract void setModel(@Nullable InputViewModel model);

    @NonNull
    public static TitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<TitleBinding>inflateInternal(inflater, R.layout.fragment_osl, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}
