package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.rm.agent.R;
import app.remote.ui.TextViewModel;

/**
 * Holds the fourteen views of fragment_in_session_chat. It declares no setViewModel, so only subclasses
 * assign mViewModel.
 */
public abstract class EditorBinding extends ViewDataBinding {
@NonNull
public final RecyclerView list;
    /**
     * This field is a ConstraintLayout in the layout. It is unrelated to the root parameter of
     * inflate, which is the parent view group.
     */
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final AppCompatImageView avatar;
    @NonNull
    public final AppCompatTextView title;
    @NonNull
    public final AppCompatTextView subtitle;
    @NonNull
    public final ConstraintLayout section;
    @NonNull
    public final AppCompatImageButton closeButton;
    @NonNull
    public final AppCompatSpinner spinner;
    @NonNull
    public final ConstraintLayout panel;
    @NonNull
    public final ConstraintLayout footer;
    @NonNull
    public final AppCompatTextView caption;
    @NonNull
    public final AppCompatImageButton actionButton;
    @NonNull
    public final AppCompatEditText input;
    @NonNull
    public final TextView hint;
    @Nullable
    protected TextViewModel mViewModel;

protected EditorBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RecyclerView list, ConstraintLayout root, AppCompatImageView avatar
        , AppCompatTextView title, AppCompatTextView subtitle, ConstraintLayout section
        , AppCompatImageButton closeButton, AppCompatSpinner spinner, ConstraintLayout panel
        , ConstraintLayout footer, AppCompatTextView caption, AppCompatImageButton actionButton
        , AppCompatEditText input, TextView hint) {
    super(_bindingComponent, _root, _localFieldCount);
        this.list = list;
        this.root = root;
        this.avatar = avatar;
        this.title = title;
        this.subtitle = subtitle;
        this.section = section;
        this.closeButton = closeButton;
        this.spinner = spinner;
        this.panel = panel;
        this.footer = footer;
        this.caption = caption;
        this.actionButton = actionButton;
        this.input = input;
        this.hint = hint;
}
    @NonNull
    public static EditorBinding inflate(@NonNull LayoutInflater inflater
, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static EditorBinding inflate(@NonNull LayoutInflater inflater
            , @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot has the usual LayoutInflater meaning. The concrete class is chosen by the
        // layout id.
        return ViewDataBinding.<EditorBinding>inflateInternal(inflater, R.layout.fragment_in_session_chat,
        root, attachToRoot, component);
    }
}
