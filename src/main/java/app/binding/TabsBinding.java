package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lanrilor.rm.agent.R;

import app.assist.viewmodel.BadgeViewModel;

/**
 * Holds the views of fragment_logs: the tabs, their pager and the back button.
 */
public abstract class TabsBinding extends ViewDataBinding {
    @NonNull
    public final Button button;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final ViewPager2 viewPager;
    @Nullable
    protected BadgeViewModel mModel;

    protected TabsBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button button, TabLayout tabLayout, ViewPager2 viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.button = button;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    public abstract void setModel(@Nullable BadgeViewModel model);

    @NonNull
    public static TabsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<TabsBinding>inflateInternal(inflater, R.layout.fragment_logs, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}
