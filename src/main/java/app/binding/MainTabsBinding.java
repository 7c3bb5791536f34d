package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import com.lanrilor.rm.agent.R;
import app.assist.viewmodel.ToasterViewModel;

/**
 * Holds the ten views of fragment_in_session for a ToasterViewModel. A subclass decides what is
 * bound.
 */
public abstract class MainTabsBinding extends ViewDataBinding {
@NonNull
public final LinearLayout tabContainer;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final ViewPager2 pager;
    /**
     * This field is the layout's ConstraintLayout. It is unrelated to the root parameter of
     * inflate, which is the parent view group.
     */
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView label;
    @NonNull
    public final ImageButton button;
    @NonNull
    public final ImageView icon2;
    @NonNull
    public final LinearLayout container2;
    @NonNull
    public final TextView caption;
    @Nullable
    protected ToasterViewModel mViewModel;

protected MainTabsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout tabContainer, TabLayout tabLayout, ViewPager2 pager, ConstraintLayout root
        , ImageView icon, TextView label, ImageButton button, ImageView icon2, LinearLayout container2
        , TextView caption) {
    super(_bindingComponent, _root, _localFieldCount);
        this.tabContainer = tabContainer;
        this.tabLayout = tabLayout;
        this.pager = pager;
        this.root = root;
        this.icon = icon;
        this.label = label;
        this.button = button;
        this.icon2 = icon2;
        this.container2 = container2;
        this.caption = caption;
}
    public abstract void setViewModel(@Nullable ToasterViewModel ViewModel);
    @NonNull
    public static MainTabsBinding inflate(@NonNull LayoutInflater inflater
, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static MainTabsBinding inflate(@NonNull LayoutInflater inflater
            , @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot has the usual LayoutInflater meaning. The concrete class is chosen by the
        // layout id.
        return ViewDataBinding.<MainTabsBinding>inflateInternal(inflater, R.layout.fragment_in_session,
        root, attachToRoot, component);
    }
}
