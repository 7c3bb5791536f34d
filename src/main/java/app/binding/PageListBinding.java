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
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.rm.agent.R;
import app.assist.viewmodel.PlaceholderViewModel;

/**
 * Holds the views of fragment_about. A subclass decides how the view model is bound to them.
 */
public abstract class PageListBinding extends ViewDataBinding {
@NonNull
public final RecyclerView pageList;
    @NonNull
    public final Button actionButton;
    @NonNull
    public final TextView titleText;
    @Nullable
    protected PlaceholderViewModel mViewModel;

protected PageListBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RecyclerView pageList, Button actionButton, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
        this.pageList = pageList;
        this.actionButton = actionButton;
        this.titleText = titleText;
}
    public abstract void setViewModel(@Nullable PlaceholderViewModel ViewModel);
    @NonNull
    public static PageListBinding inflate(@NonNull LayoutInflater inflater
, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PageListBinding inflate(@NonNull LayoutInflater inflater
            , @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot has the usual LayoutInflater meaning. The concrete binding class is chosen
        // by the layout id.
        return ViewDataBinding.<PageListBinding>inflateInternal(inflater, R.layout.fragment_about,
        root, attachToRoot, component);
    }
}
